package com.obrolin.elimkids.diary;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Diary" screen, titled in the manifest; its content is not part of this code.
 */
public class Activity_Diary extends AppCompatActivity {
}
