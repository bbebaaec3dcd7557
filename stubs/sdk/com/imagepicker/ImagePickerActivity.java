package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the outside photo-picker library, which is not served here. The user picks an image
 * through the system's ACTION_GET_CONTENT chooser; it is returned as RESULT_OK with
 * "SELECTED_PHOTOS", an ArrayList of the chosen Uris. A cancel returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final int REQUEST_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(content, null), REQUEST_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<Uri> photos = new ArrayList<>();
            photos.add(data.getData());
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(KEY_SELECTED_PHOTOS, photos));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
