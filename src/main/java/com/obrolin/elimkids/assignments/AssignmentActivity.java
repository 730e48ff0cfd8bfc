package com.obrolin.elimkids.assignments;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Assignments" screen, titled in the manifest; its content is not part of this code.
 */
public class AssignmentActivity extends AppCompatActivity {
}
