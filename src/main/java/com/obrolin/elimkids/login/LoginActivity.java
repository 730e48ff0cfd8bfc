/*
 * Sends the typed username and password as a POST to the school server. When the reply carries a
 * student object, it saves that account locally and opens the accounts screen. The account row
 * goes through nBulletinDatabase and the token through shared preferences, and both are written
 * before the next screen starts. A failed request shows a toast with the server's message when one
 * can be read.
 */
package com.obrolin.elimkids.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.database_models.LoginModel;
import com.obrolin.elimkids.database_models.StudentDetailModel;
import com.obrolin.elimkids.helper.Config;
import com.obrolin.elimkids.helper.VolleyManager;
import com.obrolin.elimkids.navigation.Activity_Accounts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a student in, stores the account and makes its api token the saved one.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The school key travels in the query string, while the credentials go in the POST body
     * through getParams.
     */
    String URL_LOGIN = Config.BASE_URL + "student/login?api_key=" + Config.API_TOKEN;
    EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        Button login = findViewById(R.id.button_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // A new request is built on each tap, and getParams reads the two fields when Volley
        // builds the body for sending.
        StringRequest request = new StringRequest(Request.Method.POST, URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A success reply that lacks a "student" object, or any of its four
                            // fields, throws JSONException; the user then stays on this screen and
                            // no message is shown.
                            JSONObject student = new JSONObject(response).getJSONObject("student");
                            String apiToken = student.getString("api_token");
                            // The same token keys the account row and its routine, and
                            // addLoginAccount replaces any existing row for that token.
                            nBulletinDatabase.getInstance(getApplicationContext()).addLoginAccount(
                                    new LoginModel(apiToken, student.getString("full_name"), student.getString("image")),
                                    new StudentDetailModel(apiToken, student.getString("routine")));
                            SharedPreferences.Editor editor = getSharedPreferences(Activity_Accounts.SP_NAME_API_TOKEN, MODE_PRIVATE).edit();
                            editor.putString("apiToken", apiToken);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the next screen can already read "apiToken".
                            editor.apply();
                            startActivity(new Intent(getApplicationContext(), Activity_Accounts.class));
                            // Finishing keeps the login screen off the back stack.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This default is kept when no reply body arrived, as with a timeout or no
                // connection, or when the body is not JSON with a "message" key.
                String message = "Login failed.";
                try {
                    // error.networkResponse is null when no reply arrived, so NullPointerException
                    // is caught alongside JSON errors and the default message stays.
                    message = new JSONObject(new String(error.networkResponse.data)).getString("message");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // LoginActivity.this is needed because a plain this would be the listener object.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends this map form-encoded; empty fields are sent as empty
                // strings.
                Map<String, String> params = new HashMap<>();
                params.put("username", username.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };
        // The application context keeps the shared queue from holding this activity.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
