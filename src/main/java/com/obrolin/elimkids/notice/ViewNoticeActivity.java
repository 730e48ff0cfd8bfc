/*
 * Displays one notice from intent extras: the topic, a date line built from three extras, and the
 * message rendered from HTML. The action bar's up arrow behaves like Back.
 */
package com.obrolin.elimkids.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrolin.elimkids.R;

/**
 * One notice, as its row in the list sent it.
 */
public class ViewNoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.topic)).setText(intent.getStringExtra("topic"));
        ((TextView) findViewById(R.id.date)).setText(intent.getStringExtra("din") + ", "
                + intent.getStringExtra("date_number") + " " + intent.getStringExtra("date"));
        ((TextView) findViewById(R.id.message)).setText(Html.fromHtml(intent.getStringExtra("message")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the home item as handled, so the superclass does not act on it
            // too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
