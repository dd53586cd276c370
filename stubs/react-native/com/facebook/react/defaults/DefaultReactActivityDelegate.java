/*
 * Keeps the fabric flag but nothing here reads it, unlike React Native, whose delegate reports it
 * through isFabricEnabled().
 */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** Stand-in for the React Native host's default activity delegate. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    protected final boolean fabricEnabled;

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
