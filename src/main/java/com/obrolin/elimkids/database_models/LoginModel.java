/*
 * Holds one account's api token, full name and image string exactly as given, with nothing
 * checked; the fields are package-private, so classes in database_models can read them directly.
 */
package com.obrolin.elimkids.database_models;

/**
 * A logged-in account as the drawer header shows it.
 */
public class LoginModel {
    String api_token, full_name, image;

    public LoginModel(String api_token, String full_name, String image) {
        this.api_token = api_token;
        this.full_name = full_name;
        this.image = image;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getImage() {
        return image;
    }
}
