/*
 * Builds one host object when the application is constructed and returns it from a(). The host
 * comes from an anonymous d_2 subclass that takes the package list from j_2, appends a c_2
 * instance, and names ".expo/.virtual-metro-entry" as the JS module. After super.onCreate, startup
 * calls a_2.a.e, then M_2.a, then a_2.b, and each configuration change is forwarded to a_2.c.
 */
package com.alrotix.animeshifter

import D9.c_2
import O4.e_2
import android.content.res.Configuration
import com.facebook.react.M_2
import com.facebook.react.O_2
import com.facebook.react.defaults.d_2
import com.facebook.react.j_2
import com.facebook.react.w_2
import com.facebook.react.z_2
import la.a_2
import la.o_2
import unnamed.TheInvisibleMaan

class MainApplication : TheInvisibleMaan(0), w_2 {

  private val reactNativeHost: O_2 = o_2(
      this,
      object : d_2(this) {
        // Fixed at true, so j() always answers true.
        private val enabled = true

        override fun f(): Boolean = false

        override fun getPackages(): List<Any> =
            j_2(this).a()
            .apply { add(c_2()) }

        override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

        override fun j(): Boolean = enabled
      }
  )

  override fun a(): O_2 = reactNativeHost

  override fun b(): z_2 = o_2.f.a(applicationContext, a())

  override fun onCreate() {
    super.onCreate()
    // Configure the entry point with the release level, falling back to STABLE
    com.facebook.react.defaults.a_2.a.e(
        try { e_2.valueOf("stable".uppercase()) 
        } catch (e: IllegalArgumentException) { 
          e_2.STABLE 
        }
    )

    M_2.a(this)

    a_2.b(this)
  }

  override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
      super.onConfigurationChanged(newConfig)
      a_2.c(this, newConfig)
  }
}
