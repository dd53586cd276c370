package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the React Native host's activity base class (obfuscated name kept), which no registry
 * serves. onCreate creates the delegate through Z() and lets it set the root view; Back reaches b().
 */
public abstract class q_2 extends AppCompatActivity {

    private u_2 delegate;

    protected u_2 Z() {
        return new u_2(this, null);
    }

    /** Default back handling of the activity. */
    protected void b() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = Z();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        b();
    }
}
