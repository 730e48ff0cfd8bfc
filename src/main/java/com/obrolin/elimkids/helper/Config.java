package com.obrolin.elimkids.helper;

/**
 * Where the app finds the school's server. BASE_URL points at the stand-in server in stubs/ on
 * this machine; API_TOKEN is the school's key that the server checks.
 */
public class Config {
    public static final String BASE_URL = "http://localhost:8080/";
    public static final String API_TOKEN = "elim-school-key";
    public static final String UPDATE_URL = BASE_URL + "version?api_key=";
}
