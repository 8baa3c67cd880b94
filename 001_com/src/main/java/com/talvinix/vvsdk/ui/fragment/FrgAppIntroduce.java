/*
 * Shows an app introduction page with a title, an operation button wrapped by a DownloadButton
 * helper, and a content text the user can expand or collapse. onCreateView inflates the layout and
 * wires the views in initViews. onResume passes each resume to the helper through onResume2.
 * onClick flips the content between a two-line preview and its full length, keeping the toggle
 * label and the expanded flag in step.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.widget.DownloadButton;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgAppIntroduce extends FrgUserCenterTitleBase implements View.OnClickListener {
    private TextView expandText;
    private TextView contentText;
    private View rootView;
    /**
     * Starts false, so the first tap on the toggle expands the text and later taps alternate.
     */
    private boolean expanded = false;

    private DownloadButton<Button> loginHelper;
    private Button operationButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout attributes are not
        // resolved against a container.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_app_introduce"), null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        setupTitle(view, "ml_vv_voice", true);
        operationButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_operation"));
        expandText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_show"));
        contentText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_content"));
        loginHelper = new DownloadButton<>(operationButton);
        // rootView is already assigned in onCreateView before initViews runs, so the helper
        // receives the same inflated tree as the view parameter.
        loginHelper.bind("login", rootView);
        operationButton.setOnClickListener(this);
        expandText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper hears of every resume, not only the first one.
        loginHelper.onResume2();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == expandText) {
            if (expanded) {
                contentText.setMaxLines(2);
                expandText.setText("更多");
                expanded = false;
            } else {
                // Integer.MAX_VALUE lifts the line cap so the whole text shows.
                contentText.setMaxLines(Integer.MAX_VALUE);
                expandText.setText("收起");
                expanded = true;
            }
        }
    }
}
