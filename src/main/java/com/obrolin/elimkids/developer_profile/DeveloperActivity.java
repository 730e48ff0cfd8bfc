package com.obrolin.elimkids.developer_profile;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Developer's Profile" screen, titled in the manifest; its content is not part of this code.
 */
public class DeveloperActivity extends AppCompatActivity {
}
