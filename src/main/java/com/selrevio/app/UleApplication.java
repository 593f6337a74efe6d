/*
 * Sets the static preferences when the Application is created, and holds a static flag that other
 * screens set after they write contacts.
 */
package com.selrevio.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: the default preferences, and the flag that tells Mymp to reload its cards.
 */
public class UleApplication extends Application {

    /**
     * This is null until onCreate runs.
     */
    public static SharedPreferences preferences;
    /** Set when a contact is saved; Mymp reloads its cards on resume and clears it. */
    public static boolean contactsChanged = false;

    /** The contact group whose members Mymp shows as cards. */
    public static String getGroupName() {
        return "uleMymp";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
