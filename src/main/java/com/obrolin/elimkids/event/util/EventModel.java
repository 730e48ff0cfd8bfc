package com.obrolin.elimkids.event.util;

/**
 * A school event: its day as yyyy-MM-dd and the colour the calendar marks it with.
 */
public class EventModel {
    String date, background_color;

    public EventModel(String date, String background_color) {
        this.date = date;
        this.background_color = background_color;
    }

    public String getDate() {
        return date;
    }

    public String getBackground_color() {
        return background_color;
    }
}
