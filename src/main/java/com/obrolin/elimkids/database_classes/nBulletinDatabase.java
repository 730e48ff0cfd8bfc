/*
 * Keeps the app's local SQLite data in three tables: accounts keyed by api token with their
 * routine image in the same row, notices keyed by id, and a keyless list of slider image strings.
 * One helper instance is shared through getInstance and built on the application context, so no
 * activity is held by it. Each method opens the database through the helper's readable or writable
 * handle. LoginActivity writes accounts and SplashScreen reads them at launch; notices and slider
 * images are added, listed, updated and cleared by callers.
 */
package com.obrolin.elimkids.database_classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrolin.elimkids.database_models.LoginModel;
import com.obrolin.elimkids.database_models.StudentDetailModel;
import com.obrolin.elimkids.notice.NoticeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store: logged-in accounts with their details, the notices and the slider images.
 */
public class nBulletinDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "nBulletin.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs; onCreate runs only
     * when the database file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;
    private static nBulletinDatabase instance;

    private nBulletinDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the context
     * passed on later calls is ignored once the instance exists.
     */
    public static synchronized nBulletinDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new nBulletinDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // api_token is the primary key, so there is one row per account, and the routine column
        // holds the StudentDetailModel data alongside it.
        db.execSQL("CREATE TABLE login (api_token TEXT PRIMARY KEY, full_name TEXT, image TEXT, routine TEXT)");
        db.execSQL("CREATE TABLE notice (id TEXT PRIMARY KEY, title TEXT, message TEXT, date_time TEXT, status TEXT)");
        // slider has no key, so the same image string can be stored more than once.
        db.execSQL("CREATE TABLE slider (image TEXT)");
    }

    /**
     * Leaves the existing tables as they are when the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the account with its details; logging in again replaces them.
     */
    public void addLoginAccount(LoginModel login, StudentDetailModel details) {
        ContentValues values = new ContentValues();
        values.put("api_token", login.getApi_token());
        values.put("full_name", login.getFull_name());
        values.put("image", login.getImage());
        values.put("routine", details.getRoutine());
        // CONFLICT_REPLACE deletes any row with the same api_token and inserts the new one, so
        // name, image and routine all take the new values.
        getWritableDatabase().insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<LoginModel> getLoggedInAccounts() {
        List<LoginModel> accounts = new ArrayList<>();
        // With no ORDER BY, rows come back in SQLite's own order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT api_token, full_name, image FROM login", null);
        while (cursor.moveToNext()) {
            accounts.add(new LoginModel(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return accounts;
    }

    public StudentDetailModel getStudentDetails(String apiToken) {
        StudentDetailModel details = null;
        // The token is bound as a query argument; when no row matches, the method returns null
        // rather than an empty model.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT routine FROM login WHERE api_token = ?", new String[]{apiToken});
        if (cursor.moveToFirst()) {
            details = new StudentDetailModel(apiToken, cursor.getString(0));
        }
        cursor.close();
        return details;
    }

    public void deleteLoginAccount(String apiToken) {
        // An unknown token deletes nothing and raises no error.
        getWritableDatabase().delete("login", "api_token = ?", new String[]{apiToken});
    }

    /**
     * False when a notice with this id is already stored.
     */
    public boolean addNotice(NoticeModel notice) {
        // Plain insert leaves the stored row unchanged when the id clashes; updateNotice is the
        // way to change an existing notice.
        return getWritableDatabase().insert("notice", null, noticeValues(notice)) != -1;
    }

    public void updateNotice(NoticeModel notice, String id) {
        // Matches rows on the id argument, but also writes the notice's own id into the row, so
        // the row takes notice.getId() even when the two differ.
        getWritableDatabase().update("notice", noticeValues(notice), "id = ?", new String[]{id});
    }

    /**
     * Shared by addNotice and updateNotice, so both write all five columns.
     */
    private ContentValues noticeValues(NoticeModel notice) {
        ContentValues values = new ContentValues();
        values.put("id", notice.getId());
        values.put("title", notice.getTitle());
        values.put("message", notice.getMessage());
        values.put("date_time", notice.getDate_time());
        values.put("status", notice.getStatus());
        return values;
    }

    /**
     * Newest first.
     */
    public List<NoticeModel> getNotice() {
        List<NoticeModel> notices = new ArrayList<>();
        // date_time is TEXT, so rows are sorted by string comparison; this is chronological only
        // when the stored times share one sortable format, such as yyyy-MM-dd HH:mm:ss.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, message, date_time, status FROM notice ORDER BY date_time DESC", null);
        while (cursor.moveToNext()) {
            notices.add(new NoticeModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return notices;
    }

    public void deleteANotice(String id) {
        getWritableDatabase().delete("notice", "id = ?", new String[]{id});
    }

    public boolean addSliderImages(String image) {
        ContentValues values = new ContentValues();
        values.put("image", image);
        // With no key on the table, there is no duplicate for this insert to reject.
        return getWritableDatabase().insert("slider", null, values) != -1;
    }

    public ArrayList<String> getSliderImages() {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT image FROM slider", null);
        while (cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        cursor.close();
        return images;
    }

    public void deleteSliderImages() {
        // A null where clause removes every slider row.
        getWritableDatabase().delete("slider", null, null);
    }
}
