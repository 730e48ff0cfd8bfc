package com.obrolin.elimkids.leave_request;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Leave Request" screen, titled in the manifest; its content is not part of this code.
 */
public class Activity_LeaveRequest extends AppCompatActivity {
}
