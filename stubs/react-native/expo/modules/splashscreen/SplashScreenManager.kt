package expo.modules.splashscreen

import android.app.Activity

/**
 * Stand-in for Expo's splash screen manager (part of the React Native host). registerOnActivity()
 * registers the splash screen on an activity; the last one registered is kept.
 */
object SplashScreenManager {

    var registeredActivity: Activity? = null
        private set

    fun registerOnActivity(activity: Activity) {
        // Shows no splash, unlike Expo.
        registeredActivity = activity
    }
}
