package la;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.u_2;

/**
 * Stand-in for the React Native host's wrapping activity delegate (obfuscated name kept): it hands
 * its calls on to the wrapped delegate.
 */
public class m_2 extends u_2 {

    private final u_2 delegate;

    public m_2(Activity activity, boolean isNewArchitectureEnabled, u_2 delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }
}
