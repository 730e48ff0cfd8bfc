package com.obrolin.elimkids.widget;

import com.obrolin.elimkids.R;

/**
 * Home screen widget: the app's name, opening the app.
 */
public class NewAppWidget2 extends IconWidget {

    public NewAppWidget2() {
        layout = R.layout.new_app_widget2;
    }
}
