/*
 * Starts MainActivity under Robolectric inside a JUnit test, prints the visible texts and switch
 * states of the window's view tree, and draws the window into a PNG under target. main runs that
 * test through JUnitCore so it works as a plain program, prints each failure's stack trace and
 * exits with 0 on success or 1 on failure.
 */
package com.lordenix.ipromindfulnessrecurringtimer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, prints the texts on screen and saves a picture of it:
 * mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The non-zero exit code lets the calling build see the failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the pager and its
        // fragments are laid out before the decor view, the whole window, is read.
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        print(screen);

        // The bitmap takes the laid-out size of the window; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/screen.png");
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false for any view with a hidden ancestor, so whole hidden branches are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Checked before TextView because CompoundButton extends it; its state is printed even
        // when its text is empty.
        if (view instanceof CompoundButton) {
            System.out.println(((TextView) view).getText() + " [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first in child order, so the output follows the layout from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
