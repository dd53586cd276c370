package expo.modules;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Stand-in for Expo's wrapping activity delegate (part of the React Native host): it hands its calls
 * on to the wrapped delegate.
 */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {

    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only onCreate is forwarded, unlike Expo's wrapper.
        delegate.onCreate(savedInstanceState);
    }
}
