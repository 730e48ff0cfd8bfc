/*
 * Runs the signed-in dashboard. On creation it checks the server for a newer app version, loads
 * the saved API token and subscribes to push notifications. It then registers the device token,
 * builds a navigation drawer whose account header lists the logins stored in the local database,
 * prompts two home-screen widgets to refresh and places a notice fragment in the main container.
 * The "apiToken" preference is the shared state: choosing a profile in the header rewrites it, and
 * token registration, the routine lookup and logout read it. The notice slider caches image
 * addresses in the database and auto-advances a ViewPager every four seconds. The options menu
 * repeats the update check with visible feedback.
 */
package com.obrolin.elimkids.navigation;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.SplashScreen;
import com.obrolin.elimkids.assignments.AssignmentActivity;
import com.obrolin.elimkids.attendance.AttendanceActivity;
import com.obrolin.elimkids.bus_routes.RoutesActivity.Activity_Routes;
import com.obrolin.elimkids.contact.ContactActivity;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.database_models.LoginModel;
import com.obrolin.elimkids.database_models.StudentDetailModel;
import com.obrolin.elimkids.developer_profile.DeveloperActivity;
import com.obrolin.elimkids.diary.Activity_Diary;
import com.obrolin.elimkids.download.DownloadActivity;
import com.obrolin.elimkids.event.EventActivity;
import com.obrolin.elimkids.fragments.AboutActivity;
import com.obrolin.elimkids.gallery_album.GalleryAlbumActivity;
import com.obrolin.elimkids.helper.Config;
import com.obrolin.elimkids.helper.ConnectionManager;
import com.obrolin.elimkids.helper.VolleyManager;
import com.obrolin.elimkids.inbox.InboxActivity;
import com.obrolin.elimkids.leave_request.Activity_LeaveRequest;
import com.obrolin.elimkids.login.LoginActivity;
import com.obrolin.elimkids.news.ImageViewerActivity;
import com.obrolin.elimkids.news.NewsActivity;
import com.obrolin.elimkids.notice.NoticeActivity;
import com.obrolin.elimkids.notice.NoticeFragment;
import com.obrolin.elimkids.notice.NoticeSliderModel;
import com.obrolin.elimkids.notice.ViewPagerAdapter;
import com.obrolin.elimkids.profile.Activity_Profile;
import com.obrolin.elimkids.resource.ResourceActivity;
import com.obrolin.elimkids.result.Activity_Result;
import com.obrolin.elimkids.widget.IconWidget;
import com.obrolin.elimkids.widget.NewAppWidget2;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Accounts extends AppCompatActivity implements
        AppBarLayout.OnOffsetChangedListener {


    ConnectionManager connectionManager;
    nBulletinDatabase db;
    /**
     * Static, so it is shared by every instance of this activity. loadOfflineSliders sets it to
     * the number of cached slider images, and the auto-swipe runnable wraps currentPage back to 0
     * when it reaches this count.
     */
    private static int Num_Pages;
    /**
     * Index of the next page the auto-swipe shows. The swipe runnable advances it, and the
     * indicator's scroll callback overwrites it with the page on screen, so auto-advance carries
     * on from wherever the user scrolled to.
     */
    private static int currentPage;
    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    CircleIndicator indicator;
    ImageView header_img;
    String date_time, id;
    
    RelativeLayout collapse_layout;


    NavigationView navigationView;
    Drawer result;

    AppBarLayout appBarLayout;

    Toolbar toolbar;
    TextView header;
    RelativeLayout layout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    String path, apiToken;
    public static final String SAVED_TOKEN_FILE = "fcm_token";
    public static final String SP_NAME_API_TOKEN = "apiToken";
    /**
     * The API token is appended when the request is built, so this prefix only becomes a full URL
     * once apiToken has been read from preferences.
     */
    String URL_FCM = Config.BASE_URL +  "student/token?api_token=";
    /**
     * Completed with Config.API_TOKEN in prepareNoticeSlider, not with the per-account apiToken.
     */
    String URL_SLIDER = Config.BASE_URL +  "notice?api_key=";
    SharedPreferences sharedPreferences;
    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press on a real
     * clock only records the time.
     */
    long backPressedTime = 0;


    String slider_img, message, title;
    int position = 0;
    ArrayList<String> IMAGES = new ArrayList<>();
    /**
     * Identifier given only to the "Add Account" header entry. The header listener compares
     * against it to tell that entry apart from the stored accounts.
     */
    long PROFILE_SETTING=1212;


    private List<NoticeSliderModel> noticeSliderModelList = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        // The toolbar must be found before checkUpdate runs, because the update snackbars are
        // anchored to it.
        toolbar = findViewById(R.id.toolbar_accounts);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Notice");

        // Runs silently because check is false: no progress bar appears, and nothing is shown when
        // the app is current or the server is unreachable. Only a newer version raises the dialog.
        // It must follow setContentView because it looks up the progress bar and the rootLayout
        // view.
        checkUpdate(false);

        sharedPreferences = getSharedPreferences(SP_NAME_API_TOKEN, MODE_PRIVATE);
        // The value is an empty string when no account is active. The header activation loop and
        // the logout branch below both compare against this value.
        apiToken = sharedPreferences.getString("apiToken", "");
        connectionManager = new ConnectionManager(this);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

//      getting instance of database class
        db = nBulletinDatabase.getInstance(getApplicationContext());

        FirebaseMessaging.getInstance().subscribeToTopic("NOTIFICATION");

        try {
            // The current instance id is deleted before the token is read. Whatever getToken
            // returns afterwards goes to registerToken, and a failed deletion is only printed.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        // This call must come after apiToken is loaded above, because registerToken builds its URL
        // as URL_FCM plus apiToken.
        registerToken(token);



        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this).build();


        // Header profile icons are loaded through Glide from the URI each profile carries, with
        // the drawer's placeholder shown until the image arrives. cancel does nothing, so pending
        // loads are left running.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {

            }
        });

        // Identifiers 1 to 20, with 15 unused, label the items. The order on screen comes from the
        // addDrawerItems call below, not from these numbers.
        PrimaryDrawerItem home = new PrimaryDrawerItem().withIdentifier(1).withName("Notice")
                .withIcon(R.drawable.notice);
        PrimaryDrawerItem news = new PrimaryDrawerItem().withIdentifier(2).withName("News")
                .withIcon(R.drawable.newspaper);

        PrimaryDrawerItem inbox = new PrimaryDrawerItem().withIdentifier(3).withName("Inbox")
                .withIcon(R.drawable.ic_personal);
        PrimaryDrawerItem profileItem = new PrimaryDrawerItem().withIdentifier(4).withName("Profile")
                .withIcon(R.drawable.profile);
        PrimaryDrawerItem download = new PrimaryDrawerItem().withIdentifier(5).withName("Downloads")
                .withIcon(R.drawable.download);

        PrimaryDrawerItem resources = new PrimaryDrawerItem().withIdentifier(6).withName("Resources")
                .withIcon(R.drawable.resource);
        PrimaryDrawerItem routine = new PrimaryDrawerItem().withIdentifier(7).withName("Routine")
                .withIcon(R.drawable.routine);
        PrimaryDrawerItem gallery = new PrimaryDrawerItem().withIdentifier(8).withName("Gallery")
                .withIcon(R.drawable.gallery);
        PrimaryDrawerItem contacts = new PrimaryDrawerItem().withIdentifier(9).withName("Contacts")
                .withIcon(R.drawable.contact);
        PrimaryDrawerItem events = new PrimaryDrawerItem().withIdentifier(10).withName("Events")
                .withIcon(R.drawable.events);
        PrimaryDrawerItem busRoute = new PrimaryDrawerItem().withIdentifier(11).withName("Bus Routes")
                .withIcon(R.drawable.ic_bus_route);
        PrimaryDrawerItem diary = new PrimaryDrawerItem().withIdentifier(12).withName("Diary")
                .withIcon(R.drawable.ic_diary);
        // Three items (about, developer and assignments) are tinted grey; the other icons keep
        // their own colours.
        PrimaryDrawerItem about = new PrimaryDrawerItem().withIdentifier(13).withName("About Us")
                .withIcon(R.drawable.about)
                .withIconTintingEnabled(true)
                .withIconColor(Color.parseColor("#6D6D6D"));

        PrimaryDrawerItem developer = new PrimaryDrawerItem().withIdentifier(14).withName("Developer's Profile")
                .withIcon(R.drawable.developer)
                .withIconTintingEnabled(true)
                .withIconColor(Color.parseColor("#6D6D6D"));

        PrimaryDrawerItem leaveRequest = new PrimaryDrawerItem().withIdentifier(16).withName("Leave Request")
                .withIcon(R.drawable.ic_leave);

        PrimaryDrawerItem logout = new PrimaryDrawerItem().withIdentifier(17).withName("Log Out")
                .withIcon(R.drawable.ic_logout);

        PrimaryDrawerItem resultItem = new PrimaryDrawerItem().withIdentifier(18).withName("Results")
                .withIcon(R.drawable.ic_result);

        PrimaryDrawerItem attendance = new PrimaryDrawerItem().withIdentifier(19).withName("Attendance")
                .withIcon(R.drawable.ic_attendance);

        PrimaryDrawerItem assignment = new PrimaryDrawerItem().withIdentifier(20).withName("Assignments")
                .withIcon(R.drawable.ic_assignment)
                .withIconTintingEnabled(true)
                .withIconColor(Color.parseColor("#6D6D6D"));



        // The same divider instance is added twice to the drawer, once after the student items and
        // once before logout.
        DividerDrawerItem divider = new DividerDrawerItem();

