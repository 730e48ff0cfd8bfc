package com.obrolin.elimkids.inbox;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

/**
 * The inbox's two tabs; the extra "position" picks the one it opens on (0 group, 1 personal).
 */
public class InboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.addTab(tabLayout.newTab().setText("Group"));
        tabLayout.addTab(tabLayout.newTab().setText("Personal"));
        setContentView(tabLayout);
        tabLayout.getTabAt(getIntent().getIntExtra("position", 0)).select();
    }
}
