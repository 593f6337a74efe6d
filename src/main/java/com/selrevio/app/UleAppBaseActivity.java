/*
 * Registers each screen in ExitApplication when it is created, keyed by its simple class name. Two
 * screens of one class share a key, and the later one replaces the earlier.
 */
package com.selrevio.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Activity that every screen extends: each screen registers itself with ExitApplication under
 * its simple class name.
 */
public class UleAppBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(getClass().getSimpleName(), this);
    }
}