//        loggedInAccounts
        List<LoginModel> loggedInAccounts = db.getLoggedInAccounts();
//        building header with check account
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.drawable.header1)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        // "Add Account" opens the login screen, any other profile becomes the active account
                        boolean isItemClick = profile instanceof IDrawerItem;
                        // The identifier check runs before the plain item branch, so "Add Account"
                        // never has its tag written as a token. After opening login, this activity
                        // finishes, so the dashboard is rebuilt on return.
                        if (isItemClick && profile.getIdentifier() == PROFILE_SETTING) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (isItemClick) {
                            // The chosen profile's tag holds that account's API token. Writing it
                            // to preferences makes it the active account, and the field is re-read
                            // at once so later drawer actions in this activity use the new token.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("apiToken", ((IDrawerItem) profile).getTag().toString());
                            editor.apply();
                            apiToken = sharedPreferences.getString("apiToken", "");
                        }
                        return true;
                    }
                })
                .build();

//        getting and putting profiles
        for (int i = 0; i < loggedInAccounts.size(); i++)
            headerResult.addProfiles(new ProfileDrawerItem().withEmail(loggedInAccounts.get(i).getFull_name()).withIcon(loggedInAccounts.get(i).getImage()).withTag(loggedInAccounts.get(i).getApi_token()).withNameShown(false));


        // Appended after the stored accounts, so "Add Account" always sits last in the header
        // list, whatever number of logins exist.
        headerResult.addProfiles(
                new ProfileSettingDrawerItem().withName("Add Account").withIcon(R.drawable.ic_plus).withIdentifier(PROFILE_SETTING)
        );


