/*
 * Loads the popup fields of the settings row into a switch, a message box and an image view, then
 * writes each later change straight back into that row. Every write goes through updateDBField,
 * which opens its own DatabaseHelper, updates one column of the row whose TIMER_ID equals
 * MainActivity.timerId, and closes it again. Picking an image starts a system content chooser
 * whose answer returns in onActivityResult, which copies the image into app storage before saving
 * its path and showing it.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Edits what the popup reminder shows: POPUP, POPUP_MESSAGE and IMAGE_PATH.
 */
public class PopupFragment extends Fragment {

    /**
     * Ties the chooser started by the image click to the check in onActivityResult; results
     * carrying any other request code are ignored there.
     */
    static final int PICK_IMAGE = 1;

    /**
     * Set in onCreateView; the listeners and onActivityResult read it, and they only run after
     * that.
     */
    Context context;
    /**
     * Kept as a field so onActivityResult can show the newly copied image.
     */
    ImageView imgSelectPopupImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup, container, false);
        context = getActivity();

        Switch switchPopup = view.findViewById(R.id.switchPopup);
        EditText txtPopupMessage = view.findViewById(R.id.txtPopupMessage);
        imgSelectPopupImage = view.findViewById(R.id.imgSelectPopupImage);

        // Stays empty if the cursor has no row, and is passed on as it is.
        String imagePath = "";
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDatabase();
        Cursor cursorData = db.getRecordOfTableWithCondition("TBL_GENERAL", "TIMER_ID", MainActivity.timerId);
        // False when no row matches TIMER_ID; the widgets then keep their layout defaults.
        if (cursorData.moveToFirst()) {
            // Any stored value other than 1 leaves the switch off.
            switchPopup.setChecked(cursorData.getInt(cursorData.getColumnIndex("POPUP")) == 1);
            txtPopupMessage.setText(cursorData.getString(cursorData.getColumnIndex("POPUP_MESSAGE")));
            imagePath = cursorData.getString(cursorData.getColumnIndex("IMAGE_PATH"));
        }
        cursorData.close();
        db.close();
        Utility.setSelectedPopupImage(imgSelectPopupImage, imagePath);

        // The listeners are attached after loading, so showing the row writes nothing.
        switchPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // Written as the text "1" or "0"; SQLite's type affinity stores such text as an
                // integer in the INTEGER column.
                updateDBField("POPUP", on ? "1" : "0");
            }
        });

        txtPopupMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and saves the whole text, so typing "abc" makes three
                // writes: "a", "ab", "abc".
                updateDBField("POPUP_MESSAGE", s.toString());
            }
        });

        imgSelectPopupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back to onActivityResult under PICK_IMAGE, not to this
                // listener.
                Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
                pickImage.setType("image/*");
                startActivityForResult(pickImage, PICK_IMAGE);
            }
        });
        return view;
    }

    /**
     * Copies the picked image into the app's own files, so it stays readable, and saves that path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED, and data or its Uri can be null, so each check
        // guards the copy below.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // One fixed file name, so each new pick overwrites the last copy; without
            // REPLACE_EXISTING the second pick would throw FileAlreadyExistsException.
            File image = new File(context.getFilesDir(), "popup_image");
            // try-with-resources closes the provider stream even when the copy fails.
            try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Saving and showing the path happen only once the copy returns without an
                // exception.
                updateDBField("IMAGE_PATH", image.getAbsolutePath());
                Utility.setSelectedPopupImage(imgSelectPopupImage, image.getAbsolutePath());
            } catch (Exception e) {
                // Any failure, such as a provider that cannot be opened, is only logged; the row
                // and the shown image keep their old values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call opens, updates and closes, so every change is stored at once; if no row matches
     * timerId, nothing changes and the zero count from the update is dropped.
     */
    public void updateDBField(String fieldName, String fieldValue) {
        ContentValues cv = new ContentValues();
        cv.put(fieldName, fieldValue);

        DatabaseHelper db = new DatabaseHelper(context);
        db.openDatabase();
        db.updateFieldsOfTable("TBL_GENERAL", cv, "TIMER_ID", MainActivity.timerId);
        db.close();
    }
}
