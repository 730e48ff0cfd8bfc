package com.obrolin.elimkids.resource;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Resources" screen, titled in the manifest; its content is not part of this code.
 */
public class ResourceActivity extends AppCompatActivity {
}
