package com.obrolin.elimkids.bus_routes.RoutesActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Bus Routes" screen, titled in the manifest; its content is not part of this code.
 */
public class Activity_Routes extends AppCompatActivity {
}
