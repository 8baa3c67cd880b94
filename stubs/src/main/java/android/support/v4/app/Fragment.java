// Stand-in for the support library's android.support.v4.app.Fragment (no registry serves a support-v4 jar with
// nested fragments). A support fragment rides in the framework's FragmentManager on a framework fragment, its
// Host, which gets every lifecycle call from the framework and hands it on; child fragments, back stacks, results
// and saved state are the framework's own work.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final String KEY_CLASS = "android.support.v4.app.Fragment:class";

    final Host host;

    public Fragment() {
        Host restoring = Host.restoring;
        Host.restoring = null;
        host = restoring != null ? restoring : new Host();
        host.fragment = this;
    }

    /** The framework fragment that carries this one, with this one's class kept for a restore. */
    Host host() {
        Bundle args = host.getArguments();
        if (args == null && !host.isAdded()) {
            host.setArguments(args = new Bundle());
        }
        if (args != null) {
            args.putString(KEY_CLASS, getClass().getName());
        }
        return host;
    }

    static Fragment of(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).fragment() : null;
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public View getView() {
        return host.getView();
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host.getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return of(host.getParentFragment());
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onAttach(Context context) {
        Activity activity = host.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The framework fragment a support fragment lives in; the framework re-creates it (public, no-arg) on a restore. */
    public static final class Host extends android.app.Fragment {
        static Host restoring;
        Fragment fragment;

        public Host() {
        }

        Fragment fragment() {
            if (fragment == null) { // re-created by the framework: make the support fragment it carried
                String name = getArguments() == null ? null : getArguments().getString(KEY_CLASS);
                if (name == null) {
                    throw new IllegalStateException("support fragment class not recorded");
                }
                restoring = this;
                try {
                    Class.forName(name, true, Host.class.getClassLoader()).getConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot re-create " + name, e);
                } finally {
                    restoring = null;
                }
            }
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            fragment().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            fragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            fragment.onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            fragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            fragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            fragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
