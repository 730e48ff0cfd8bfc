package com.obrolin.elimkids.download;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Downloads" screen, titled in the manifest; its content is not part of this code.
 */
public class DownloadActivity extends AppCompatActivity {
}
