/*
 * Keeps the login session in a private SharedPreferences file. loggedIn stores the flag with the
 * name, password and id, isLoggedIn reads the flag, and getUserDetails returns the name and
 * password for logging in again.
 */
package com.ralroro.expressionsdancestudio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_NAME = "name";
    private static final String KEY_PASS = "pass";
    private static final String KEY_ID = "id";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void loggedIn(String name, String pass, String id) {
        // apply updates memory at once and writes to disk later, so an isLoggedIn call straight
        // after sees true.
        pref.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_PASS, pass)
                .putString(KEY_ID, id)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Missing values come back as empty strings rather than null, and the stored id is not
        // included.
        user.put(KEY_NAME, pref.getString(KEY_NAME, ""));
        user.put(KEY_PASS, pref.getString(KEY_PASS, ""));
        return user;
    }

    // Forgets the session; Myaccount is itself the login page
    public void logoutUser() {
        pref.edit().clear().apply();
    }
}
