/*
 * Activity with no screen of its own: it does its work inside onCreate and finishes at once,
 * replying RESULT_CANCELED when the file cannot be decoded.
 */
package com.alvotia.reptilecombat.helper.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.photo.BitmapUtils;

import com.alvotia.reptilecombat.activity.BaseActivity;

import java.io.File;

/**
 * Crops the picture at the "image_path" extra to its centred square and writes it back to the same
 * path, then returns RESULT_OK with the same extra (PhotoPicker's request 102).
 */
public class ClipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image_path");
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The square's side is the shorter edge. For an 800x600 image, size is 600 and the crop
        // starts at x = 100, y = 0, cutting 100 pixels from each side.
        int size = Math.min(bm.getWidth(), bm.getHeight());
        Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - size) / 2, (bm.getHeight() - size) / 2, size, size);
        // Overwriting the source file means the path returned below now points at the cropped
        // picture.
        BitmapUtils.saveJpeg(square, new File(path));
        setResult(RESULT_OK, new Intent().putExtra("image_path", path));
        finish();
    }
}
