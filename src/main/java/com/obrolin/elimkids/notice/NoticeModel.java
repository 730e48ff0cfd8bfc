/*
 * Carries one notice's five strings between the loader, the notice table and the screens, in the
 * same order as the notice table's columns. status is kept as text, and nothing is validated.
 */
package com.obrolin.elimkids.notice;

/**
 * One notice; status "0" is unread.
 */
public class NoticeModel {
    String id, title, message, date_time, status;

    public NoticeModel(String id, String title, String message, String date_time, String status) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date_time = date_time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getStatus() {
        return status;
    }
}