//        activating profile matching the saved api token

        for (IProfile profile : headerResult.getProfiles()) {
            // The instanceof check limits the tag comparison to account profiles, whose tags were
            // set to API tokens. If no tag equals the saved token, for example when it is empty,
            // the loop sets no active profile.
            if (profile instanceof ProfileDrawerItem && ((ProfileDrawerItem) profile).getTag().equals(apiToken)) {
                headerResult.setActiveProfile(profile);
                break;
            }
        }


//        creating drawer with header
        result = new DrawerBuilder()
                .withAccountHeader(headerResult)
                .withActivity(this)
                .withActionBarDrawerToggle(true)
                .withToolbar(toolbar)

                .addDrawerItems(inbox, profileItem, assignment, attendance, resultItem, routine, leaveRequest, diary, divider,

                        home, news, download, resources, gallery,

                        contacts, events, busRoute, about, developer, divider, logout)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {


                        if (drawerItem.equals(1)) {
                            Intent i = new Intent(getApplicationContext(), NoticeActivity.class);
                            startActivity(i);

                        } else if (drawerItem.equals(2)) {
                            Intent i = new Intent(getApplicationContext(), NewsActivity.class);
                            startActivity(i);
                        } else if (drawerItem.equals(3)) {
                            Intent i = new Intent(getApplicationContext(), InboxActivity.class);
                            startActivity(i);
                        } else if (drawerItem.equals(4)) {
                            Intent i = new Intent(getApplicationContext(), Activity_Profile.class);
                            startActivity(i);

                        } else if (drawerItem.equals(5)) {
                            Intent i = new Intent(getApplicationContext(), DownloadActivity.class);
                            startActivity(i);


                        } else if (drawerItem.equals(6)) {
                            Intent i = new Intent(getApplicationContext(), ResourceActivity.class);
                            startActivity(i);
                        } else if (drawerItem.equals(7)) {
//            routine
                            StudentDetailModel studentDetailModel = db.getStudentDetails(apiToken);

                            // If the database has no student details for the active token, nothing
                            // opens. Otherwise the routine image is passed to the image viewer
                            // together with a routine flag.
                            if (studentDetailModel != null) {
                                Intent imgIntent = new Intent(getApplicationContext(), ImageViewerActivity.class);
                                imgIntent.putExtra("img", studentDetailModel.getRoutine());
                                imgIntent.putExtra("routine", true);
                                Log.d("routine", studentDetailModel.getRoutine());
                                startActivity(imgIntent);
                            }

                        } else if (drawerItem.equals(8)) {
                            Intent i = new Intent(getApplicationContext(), GalleryAlbumActivity.class);
                            startActivity(i);
                        } else if (drawerItem.equals(9)) {
                            Intent i = new Intent(getApplicationContext(), ContactActivity.class);
                            startActivity(i);

                        } else if (drawerItem.equals(10)) {
                            Intent i = new Intent(getApplicationContext(), EventActivity.class);
                            startActivity(i);
                        } else if (drawerItem.equals(11)) {
                            Intent i = new Intent(getApplicationContext(), Activity_Routes.class);
                            startActivity(i);

                        } else if (drawerItem.equals(12)) {
                            Intent i = new Intent(getApplicationContext(), Activity_Diary.class);
                            startActivity(i);

                        } else if (drawerItem.equals(13)) {
                            Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(i);

                        } else if (drawerItem.equals(14)) {
                            Intent i = new Intent(getApplicationContext(), DeveloperActivity.class);
                            startActivity(i);

                        } else if (drawerItem.equals(16)) {
                            Intent i = new Intent(getApplicationContext(), Activity_LeaveRequest.class);
                            startActivity(i);

                        } else if (drawerItem.equals(17)) {
                            // Logout acts only when an account is active. It deletes that login
                            // from the database, clears the saved token and starts the splash
                            // screen. finishAffinity closes this activity and the ones below it in
                            // the task, so back cannot return to the dashboard.
                            if (!apiToken.equals("")) {
                                db.deleteLoginAccount(apiToken);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("apiToken", "");
                                editor.apply();

                                Intent intent = new Intent(Activity_Accounts.this, SplashScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finishAffinity();
                            }

                        } else if (drawerItem.equals(18)) {
                            Intent i = new Intent(getApplicationContext(), Activity_Result.class);
                            startActivity(i);

                        } else if (drawerItem.equals(19)) {
                            Intent i = new Intent(getApplicationContext(), AttendanceActivity.class);
                            startActivity(i);

                        } else if (drawerItem.equals(20)) {
                            Intent i = new Intent(getApplicationContext(), AssignmentActivity.class);
                            startActivity(i);

                        }




                        return false;
                    }
                })
                .build();
        // 100 matches none of the identifiers given to the drawer items above. onResume repeats
        // this same call each time the screen returns.
        result.setSelection(100);

        // The up arrow is hidden so the drawer toggle's menu icon takes its place in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);


        // Explicit broadcasts carrying the standard widget-update action make each widget provider
        // class run its update handling whenever the dashboard is created.
        Intent intent = new Intent(this, IconWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {0};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        Intent intent2 = new Intent(this, NewAppWidget2.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids2 = {0};
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(intent2);

        db = nBulletinDatabase.getInstance(getApplicationContext());

        // replace removes whatever fragment the container already holds, so recreating the
        // activity still leaves a single notice fragment there.
        NoticeFragment dbFragment = new NoticeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, dbFragment);
        fragmentTransaction.commit();
        // This runs after the toolbar was titled "Notice", so the action bar ends up showing
        // "Dashboard".
        getSupportActionBar().setTitle("Dashboard");

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    @Override
    public void onBackPressed() {


        // A second press within 2000 ms exits; any slower press only restarts the window. Example:
        // a press at t=10000 is stored, then a press at 11500 gives a difference of 1500, which is
        // not above 2000, so the default back handling runs. A press at 12500 instead would be
        // stored and not exit.
        long t = System.currentTimeMillis();
        if (t - backPressedTime > 2000) { // 2 secs
            backPressedTime = t;
        } else {
            super.onBackPressed();
        }
    }


    public void enableCollapse() {
        layout.setVisibility(View.VISIBLE);
        collapsingToolbarLayout.setTitleEnabled(true);
        appBarLayout.setExpanded(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the selection call from onCreate each time the user comes back to this screen.
        result.setSelection(100);
    }


    //    fetching notice slider images from server
    public void prepareNoticeSlider() {
        // Cached images are shown first so the slider has content offline. A successful response
        // below clears and refills the cache, then shows it again.
        loadOfflineSliders();

        if (connectionManager.isNetworkConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_SLIDER + Config.API_TOKEN,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray noticeArraySlider = object.getJSONArray("slider");

                                boolean b = false;

                                // The cache is cleared only when the server sent at least one
                                // image, so an empty "slider" array keeps the previous images.
                                if (noticeArraySlider.length() > 0) {
                                    db.deleteSliderImages();
                                }

                                for (int i = 0; i < noticeArraySlider.length(); i++) {
                                    JSONObject sliderObject = noticeArraySlider.getJSONObject(i);

                                    slider_img = sliderObject.getString("image_thumb");

                                    // b keeps only the result of the last insert, so the reload
                                    // below depends on that final insert succeeding.
                                    b = db.addSliderImages(slider_img);

                                }
                                if (b) {
                                    loadOfflineSliders();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }, new com.android.volley.Response.ErrorListener() {
                // Network errors are ignored, and the cached slider loaded above stays on screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }
    }

    private void loadOfflineSliders() {
        // A new adapter is built from the cached list on every call, and the indicator is re-bound
        // to the pager so its dots match the new count.
        IMAGES = db.getSliderImages();
        viewPagerAdapter = new ViewPagerAdapter(Activity_Accounts.this, IMAGES);
        viewPagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(viewPagerAdapter);
        indicator.setViewPager(viewPager);
        Num_Pages = IMAGES.size();


        // Auto start of viewpager
        final Handler handler = new Handler();
        // Shows currentPage, then increments it, wrapping at Num_Pages. With 3 images the pages go
        // 0, 1, 2; then currentPage is 3, equals Num_Pages, is reset to 0, and the cycle repeats.
        // With no images Num_Pages is 0, so currentPage resets to 0 on every tick.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == Num_Pages) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        // The first swipe is posted after four seconds. The timer also fires at four seconds and
        // then every four seconds, and it hands each tick to the handler so the pager is changed
        // on the thread that created the handler, not the timer's own thread.
        handler.postDelayed(Update, 4000);
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);


        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps auto-advance in step with manual scrolling: the next automatic swipe
                // starts from the page the user moved to.
                currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // All three callbacks reset the collapsing toolbar title to "Notice" on every
                // scroll or page change.
                collapsingToolbarLayout.setTitle("Notice");

            }

            @Override
            public void onPageSelected(int position) {
                collapsingToolbarLayout.setTitle("Notice");

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                collapsingToolbarLayout.setTitle("Notice");

            }
        });
    }

    public String getSavedToken() {
        // Reads "cid" from the "UserCid" preferences, returning null when none was saved.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserCid", MODE_PRIVATE);
        return sharedPreferences.getString("cid", null);
    }

    private void registerToken(final String token) {

        // Sent as a POST to URL_FCM with apiToken, as loaded when this method runs, appended to
        // it. Only the response text is logged, and errors are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FCM + apiToken,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("RESPONSE TOKEN", response);

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            // The token goes as a form field named "token", matching the urlencoded content type
            // set in getHeaders.
            @Override
            protected Map<String, String> getParams() {
//                add params <key,value>
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 20-second timeout and zero retries mean a failed registration is dropped until the
        // next time this activity is created.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

        // The token is stored as soon as the request is queued, before any reply, so it is saved
        // whether or not the server accepts it.
        SharedPreferences sharedPreferences = getSharedPreferences(SAVED_TOKEN_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
    }


    private void checkUpdate(final boolean check) {

        final ProgressBar progressBar = findViewById(R.id.progressbar);
        // The progress bar appears only for a user-requested check; both the success and error
        // listeners hide it again.
        if (check)
            progressBar.setVisibility(View.VISIBLE);

        //        Dialog for update
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog is inflated and wired before the request so the response only has to fill in
        // the title and message and decide whether to show it.
        View dialogView = inflater.inflate(R.layout.custom_update_dialog, findViewById(R.id.rootLayout));
        final TextView title = dialogView.findViewById(R.id.title);
        final WebView message = dialogView.findViewById(R.id.message);
        Button update = dialogView.findViewById(R.id.button_update);
        Button later = dialogView.findViewById(R.id.button_later);

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Accounts.this);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's scheme first. If no installed app handles it, the web
                    // store page for the same package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                alertDialog.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
//      checking the latest version on the server


        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.UPDATE_URL + Config.API_TOKEN,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Log.d("RESPONSE", response);
                            JSONObject object = new JSONObject(response);


                            // The dialog is considered only when "error" is false and
                            // "status_code" is the string "200". Any other reply ends silently,
                            // even for a user-requested check, apart from hiding the progress bar.
                            if (!object.getBoolean("error")) {
                                if (object.getString("status_code").equals("200")) {
                                    JSONObject updateObject = object.getJSONObject("school");

                                    int version_code = updateObject.getInt("version_code");
                                    String descriptions = updateObject.getString("description");

                                    title.setText("App Update !");
                                    // The server's description is rendered as HTML in the WebView
                                    // before the version comparison, so the message is ready if
                                    // the dialog opens.
                                    message.loadData(descriptions, "text/html; charset=UTF-8", null);
                                    // Only a version_code above the installed one shows the
                                    // update dialog.
                                    if (version_code > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                        alertDialog.show();
                                    } else {
                                        // Only a user-requested check gives feedback that the app
                                        // is current. The silent startup check shows nothing here.
                                        if (check)
                                            Snackbar.make(toolbar, "You have the latest version of " + getResources().getString(R.string.app_name) + " app.", 3000).show();

                                    }
                                }
                            }
                        } catch (
                                JSONException | PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and server errors hide the progress bar, and only a user-requested
                // check tells the user that update information is unavailable.
                progressBar.setVisibility(View.GONE);
                if (check)
                    Snackbar.make(toolbar, "Update information not available.", 3000).show();


            }
        });

        // Same policy as the token request: one attempt with a 20-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(Activity_Accounts.this).addToRequestQueue(stringRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_update_afterlogin, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.check_update) {
            // The menu's check-update item runs the check with check set to true, so the progress
            // bar and result snackbars are shown.
            checkUpdate(true);
        }

        return super.onOptionsItemSelected(item);
    }
}
