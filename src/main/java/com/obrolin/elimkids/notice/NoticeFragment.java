/*
 * Shows a list of notices kept in a local database and keeps that store in step with a list
 * fetched from the server over Volley. When the view is created, the stored notices are read, and
 * a saved flag decides whether they are drawn before the fetch or only after it. Each parsed
 * response inserts or updates every received notice and deletes stored ones the response no longer
 * holds. It then sets the flag and redraws through offlineData, which rebuilds the adapter from
 * the database and switches between the empty, progress and list views. Pull-to-refresh and the
 * refresh menu item also post the saved push token and ask the host activity to reload its slider,
 * and another menu item compares a server version code with the installed one.
 */
package com.obrolin.elimkids.notice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.helper.Config;
import com.obrolin.elimkids.helper.ConnectionManager;
import com.obrolin.elimkids.helper.VolleyManager;
import com.obrolin.elimkids.navigation.Activity_Accounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements loader callbacks that build a NoticeLoader for the notice URL. When the loader
 * finishes, the list is redrawn from the database, not from the loader's result.
 */
public class NoticeFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<NoticeModel>> {

    View layout;
    /**
     * Name of the preferences file that holds the notice_status flag, shared by the editor set up
     * in onCreateView and by getNoticeStatus.
     */
    public static final String SHARED_STATUS = "status_loader";
    /**
     * Notice endpoint with the API token as a query parameter, used by both the Volley fetch and
     * the loader.
     */
    String URL_NOTICE = Config.BASE_URL + "notice?api_key=" + Config.API_TOKEN;
    /**
     * Base URL to which prepareFcmToken appends the token path and API key.
     */
    String URL_FCM = Config.BASE_URL;
    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;

    LinearLayout no_data;
    ProgressBar progressBar;
    SwipeRefreshLayout swipe;
    nBulletinDatabase db;
    /**
     * Scratch fields overwritten for each notice parsed in prepareNoticeData, so after a parse
     * they hold the last notice's values.
     */
    String id, title, message, date_time, slider_img;
    ConnectionManager connectionManager;
    /**
     * Stored notices as last read from the database; the delete pass in prepareNoticeData compares
     * this list with the ids just received.
     */
    List<NoticeModel> noticeModelList;
    Snackbar snackbar;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Notices from the latest parsed response, cleared at the start of each parse.
     */
    List<NoticeModel> noticeModelListOnline = new ArrayList<>();

