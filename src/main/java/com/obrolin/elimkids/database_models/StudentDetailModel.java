package com.obrolin.elimkids.database_models;

/**
 * The details stored with an account: the URL of the student's routine image.
 */
public class StudentDetailModel {
    String api_token, routine;

    public StudentDetailModel(String api_token, String routine) {
        this.api_token = api_token;
        this.routine = routine;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getRoutine() {
        return routine;
    }
}
