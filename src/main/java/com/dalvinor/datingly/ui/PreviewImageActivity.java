/*
 * Shows full-screen images in a swipeable pager: either the single media URL of a message passed
 * as a parcelable, or a list of URLs with a start position. onCreate routes its own launch intent
 * through onNewIntent before initAdapter, because the adapter is built from the list and position
 * that onNewIntent fills in.
 */
package com.dalvinor.datingly.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterImage;
import com.dalvinor.datingly.data.entities.Message;

import java.util.ArrayList;

public class PreviewImageActivity extends AppCompatActivity {
    private ImageView mImage;
    private ImageView mClose;
    private Message message;
    private ArrayList<String> imageList = new ArrayList<>();
    private AdapterImage adapter;
    private ViewPager viewPager;
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        mImage = findViewById(R.id.mImage);
        mClose = findViewById(R.id.mClose);
        mClose.setOnClickListener(v -> onBackPressed());
        viewPager = findViewById(R.id.viewPager);
        onNewIntent(getIntent());
        initAdapter();
    }

    /**
     * A page margin of 50 spaces the pages apart; the current item is set after the adapter so
     * that pos points into the list the adapter holds.
     */
    private void initAdapter() {
        adapter = new AdapterImage(imageList, true);
        viewPager.setPageMargin(50);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        message = intent.getParcelableExtra("parcelableMessage");
        if (message != null) {
            imageList.add(message.getMediaUrl());
        } else {
            imageList = intent.getStringArrayListExtra("stringImages");
            pos = intent.getIntExtra("posPreview", 0);
            // A leading empty entry is dropped when other entries follow it, and the position
            // shifts down to match: ["", a, b] at 2 becomes [a, b] at 1.
            if (imageList != null && imageList.size() > 1 && imageList.get(0).equals("")) {
                imageList.remove(0);
                pos--;
            }
        }
    }
}
