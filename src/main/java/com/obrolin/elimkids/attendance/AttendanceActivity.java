package com.obrolin.elimkids.attendance;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Attendance" screen, titled in the manifest; its content is not part of this code.
 */
public class AttendanceActivity extends AppCompatActivity {
}
