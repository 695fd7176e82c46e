/*
 * Drives the popup settings tab of MainActivity under Robolectric with native graphics, so images
 * decode to their real pixel sizes. The single test turns the popup switch on, types a message and
 * answers the image picker with a generated PNG served by a faked content resolver. It then checks
 * the stored fields, the copied file and the shown width. Last, it starts a fresh activity to see
 * the switch, message and image all come back from storage.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.field;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTabTest {

    /**
     * Reads the width of the bitmap in the popup image view, which is enough to tell the 96 px
     * default from the 7 px test image. The cast to BitmapDrawable throws if the view holds any
     * other kind of drawable.
     */
    static int shownImageWidth(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSelectPopupImage)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void popupSwitchMessageAndPickedImageAreSavedAndShownAgain() throws Exception {
        MainActivity activity = start().get();
        Switch popup = activity.findViewById(R.id.switchPopup);
        assertFalse(popup.isChecked());
        // No image yet: the default one (96 px wide).
        assertEquals(96, shownImageWidth(activity));

        // Clicking toggles the switch and the test expects the stored POPUP field to read "1" at
        // once; setting the message text is likewise expected to be saved without any further
        // action.
        popup.performClick();
        assertEquals("1", field("POPUP"));
        ((EditText) activity.findViewById(R.id.txtPopupMessage)).setText("Breathe in");
        assertEquals("Breathe in", field("POPUP_MESSAGE"));

        // A blank 7 by 5 bitmap compressed to PNG. Its bytes are kept so the saved copy can be
        // compared byte for byte, and its width of 7 marks it as the picked image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI resolves only through this registration: opening an input stream on it
        // returns these PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.imgSelectPopupImage).performClick();
        // Tapping the image must launch a chooser for a result; the intent it started is also the
        // one the result is delivered against.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Answers RESULT_OK with the picked URI as the data, as a real picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        // IMAGE_PATH must name a file under the app's files directory that holds the same bytes,
        // not the content URI itself.
        File copy = new File(field("IMAGE_PATH"));
        assertTrue(copy.getPath().startsWith(activity.getFilesDir().getPath()));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(copy.toPath()));
        assertEquals(7, shownImageWidth(activity));

        // A second start() has no picker result, so the image shown here can only come from the
        // saved path.
        MainActivity reopened = start().get();
        assertTrue(((Switch) reopened.findViewById(R.id.switchPopup)).isChecked());
        assertEquals("Breathe in", ((EditText) reopened.findViewById(R.id.txtPopupMessage)).getText().toString());
        assertEquals(7, shownImageWidth(reopened));
    }
}
