package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.u_2;

/** Stand-in for the React Native host's default activity delegate (obfuscated name kept). */
public class b_2 extends u_2 {

    protected final boolean fabricEnabled;

    public b_2(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
