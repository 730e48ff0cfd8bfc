/*
 * Shows a seven-column calendar grid for the current month and colours the days that the server
 * lists as events. The grid is built first around an empty event list that it shares with the
 * adapter. The Volley response later fills that same list and tells the adapter to redraw. Taps on
 * day cells are passed to the adapter together with the cell's grid position.
 */
package com.obrolin.elimkids.event;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrolin.elimkids.event.adapter.CalendarListAdapter;
import com.obrolin.elimkids.event.util.EventModel;
import com.obrolin.elimkids.helper.Config;
import com.obrolin.elimkids.helper.VolleyManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This month's calendar with the school's events marked in their colours.
 */
public class EventActivity extends AppCompatActivity {
    /**
     * The school key goes in the query string of a GET request.
     */
    String URL_EVENT = Config.BASE_URL + "event?api_key=" + Config.API_TOKEN;
    /**
     * Shared by reference with the adapter, so adding to this list and calling
     * notifyDataSetChanged is how events reach the grid.
     */
    List<EventModel> eventModelList = new ArrayList<>();
    CalendarListAdapter calendarListAdapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        // Seven columns, one per weekday.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        calendarListAdapter = new CalendarListAdapter(this, new GregorianCalendar(), eventModelList);
        recyclerView.setAdapter(calendarListAdapter);
        setContentView(recyclerView);

        // A tapped day is highlighted through the adapter.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A click listener is set on each cell as it attaches, which also covers recycled
                // views; detaching needs no cleanup.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View day) {
                        // getChildAdapterPosition maps the tapped view to its grid position, and
                        // it can give NO_POSITION (-1) while a layout change is pending.
                        calendarListAdapter.setSelected(day, recyclerView.getChildAdapterPosition(day));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        StringRequest request = new StringRequest(Request.Method.GET, URL_EVENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an object whose "event" array holds date and background_color pairs;
                    // a missing key throws JSONException.
                    JSONArray array = new JSONObject(response).getJSONArray("event");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        eventModelList.add(new EventModel(obj.getString("date"), obj.getString("background_color")));
                    }
                } catch (JSONException e) {
                    // On a malformed item, the events parsed before it stay in the list.
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the grid redraws with whatever was parsed.
                calendarListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the list empty, and the calendar shows no events.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley delivers the response on the main thread, so the shared list is only touched
        // there.
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }
}
