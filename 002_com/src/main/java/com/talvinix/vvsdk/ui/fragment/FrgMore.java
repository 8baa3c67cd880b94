/*
 * Shows the "more" page, and on each resume sizes every entry of its grid to an equal cell.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

public class FrgMore extends FrgUserCenterTitleBase {

    private GridLayout entranceGrid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_more"), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // size the entries once the grid's parent has been laid out: one column width each, three rows high
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The grid is looked up again from the current view on each run.
                entranceGrid = (GridLayout) getView().findViewById(ResourceUtil.getIdResource("glyt_entrance"));
                // For example, a 900 by 600 parent with 3 columns gives every child 300 by 200,
                // whatever the grid's real row count.
                int width = ((View) entranceGrid.getParent()).getWidth() / entranceGrid.getColumnCount();
                int height = ((View) entranceGrid.getParent()).getHeight() / 3;
                for(int i = 0; i < entranceGrid.getChildCount(); i ++) {
                    View view = entranceGrid.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                }
            }
        });

    }

    private void initViews(View rootView) {
        initTitle(rootView, "ml_more", false);
    }
}
