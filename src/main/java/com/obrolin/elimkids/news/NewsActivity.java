package com.obrolin.elimkids.news;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "News" screen, titled in the manifest; its content is not part of this code.
 */
public class NewsActivity extends AppCompatActivity {
}
