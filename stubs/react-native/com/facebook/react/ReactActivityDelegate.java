package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the React Native host's activity delegate. The JavaScript bundle that would render
 * the main component is not part of this project, so the root view stays empty.
 */
public class ReactActivityDelegate {

    protected final Activity activity;
    protected final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        // mainComponentName is ignored here, unlike React Native.
        activity.setContentView(new FrameLayout(activity));
    }
}
