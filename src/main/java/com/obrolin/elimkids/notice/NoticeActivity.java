/*
 * Shows the list of notices from a local database and keeps that database in step with the
 * server's notice endpoint. On start, a saved flag decides whether cached notices are shown before
 * the network fetch. prepareNoticeData requests the JSON with Volley, inserts or updates each
 * notice and deletes stored notices the server no longer returns. Every finished load then ends in
 * offlineData, which rereads the database, rebuilds the adapter and clears the progress bar and
 * swipe spinner. A slider part stores image thumbnails from the same endpoint and feeds a
 * ViewPager whose auto-advance wraps over the stored image count.
 */
package com.obrolin.elimkids.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.helper.Config;
import com.obrolin.elimkids.helper.ConnectionManager;
import com.obrolin.elimkids.helper.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<NoticeModel>>, AppBarLayout.OnOffsetChangedListener {
    Snackbar snackbar;
    ConnectionManager connectionManager;
    nBulletinDatabase db;

    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    SwipeRefreshLayout swipe;
    LinearLayout no_data;
    ProgressBar progressBar;


    List<NoticeModel> noticeModelList;

    /**
     * Scratch fields, overwritten for each notice or slider entry while a response is parsed.
     */
    String id, title, slider_img, message, date_time;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Preferences file holding the notice_status flag that getNoticeStatus reads.
     */
    public static final String SHARED_STATUS = "status_loader";
    String URL_NOTICE = Config.BASE_URL + "notice?api_key=" + Config.API_TOKEN;

    List<NoticeModel> noticeModelListOnline = new ArrayList<>();

    RelativeLayout layout;

    String URL_SLIDER = Config.BASE_URL + "notice?api_key=" + Config.API_TOKEN;
    ViewPager viewPager;
    CircleIndicator indicator;
    ViewPagerAdapter viewPagerAdapter;
    ArrayList<String> IMAGES = new ArrayList<>();

    /**
     * Static, so the slider position and page count are shared by every instance of this activity
     * within the process.
     */
    private static int currentPage = 0;
    private static int Num_Pages;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notice");


        connectionManager = new ConnectionManager(getApplicationContext());
        db = nBulletinDatabase.getInstance(getApplicationContext());

        sp = getSharedPreferences(SHARED_STATUS, MODE_PRIVATE);
        editor = sp.edit();

        no_data = findViewById(R.id.layout_no_notice);
        progressBar = findViewById(R.id.progress_notice);


        swipe = findViewById(R.id.swipe_to_refresh);
        recyclerView = findViewById(R.id.recycler_view_notice);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built from the cached rows but is not attached here; offlineData attaches
        // a fresh adapter once loading finishes.
        noticeModelList = db.getNotice();
        noticeAdapter = new NoticeAdapter(noticeModelList);

        // notice_status is set only after a successful parse. On the first launch the cache is
        // therefore not shown, and the progress bar stays up until the request answers. Later
        // launches show the cache first and fetch only when a connection is reported.
        if (getNoticeStatus()) {
            if (connectionManager.isNetworkConnected()) {
                offlineData();
                prepareNoticeData();
            } else {
                offlineData();
            }
        } else {
            prepareNoticeData();
        }

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(true);
                // Without a connection the cached notices are redisplayed, which also stops the
                // spinner; the Snackbar's Retry sends the request anyway.
                if (connectionManager.isNetworkConnected()) {
                    prepareNoticeData();
                } else {
                    offlineData();
                    snackbar = Snackbar
                            .make(swipe, "No internet Connection", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    prepareNoticeData();
                                }
                            });
                    snackbar.show();
                }
            }
        });

    }

    /**
     * Fetches the notice list and makes the database match it. Both the success path and the error
     * path end in offlineData, so the screen is always redrawn from the database rather than from
     * the response.
     */
    private void prepareNoticeData() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_NOTICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            // Cleared before parsing so the id set used for pruning below holds
                            // only this response.
                            noticeModelListOnline.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("notice");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject notice_object = jsonArray.getJSONObject(i);
                                id = notice_object.getString("id");
                                title = notice_object.getString("title");
                                message = notice_object.getString("message");
                                date_time = notice_object.getString("updated_at");
                                // Every notice from the server is stored with status "0", which
                                // the adapter draws as the filled circle. When addNotice reports
                                // false, the same values are written through updateNotice for that
                                // id.
                                boolean status = db.addNotice(new NoticeModel(id, title, message, date_time, String.valueOf(0)));
                                if (!status) {
                                    db.updateNotice(new NoticeModel(id, title, message, date_time, String.valueOf(0)), id);
                                }

                                // A separate copy goes into the online list, used only for the id
                                // comparison below.
                                NoticeModel note_model = new NoticeModel(id, title, message, date_time, String.valueOf(0));
                                noticeModelListOnline.add(note_model);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response without a readable notice list keeps the stored notices.
                            offlineData();
                            return;
                        }

                        // Written once a response has parsed.
                        editor.putBoolean("notice_status", true);
                        editor.apply();
                        editor.commit();

                        Log.d("deleeteCommonnnn", "" + noticeModelList.size());
                        // Remove locally stored notices that are no longer returned by the server
                        for (NoticeModel item : noticeModelList) {
                            boolean b = false;
                            for (NoticeModel onlineItem : noticeModelListOnline) {
                                b = item.getId().equals(onlineItem.getId());
                                if (b) {
                                    break;
                                }
                            }
                            if (!b) {
                                Log.d("deleete", item.getTitle());
                                db.deleteANotice(item.getId());
                            }
                        }
                        // Reread after pruning so deleted rows disappear from the list.
                        offlineData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The cache is shown first so that an error still hides the progress bar.
                        // Only no-connection and server errors get a message; other failures, such
                        // as timeouts, show nothing.
                        offlineData();
                        Log.d("deleeteCommonnnn", "notice error!");

                        if (error instanceof NoConnectionError) {
                            snackbar = Snackbar
                                    .make(swipe, "No Internet Connection", Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            prepareNoticeData();
                                        }
                                    });
                            snackbar.show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(NoticeActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // 20 second timeout with zero retries, so a slow server produces one error callback
        // instead of repeated attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the cid stored in the UserCid preferences, or null when none was saved.
     */
    public String getSavedToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserCid", Context.MODE_PRIVATE);
        return sharedPreferences.getString("cid", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves as the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh launch queues this request in
        // addition to any sent there, and returning to the screen fetches the list again.
        prepareNoticeData();
    }

    /**
     * Rebuilds the list from the database with a new adapter each time. An empty result shows the
     * no-notice layout instead of the list. Both branches stop the spinner and hide the progress
     * bar.
     */
    public void offlineData() {
        noticeModelList = db.getNotice();
        if (noticeModelList.size() == 0) {
            swipe.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
            noticeAdapter = new NoticeAdapter(noticeModelList);
            recyclerView.setAdapter(noticeAdapter);

        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
            swipe.setRefreshing(false);
            noticeAdapter = new NoticeAdapter(noticeModelList);
            recyclerView.setAdapter(noticeAdapter);

        }

    }

    /**
     * Returns the token stored in the fcm_token preferences, or null when absent.
     */
    public String getSavedFCM() {
        SharedPreferences sharedPreferences = getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", null);
    }

    @Override
    public Loader<List<NoticeModel>> onCreateLoader(int id, Bundle args) {
        // The loader reads the same notice URL as the Volley request.
        return new NoticeLoader(this, URL_NOTICE);
    }

    @Override
    public void onLoadFinished(Loader<List<NoticeModel>> loader, List<NoticeModel> noticeNews) {

        // The loader's list is not displayed directly; a non-null result only triggers a reread of
        // the database.
        if (noticeNews != null) {
            progressBar.setVisibility(View.GONE);
            swipe.setRefreshing(false);
            offlineData();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<NoticeModel>> loader) {
        // Empties the current adapter when the loader's data is released.
        noticeAdapter.setNewNoticeData(new ArrayList<NoticeModel>());
    }

    /**
     * Stays false until prepareNoticeData has parsed one response.
     */
    public boolean getNoticeStatus() {
        SharedPreferences sp = getSharedPreferences(SHARED_STATUS, MODE_PRIVATE);
        return sp.getBoolean("notice_status", false);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    Handler sliderHandler = new Handler();
    Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps to the first: with 3 images the pages go 0, 1, 2, 0.
            // With no images Num_Pages is 0 and the page stays 0.
            currentPage = currentPage + 1;
            if (currentPage >= Num_Pages) {
                currentPage = 0;
            }
            setPage(currentPage);
        }
    };

    /**
     * Shows the stored slider images at once, then refreshes them from the same endpoint as the
     * notices by reading its slider array of image_thumb values.
     */
    public void prepareNoticeSlider() {
        loadOfflineSliders();
        if (connectionManager.isNetworkConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_SLIDER, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");
                        boolean bool = false;
                        // Old images are dropped only when the response has at least one, so an
                        // empty array keeps the stored set.
                        if (jsonArray.length() > 0) {
                            db.deleteSliderImages();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sliderObject = jsonArray.getJSONObject(i);

                            slider_img = sliderObject.getString("image_thumb");
                            bool = db.addSliderImages(slider_img);
                        }
                        // bool holds only the result of the last addSliderImages call, so the
                        // pager is reloaded only when that final insert reports true.
                        if (bool) {
                            loadOfflineSliders();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        // Request errors are ignored, and the stored images stay on screen.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }
    }


    /**
     * Rebinds the pager and indicator to the stored image list and updates Num_Pages, which bounds
     * the auto-advance in sliderRunnable.
     */
    private void loadOfflineSliders() {
        IMAGES = db.getSliderImages();
        viewPagerAdapter = new ViewPagerAdapter(NoticeActivity.this, IMAGES);
        viewPagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(viewPagerAdapter);

        indicator.setViewPager(viewPager);

        Num_Pages = IMAGES.size();
    }


    public void setPage(int position) {
        viewPager.setCurrentItem(position, true);
    }
}
