package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the React Native host's activity base class, whose runtime (native libraries and the
 * JavaScript bundle) can't run here. onCreate creates the delegate through
 * createReactActivityDelegate() and lets it set the root view; Back reaches
 * invokeDefaultOnBackPressed().
 */
public abstract class ReactActivity extends AppCompatActivity {

    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    /** Default back handling of the activity. */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Unlike React Native, Back skips the delegate and JavaScript handlers.
        invokeDefaultOnBackPressed();
    }
}
