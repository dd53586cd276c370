package com.alrotix.animeshifter

import android.os.Build
import android.os.Bundle
import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.b_2
import com.facebook.react.q_2
import com.facebook.react.u_2
import la.m_2
import rc.d_2

class MainActivity : q_2() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  protected fun b0(): String = "main"

  /**
   * Returns the instance of the [u_2]. This is used to specify the React Activity Delegate
   * that will be used to manage the lifecycle of the React Native Host.
   */
  override fun Z(): u_2 =
      m_2(this,
          true,
          object : b_2(this, b0(), a_2.a()) {})

  override fun b() {
      // On API 30 and below, the task is moved to the back without finishing; super.b() runs only
      // if that move fails.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              super.b()
          }
      } else {
          // Newer API levels always take the default path.
          super.b()
      }
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate so it applies before the activity's own setup.
    d_2.a.k(this)
    // Passes null so no saved instance state is restored, even when the system supplies one.
    super.onCreate(null)
  }
}
