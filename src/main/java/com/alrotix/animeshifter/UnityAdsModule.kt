/*
 * Exposes Unity Ads initialize, load and show calls to React Native JavaScript, and each SDK
 * listener callback settles the Promise passed in from JS. Initialize and show need the current
 * Activity and reject at once when there is none, while the loads need only a placement id. The
 * show calls also push start and click notices through sendEvent, and the completion result
 * resolves the promise. JS is expected to initialize, then load a placement, then show it, but the
 * module keeps no state between calls and does not enforce that order.
 */
package com.alrotix.animeshifter

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions

class UnityAdsModule(reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    init {
        // Registering in init subscribes this module to the context's activity events for as long
        // as the module exists; the two overrides at the end receive them.
        reactContext.addActivityEventListener(this)
    }

    companion object {
        /**
         * getName returns this value, so JS reaches the module under exactly this name.
         */
        const val MODULE_NAME = "UnityAdsModule"
    }

    // Helper do wysyłania zdarzeń do JS
    private fun sendEvent(eventName: String, data: Any?) {
        // Emits through the JS device event emitter; data is null whenever the SDK hands back a
        // null placement id.
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, data)
    }

    override fun getName(): String = MODULE_NAME
    /**
     * Initialize Unity Ads SDK
     */
    @ReactMethod
    fun initialize(gameId: String, testMode: Boolean, promise: Promise) {
        val activity = reactApplicationContext.currentActivity

        // Rejecting with ACTIVITY_NOT_READY lets JS call initialize again once an Activity exists.
        if (activity == null) {
            // Activity jeszcze nie istnieje – NIE wołamy UnityAds.initialize tutaj
            promise.reject(
                "ACTIVITY_NOT_READY",
                "currentActivity is null. Cannot initialize Unity Ads yet."
            )
            return
        }

        // The promise is settled only inside this listener, so JS stays awaiting until the SDK
        // reports success or failure.
        UnityAds.initialize(
            activity,
            gameId,
            testMode,
            object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    promise.resolve(true)
                }

                override fun onInitializationFailed(
                    error: UnityAds.UnityAdsInitializationError?,
                    message: String?
                ) {
                    // The error enum is dropped; JS sees only the code UNITY_INIT_FAILED and the
                    // SDK message, or the fallback text when that message is null.
                    promise.reject(
                        "UNITY_INIT_FAILED",
                        message ?: "Initialization failed"
                    )
                }
            }
        )
    }

    /**
     * Check if Unity Ads SDK is initialized
     */
    @ReactMethod
    fun isReady(placementId: String, promise: Promise) {
        // placementId is ignored, so true means only that the SDK as a whole is initialized, not
        // that this placement has been loaded.
        promise.resolve(UnityAds.isInitialized())
    }

    /**
     * Load interstitial ad
     */
    @ReactMethod
    fun loadInterstitial(placementId: String, promise: Promise) {
        UnityAds.load(
            placementId,
            object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String?) {
                    // Resolves with the id the SDK reports, which the signature allows to be null,
                    // rather than the id passed in.
                    promise.resolve(placementId)
                }

                override fun onUnityAdsFailedToLoad(
                    placementId: String?,
                    error: UnityAds.UnityAdsLoadError?,
                    message: String?
                ) {
                    promise.reject(
                        "UNITY_LOAD_FAILED",
                        message ?: "Failed to load ad"
                    )
                }
            }
        )
    }

    /**
     * Load rewarded ad
     */
    @ReactMethod
    fun loadRewarded(placementId: String, promise: Promise) {
        // Same as loadInterstitial except for the fallback failure text, which is the only way JS
        // can tell the two load failures apart.
        UnityAds.load(
            placementId,
            object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String?) {
                    promise.resolve(placementId)
                }

                override fun onUnityAdsFailedToLoad(
                    placementId: String?,
                    error: UnityAds.UnityAdsLoadError?,
                    message: String?
                ) {
                    promise.reject(
                        "UNITY_LOAD_FAILED",
                        message ?: "Failed to load rewarded ad"
                    )
                }
            }
        )
    }

    /**
     * Show interstitial ad
     */
    @ReactMethod
    fun showInterstitial(placementId: String, promise: Promise) {
        // The run block rejects and then returns from showInterstitial, so the show code below
        // never runs without an Activity.
        val activity = reactApplicationContext.currentActivity ?: run {
            promise.reject("NO_ACTIVITY", "No current activity")
            return
        }

        // The show call is posted to the Activity's UI thread, because React methods are not
        // invoked on the main thread.
        activity.runOnUiThread {
            UnityAds.show(
                activity,
                placementId,
                UnityAdsShowOptions(),
                object : IUnityAdsShowListener {
                    override fun onUnityAdsShowFailure(
                        placementId: String?,
                        error: UnityAds.UnityAdsShowError?,
                        message: String?
                    ) {
                        promise.reject(
                            "UNITY_SHOW_FAILED",
                            message ?: "Failed to show ad"
                        )
                    }

                    override fun onUnityAdsShowStart(placementId: String?) {
                        // Fires before the promise resolves, so JS listeners receive
                        // onUnityAdShown while the awaiting code is still pending.
                        sendEvent("onUnityAdShown", placementId)
                    }

                    override fun onUnityAdsShowClick(placementId: String?) {
                        sendEvent("onUnityAdClicked", placementId)
                    }

                    override fun onUnityAdsShowComplete(
                        placementId: String?,
                        state: UnityAds.UnityAdsShowCompletionState?
                    ) {
                        // Any state other than COMPLETED, such as SKIPPED or null, gives completed
                        // false.
                        val completed = state == UnityAds.UnityAdsShowCompletionState.COMPLETED
                        val result = Arguments.createMap().apply {
                            putString("placementId", placementId)
                            putBoolean("completed", completed)
                        }
                        promise.resolve(result)
                    }
                }
            )
        }
    }

    /**
     * Show rewarded ad
     */
    @ReactMethod
    fun showRewarded(placementId: String, promise: Promise) {
        // The same Activity guard as showInterstitial, with the same NO_ACTIVITY code.
        val activity = reactApplicationContext.currentActivity ?: run {
            promise.reject("NO_ACTIVITY", "No current activity")
            return
        }

        activity.runOnUiThread {
            UnityAds.show(
                activity,
                placementId,
                UnityAdsShowOptions(),
                object : IUnityAdsShowListener {
                    override fun onUnityAdsShowFailure(
                        placementId: String?,
                        error: UnityAds.UnityAdsShowError?,
                        message: String?
                    ) {
                        promise.reject(
                            "UNITY_SHOW_FAILED",
                            message ?: "Failed to show rewarded ad"
                        )
                    }

                    override fun onUnityAdsShowStart(placementId: String?) {
                        // Rewarded ads use their own event names, so JS can tell their events
                        // apart from interstitial events.
                        sendEvent("onUnityRewardedShown", placementId)
                    }

                    override fun onUnityAdsShowClick(placementId: String?) {
                        sendEvent("onUnityRewardedClicked", placementId)
                    }

                    override fun onUnityAdsShowComplete(
                        placementId: String?,
                        state: UnityAds.UnityAdsShowCompletionState?
                    ) {
                        // For example, if the user skips the ad, the state is SKIPPED, and the map
                        // resolves with rewarded false.
                        val rewarded = state == UnityAds.UnityAdsShowCompletionState.COMPLETED
                        val result = Arguments.createMap().apply {
                            putString("placementId", placementId)
                            putBoolean("rewarded", rewarded)
                        }
                        promise.resolve(result)
                    }
                }
            )
        }
    }

    /**
     * Required for RN event listener API
     */
    @ReactMethod
    fun addListener(eventName: String) {}

    /**
     * Both bodies are empty: the JS event emitter calls these when subscriptions change, and
     * sendEvent emits regardless of how many listeners exist.
     */
    @ReactMethod
    fun removeListeners(count: Int) {}

    /**
     * These are required by ActivityEventListener and deliberately do nothing.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onNewIntent(intent: Intent) {}
}
