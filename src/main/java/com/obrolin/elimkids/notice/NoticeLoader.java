/*
 * Fetches notices from a URL on a background thread through the AndroidX loader framework. Each
 * item of the reply's "notice" array becomes a NoticeModel marked unread. Every start of the
 * loader forces a fresh load, and no earlier result is reused. A network or JSON failure yields
 * null instead of a list.
 */
package com.obrolin.elimkids.notice;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "notice" array at the url into NoticeModels; null when it can't be read.
 */
public class NoticeLoader extends AsyncTaskLoader<List<NoticeModel>> {
    private final String url;

    public NoticeLoader(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<NoticeModel> loadInBackground() {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token, so the full
            // body is parsed at once.
            JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("notice");
            List<NoticeModel> notices = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // The server's updated_at becomes the stored date_time, and status is set to "0"
                // for each notice.
                notices.add(new NoticeModel(obj.getString("id"), obj.getString("title"), obj.getString("message"),
                        obj.getString("updated_at"), String.valueOf(0)));
            }
            return notices;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