    private List<NoticeSliderModel> noticeSliderModelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_notice, container, false);
        setHasOptionsMenu(true);
        connectionManager = new ConnectionManager(getContext());
        db = nBulletinDatabase.getInstance(getContext());
        // The editor lives as long as the view and is used by the fetch response to save the
        // status flag.
        sp = getActivity().getSharedPreferences(SHARED_STATUS, Context.MODE_PRIVATE);
        editor = sp.edit();

        no_data = layout.findViewById(R.id.layout_no_notice);
        progressBar = layout.findViewById(R.id.progress_notice);
        swipe = layout.findViewById(R.id.swipe_to_refresh);
        recyclerView = layout.findViewById(R.id.recycler_view_notice);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts from the stored rows, but it is attached to the RecyclerView only
        // when offlineData runs.
        noticeModelList = db.getNotice();
        noticeAdapter = new NoticeAdapter(noticeModelList);

        // While the flag is false, no fetch has parsed yet, so only the network fetch runs, even
        // offline; its error path then draws the stored list. Once the flag is true, stored
        // notices are drawn at once and a fetch follows only when connected.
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
                // The spinner stays visible until offlineData or an error path clears it.
                swipe.setRefreshing(true);

                // The token post is queued on every refresh, whether or not a connection exists,
                // and its failures are ignored.
                prepareFcmToken();
                if (connectionManager.isNetworkConnected()) {
                    // The next line casts the host to Activity_Accounts, so this fragment must sit
                    // in that activity or the cast throws.
                    prepareNoticeData();
                    ((Activity_Accounts) getActivity()).prepareNoticeSlider();
                } else {
                    // Offline, the stored notices are redrawn, and the Retry action reruns the
                    // fetch.
                    offlineData();
                    snackbar = Snackbar
                            .make(swipe, "No internet Connection", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    prepareNoticeData();
                                }
                            });
                    snackbar.show();
                }
            }
        });

        return layout;
    }

    /**
     * Posts the saved push token as a form field; getSavedFCM returns null when no token is saved,
     * and the response is only logged.
     */
    private void prepareFcmToken() {
        final String token = getSavedFCM();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FCM + "token?api_key=" + Config.API_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("RESPONSE TOKEN", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The header matches the form-encoded body that getParams supplies.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        VolleyManager.getInstance(getContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Fetches the notice list and mirrors it into the database. A response that fails to parse
     * falls back to the stored list and leaves the flag unchanged; a network failure also falls
     * back and reports no-connection or server errors.
     */
    private void prepareNoticeData() {

        StringRequest request = new StringRequest(Request.Method.GET, URL_NOTICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cleared first so that ids from an earlier response cannot take part in this
                    // response's delete comparison.
                    noticeModelListOnline.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("notice");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        id = obj.getString("id");
                        title = obj.getString("title");
                        message = obj.getString("message");
                        date_time = obj.getString("updated_at");

                        // When addNotice returns false, the same notice is written through
                        // updateNotice, keyed by its id. Every notice is saved with "0" as its
                        // fifth field.
                        boolean webStatus = db.addNotice(new NoticeModel(id, title, message, date_time, String.valueOf(0)));
                        if (!webStatus) {
                            db.updateNotice(new NoticeModel(id, title, message, date_time, String.valueOf(0)), id);
                        }

                        NoticeModel model = new NoticeModel(id, title, message, date_time, String.valueOf(0));
                        noticeModelListOnline.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a readable notice list keeps the stored notices.
                    offlineData();
                    return;
                }
                // Set after a response that parsed, so the next view creation draws cached notices
                // before fetching.
                editor.putBoolean("notice_status", true);
                editor.apply();
                editor.commit();

                //delete stored notices that are no longer online
                Log.d("deleeteCommonnnn", "" + noticeModelList.size());
                // A nested scan deletes each stored notice whose id matches no received id.
                // Example: stored ids 1, 2 and 3 against received ids 2 and 3 delete only 1. An
                // empty received array deletes every stored notice.
                for (NoticeModel storedSingle : noticeModelList) {
                    boolean commonData = false;
                    for (NoticeModel webSingle : noticeModelListOnline) {
                        if (storedSingle.getId().equals(webSingle.getId())) {
                            commonData = true;
                            break;
                        }
                    }
                    if (!commonData) {
                        //delete
                        db.deleteANotice(storedSingle.getId());

                    }
                }
                // The redraw reads the database again, so the list shows the inserts, updates and
                // deletes above.
                offlineData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached when the error arrives, and then the redraw and
                // messages are skipped.
                if (getActivity() == null) {
                    return;
                }
                offlineData();
                // Error types other than these two only redraw the stored list.
                if (error instanceof NoConnectionError) {
                    snackbar = Snackbar
                            .make(swipe, "No Internet Connection", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    prepareNoticeData();
                                }
                            });
                    snackbar.show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        VolleyManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Reads the value saved under cid in the UserCid preferences, or null when it is absent.
     */
    public String getSavedToken() {
        SharedPreferences preferences = getContext().getSharedPreferences("UserCid", Context.MODE_PRIVATE);
        return preferences.getString("cid", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.nav, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        int id = item.getItemId();

        // Same steps as the swipe handler, except that the refresh spinner is not started here.
        if (id == R.id.refresh_tab) {

            prepareFcmToken();

            if (connectionManager.isNetworkConnected()) {
                prepareNoticeData();
                ((Activity_Accounts) getActivity()).prepareNoticeSlider();
            } else {
                offlineData();
                snackbar = Snackbar
                        .make(swipe, "No internet Connection", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                prepareNoticeData();
                            }
                        });
                snackbar.show();
            }
        } else if (id == R.id.check_update) {

            checkUpdate();
        }
        // Returns the superclass result even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a fetch on every resume, including the first one, which comes after the fetch
        // onCreateView may already have started.
        prepareNoticeData();
    }

    /**
     * Reloads all notices from the database and builds a new adapter on each call. An empty result
     * shows the no-data layout; otherwise the list is shown. Both branches hide the progress bar
     * and stop the refresh spinner, which ends the swipe and fetch paths that reach here.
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
     * Push token saved under token in the fcm_token preferences, or null when none is saved.
     */
    public String getSavedFCM() {
        SharedPreferences preferences = getContext().getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        return preferences.getString("token", null);
    }

    @Override
    public Loader<List<NoticeModel>> onCreateLoader(int id, Bundle args) {

        // The loader is given the same notice URL; its list is never shown directly.
        return new NoticeLoader(getContext(), URL_NOTICE);

    }

    @Override
    public void onLoadFinished(Loader<List<NoticeModel>> loader, List<NoticeModel> data) {
        // A non-null result only triggers a redraw from the database, and a null result leaves the
        // views as they are.
        if (data != null) {
            progressBar.setVisibility(View.GONE);
            swipe.setRefreshing(false);

            offlineData();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<NoticeModel>> loader) {
        // Gives the current adapter an empty list when the loader is reset.
        noticeAdapter.setNewNoticeData(new ArrayList<NoticeModel>());
    }

    /**
     * True only after a fetch response has parsed; false when the flag has never been written.
     */
    public boolean getNoticeStatus() {
        SharedPreferences preferences = getContext().getSharedPreferences(SHARED_STATUS, Context.MODE_PRIVATE);
        return preferences.getBoolean("notice_status", false);
    }

    /**
     * Builds the update dialog first and then requests the update info; the dialog appears only
     * when the server reports a higher version code.
     */
    private void checkUpdate() {
        swipe.setRefreshing(true);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.custom_update_dialog, getActivity().findViewById(R.id.rootLayout));

        final TextView title = view.findViewById(R.id.title);
        final WebView message = view.findViewById(R.id.message);
        final Button button_update = view.findViewById(R.id.button_update);
        final Button button_later = view.findViewById(R.id.button_later);

        //create alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();


        button_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity can handle it.
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                alertDialog.dismiss();
            }
        });
        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        StringRequest request = new StringRequest(Request.Method.GET, Config.UPDATE_URL + Config.API_TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment detaches, so the version lookup and
                // UI updates are skipped when there is no activity.
                if (getActivity() == null) {
                    return;
                }
                swipe.setRefreshing(false);

                try {
                    Log.d("RESPONSE", response);

                    JSONObject object = new JSONObject(response);

                    boolean isError = object.getBoolean("error");
                    // Needs error false and the string status code "200". Other replies only stop
                    // the spinner and show nothing.
                    if (!isError && object.getString("status_code").equals("200")) {

                        JSONObject jsonObject = object.getJSONObject("school");

                        int versionCode = jsonObject.getInt("version_code");
                        String description = jsonObject.getString("description");

                        title.setText("App Update !");
                        // The description is rendered as HTML in the WebView.
                        message.loadData(description, "text/html; charset=UTF-8", null);

                        // Only a version_code above the installed one opens the dialog.
                        if (versionCode > getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode) {
                            alertDialog.show();
                        } else {

                            // 3000 is a duration in milliseconds, passed where a Snackbar length
                            // constant would go.
                            Snackbar
                                    .make(swipe, "You have the latest version of " + getActivity().getResources().getString(R.string.app_name) + " app.", 3000)
                                    .show();
                        }

                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);
                Snackbar
                        .make(swipe, "Update information not available.", 3000)
                        .show();
            }
        });
        // A 20-second timeout with zero retries, so a slow server produces a single failure
        // snackbar.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(getActivity()).addToRequestQueue(request);
    }
}
