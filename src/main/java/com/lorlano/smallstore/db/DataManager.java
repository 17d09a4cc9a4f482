/*
 * Keeps the current account, profile and token in memory and persists them in the config table of
 * the DBHelper database: account JSON bytes under id 0, profile under id 1, token text under id 2.
 * The accoutnlist table stores operator logins as uid, account JSON, token and profile JSON, and
 * the users table caches user rows. getInstance builds one shared instance that opens the writable
 * database. loadDataFromDb must run before the getters return stored values, and the config saves
 * update memory and table together.
 */
package com.lorlano.smallstore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlano.smallstore.AppApplication;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.OperProf;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private static final String TAG = "DataManager";
    private Account account;
    private Profile profile;
    private String token;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private static DataManager instance;

    /**
     * Falls back to the application context when RuntimeInfo.context is unset. If opening throws,
     * the error is ignored and db stays null; the load methods then catch the failure and keep
     * their fields, while other methods let it escape.
     */
    private DataManager() {
        if (RuntimeInfo.context == null) {
            RuntimeInfo.context = AppApplication.getInstance().getApplicationContext();
        }
        this.dbHelper = new DBHelper(RuntimeInfo.context);
        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the shared instance on first call, which is also when the database is opened.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile prfile) {
        this.profile = prfile;
    }

    /**
     * Builds a new User from the cached profile's avatar, uid (cast to int) and nickname. The
     * profile must be loaded or set first, because a null profile throws NullPointerException.
     */
    public User getUser() {
        User user = new User();
        user.setAvatar(this.profile.getAvatar());
        user.setUid((int) this.profile.getUid());
        user.setNickname(this.profile.getNickname());
        return user;
    }

    /**
     * Reads token, account and profile in that order; each step catches its own exceptions, so one
     * failed read does not stop the others.
     */
    public void loadDataFromDb() {
        loadToken();
        loadAccount();
        loadProfile();
    }

    public void loadToken() {
        try {
            // int id, String token
            Cursor cursor = db.query("config", null, "id = 2", null, null, null, null);
            if (cursor != null) {
                // With no row read, the cached token is reset to null. Column 1 is value.
                int rowRead = 0;
                while (cursor.moveToNext()) {
                    token = cursor.getString(1);
                    rowRead = 1;
                }
                // After the loop the cursor is already past its end, so moveToNext is false here
                // and only rowRead decides the reset.
                if (!cursor.moveToNext() && rowRead == 0) {
                    token = null;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null token is ignored and leaves both memory and table unchanged; otherwise replace
     * inserts row 2 or overwrites it.
     */
    public void saveToken(String token) {
        if (token != null) {
            this.token = token;
            ContentValues values = new ContentValues();
            values.put("id", 2);
            values.put("value", token);
            db.replace("config", null, values);
        }
    }

    /**
     * Removes only the stored row. The cached token stays until loadToken runs again and, finding
     * no row, sets it to null.
     */
    public void deleteToken() {
        db.delete("config", "id=?", new String[]{"2"});
    }

    /**
     * Empties all three tables but keeps their schema, and leaves the cached account, profile and
     * token as they are.
     */
    public void deleteAlltable() {
        String clearConfigSql = "delete from config";
        String clearUsersSql = "delete from users";
        String clearAccountListSql = "delete from accoutnlist";

        db.execSQL(clearUsersSql);
        db.execSQL(clearAccountListSql);
        db.execSQL(clearConfigSql);
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads row 0 as a blob because saveAccount stores JSON bytes, and both sides use the default
     * charset. With no row, the cached account keeps its value.
     */
    private void loadAccount() {
        try {
            Cursor cursor = db.query("config", null, "id = 0", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Gson gson = new Gson();
                    account = gson.fromJson(new String(cursor.getBlob(1)), Account.class);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAccount(Account account) {
        if (account != null) {
            this.account = account;
            ContentValues values = new ContentValues();
            values.put("id", 0);
            values.put("value", new Gson().toJson(account).getBytes());
            db.replace("config", null, values);
        }
    }

    /*
    *
    * 保存操作用户
    * */
    public void saveOperAccount(Account operAccount, String opeToken, Profile oprProfile) {
        // Only operAccount is null-checked, yet oprProfile is dereferenced for its uid. The row
        // has no _id and uid is not unique, so each call adds a new row, even for a uid already
        // saved.
        if (operAccount != null) {
            ContentValues values = new ContentValues();
            values.put("uid", oprProfile.getUid());
            values.put("account", new Gson().toJson(operAccount));
            values.put("token", opeToken);
            values.put("profile", new Gson().toJson(oprProfile));
            db.replace("accoutnlist", null, values);
        }
    }

    /*
        *
        * 按uid获取操作用户
        * */
    public OperProf getProById(long uid) {
        // The uid is joined into the where clause as a number. Only the first row the cursor
        // yields is read, and with no match the method returns null.
        Cursor cursor = db.query("accoutnlist", null, "uid = " + uid, null, null, null, null);
        OperProf user = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                user = new OperProf();
                user.setAccount(new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("account")), Account.class));
                user.setProfile(new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("profile")), Profile.class));
                user.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
            }
            cursor.close();
        }
        return user;
    }

    /**
     * Deletes every row for uid and returns how many were removed, or 0 when none matched.
     */
    public int deleteAccountId(long uid) {
        int rows = db.delete("accoutnlist", "uid=?", new String[]{uid + ""});
        return rows;
    }

    /*
    *
    * 更新操作用户
    * */
    public int updataAccountId(long uid, Account operAccount, String opeToken, Profile oprProfile) {
        // Rewrites account, token and profile on every row with this uid and returns the changed
        // row count. 0 means no row existed, and nothing is inserted. A null account or profile is
        // stored as the JSON text null.
        ContentValues values = new ContentValues();
        values.put("account", new Gson().toJson(operAccount));
        values.put("token", opeToken);
        values.put("profile", new Gson().toJson(oprProfile));
        int rows = db.update("accoutnlist", values, "uid=?", new String[]{uid + ""});
        return rows;
    }

    /*
   *
   * 从账户信息Json串获得Profile类
   * */
    public Profile getOperProfile(Cursor cursor) {
        // Reads the profile column of the cursor's current row; a cursor past its last row and a
        // null column both give null.
        Profile profile = null;
        if (cursor != null && !cursor.isAfterLast()) {
            String profileJson = cursor.getString(cursor.getColumnIndexOrThrow("profile"));
            if (profileJson != null)
                profile = new Gson().fromJson(profileJson, Profile.class);
        }
        return profile;
    }

    /**
     * 从数据库获取最近的最多30个Profile
     */
    public List<Profile> getOperProfiles() {
        // Returns the newest rows first by _id, limited to 30. A row whose profile is null adds a
        // null entry, and an empty table gives an empty list.
        List<Profile> profiles = new ArrayList<Profile>();
        Cursor cursor = db.query("accoutnlist", null, null, null, null, null, "_id DESC", "30");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    profiles.add(getOperProfile(cursor));
                }
            }
            cursor.close();
        }
        return profiles;
    }

    public void loadProfile() {
        try {
            // Follows the same pattern as loadAccount for row 1: it decodes JSON bytes, keeps the
            // last matching row, and leaves the cached profile unchanged when no row exists.
            Cursor cursor = db.query("config", null, "id = 1", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Gson gson = new Gson();
                    profile = gson.fromJson(new String(cursor.getBlob(1)), Profile.class);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProfile(Profile prfile) {
        if (prfile != null) {

            // Non-null city fields on the cached profile override the incoming ones. A cached
            // cityName A with an incoming B stores A, while a cached null keeps B.
            if (profile != null && profile.getCityNameShow() != null) {
                prfile.setCityNameShow(profile.getCityNameShow());
            }
            if (profile != null && profile.getCityName() != null) {
                prfile.setCityName(profile.getCityName());
            }
            this.profile = prfile;
            ContentValues values = new ContentValues();
            values.put("id", 1);
            values.put("value", new Gson().toJson(profile).getBytes());
            db.replace("config", null, values);
        }
    }

    /*
    *
    * 更新多个操作用户
    * */
    public int updataProfile(long uid, Account operAccount, String opeToken, Profile oprProfile) {
        ContentValues values = new ContentValues();
        values.put("account", new Gson().toJson(operAccount));
        values.put("token", opeToken);
        values.put("profile", new Gson().toJson(oprProfile));
        int rows = db.update("accoutnlist", values, "uid=?", new String[]{uid + ""});
        return rows;
    }

    public boolean saveUser(User user) {
        // No id is set, so replace inserts a new row on each call. A null nickname or avatar is
        // left out and stored as NULL. Returns true unless user is null or replace reports -1.
        boolean success = false;
        if (user != null) {
            ContentValues values = new ContentValues();
            values.put("uid", user.getUid());
            values.put("level", user.getLevel());
            values.put("friendship", user.getFriendship());
            if (user.getNickname() != null) {
                values.put("nickname", user.getNickname());
            }
            if (user.getAvatar() != null) {
                values.put("avatar", user.getAvatar());
            }

            long id = db.replace("users", null, values);
            if (id != -1) {
                success = true;
            }
        }
        return success;
    }

    public boolean isUserExisted(int uid) {
        // True only when exactly one row has this uid; zero rows and several rows both give false.
        boolean isExist = false;
        Cursor cursor = db.query("users", null, "uid = " + uid, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                isExist = true;
            }
            cursor.close();
        }
        return isExist;
    }

    public User getUserById(int uid) {
        // Reads the first row for uid into a new User, or returns null when none exists.
        Cursor cursor = db.query("users", null, "uid = " + uid, null, null, null, null);
        User user = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                user = new User();
                user.setUid(uid);
                user.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
                user.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
                user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
                user.setFriendship(cursor.getInt(cursor.getColumnIndexOrThrow("friendship")));
            }
            cursor.close();
        }
        return user;
    }
}
