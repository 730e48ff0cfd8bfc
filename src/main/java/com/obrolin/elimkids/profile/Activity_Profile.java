package com.obrolin.elimkids.profile;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Profile" screen, titled in the manifest; its content is not part of this code.
 */
public class Activity_Profile extends AppCompatActivity {
}
