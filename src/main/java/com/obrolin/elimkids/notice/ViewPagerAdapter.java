/*
 * Supplies a ViewPager with one centre-cropped ImageView per image string, loaded by Glide. Pages
 * are created on demand and added to the container, then removed when the pager discards them. The
 * ImageView itself serves as the page key, and isViewFromObject relies on this.
 */
package com.obrolin.elimkids.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The notice slider: one page for each image URL.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> images;

    public ViewPagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list is read on each call, so a caller that changes it must call
        // notifyDataSetChanged on this adapter.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(images.get(position)).into(imageView);
        container.addView(imageView);
        // Returning the view itself is what lets destroyItem cast the key back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
