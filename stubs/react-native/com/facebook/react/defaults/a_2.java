package com.facebook.react.defaults;

/**
 * Stand-in for the React Native host's new-architecture entry point (obfuscated name kept): the
 * fabric flag, off in this build.
 */
public class a_2 {

    public static boolean a() {
        return false;
    }
}
