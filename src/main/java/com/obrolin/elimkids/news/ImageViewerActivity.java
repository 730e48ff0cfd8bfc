package com.obrolin.elimkids.news;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the image at the extra "img"; the student's routine when "routine" is true.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        if (getIntent().getBooleanExtra("routine", false)) {
            setTitle("Routine");
        }
        Glide.with(this).load(getIntent().getStringExtra("img")).into(imageView);
    }
}
