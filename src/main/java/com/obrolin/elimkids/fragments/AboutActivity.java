package com.obrolin.elimkids.fragments;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "About Us" screen, titled in the manifest; its content is not part of this code.
 */
public class AboutActivity extends AppCompatActivity {
}
