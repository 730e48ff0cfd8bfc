package com.obrolin.elimkids.result;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Results" screen, titled in the manifest; its content is not part of this code.
 */
public class Activity_Result extends AppCompatActivity {
}
