// Stand-in for the support library's android.support.v4.app.FragmentActivity: an Activity whose support fragment
// manager is the framework's own fragment manager (results and back presses reach the fragments the framework way).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
