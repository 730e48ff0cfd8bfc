/*
 * Sends each launch to one of two screens by reading the local account store: the accounts
 * dashboard when any logged-in account row exists, otherwise the login screen.
 */
package com.obrolin.elimkids;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.login.LoginActivity;
import com.obrolin.elimkids.navigation.Activity_Accounts;

/**
 * The start: the dashboard when an account is stored, else the login screen.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored account row counts as logged in, and an empty table counts as logged out; the
        // store is read here, before the next screen starts.
        boolean loggedIn = !nBulletinDatabase.getInstance(getApplicationContext()).getLoggedInAccounts().isEmpty();
        startActivity(new Intent(this, loggedIn ? Activity_Accounts.class : LoginActivity.class));
        // Finishing takes the splash off the back stack, so Back from the next screen leaves the
        // app instead of returning here.
        finish();
    }
}
