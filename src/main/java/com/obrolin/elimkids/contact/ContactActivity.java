package com.obrolin.elimkids.contact;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Contacts" screen, titled in the manifest; its content is not part of this code.
 */
public class ContactActivity extends AppCompatActivity {
}
