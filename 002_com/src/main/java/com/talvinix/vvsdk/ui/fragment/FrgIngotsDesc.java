/*
 * Shows a description page with a title and a single operation button. The button's behavior and
 * look are delegated to a DownloadButton helper created with the label "7-4", bound to "login" and
 * this page's root view, and refreshed on every resume. The click listener and onActivityCreated
 * add nothing of their own.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvinix.vvsdk.ui.widget.DownloadButton;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgIngotsDesc extends FrgUserCenterTitleBase implements View.OnClickListener {
    private View rootView;
    private DownloadButton<Button> buttonHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_ingots_desc"), null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        initTitle(view, "ml_how_get_ingots", true);
        Button button = (Button) view.findViewById(ResourceUtil.getIdResource("btn_operation"));
        // The helper is created here, and onResume depends on it existing, which holds because
        // onCreateView always runs before onResume.
        buttonHelper = new DownloadButton<>(button, "7-4");
        buttonHelper.bind("login", rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume lets the button reflect changes that happened while the page
        // was hidden.
        buttonHelper.refreshState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
    }
}
