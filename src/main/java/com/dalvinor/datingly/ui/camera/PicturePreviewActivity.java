/*
 * The photo arrives as a File extra under CameraActivity's key and the reason as the "text" extra,
 * and both are shown once in onCreate.
 */
package com.dalvinor.datingly.ui.camera;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.base.BaseActivity;

import java.io.File;

/**
 * Shows a rejected photo with the reason it was rejected. The button goes back to the camera.
 */
public class PicturePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        ImageView ivPreview = findViewById(R.id.ivPreview);
        TextView tvText = findViewById(R.id.tvText);
        Button btn = findViewById(R.id.btn);

        // The cast needs the extra to have been put as a File; Glide loads it off the main thread
        // and fills ivPreview when it is ready.
        File picture = (File) getIntent().getSerializableExtra(CameraActivity.NAME_EXTRA_FILE_PICTURE);
        Glide.with(this).load(picture).into(ivPreview);
        tvText.setText(getIntent().getStringExtra("text"));
        btn.setOnClickListener(v -> onBackPressed());
    }
}
