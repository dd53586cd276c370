package com.alrotix.animeshifter

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. This is used to specify the React Activity
   * Delegate that will be used to manage the lifecycle of the React Native Host.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              getMainComponentName(),
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ) {})

  override fun invokeDefaultOnBackPressed() {
      // On API 30 and below, the task is moved to the back without finishing;
      // super.invokeDefaultOnBackPressed() runs only if that move fails.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              super.invokeDefaultOnBackPressed()
          }
      } else {
          // Newer API levels always take the default path.
          super.invokeDefaultOnBackPressed()
      }
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate so it applies before the activity's own setup.
    SplashScreenManager.registerOnActivity(this)
    // Passes null so no saved instance state is restored, even when the system supplies one.
    super.onCreate(null)
  }
}
