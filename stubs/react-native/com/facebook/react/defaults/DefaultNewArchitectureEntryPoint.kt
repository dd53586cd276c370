package com.facebook.react.defaults

/** Stand-in for the React Native host's new-architecture entry point: the fabric flag, off in this build. */
object DefaultNewArchitectureEntryPoint {

    @JvmStatic
    val fabricEnabled: Boolean
        get() = false
}
