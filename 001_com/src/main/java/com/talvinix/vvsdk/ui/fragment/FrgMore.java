/*
 * Shows the user center's "more" page with a title. After each resume, the GridLayout's children
 * are resized to split the grid's parent evenly: one column's width per child across and a third
 * of the parent's height down.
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
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_more"), null);
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted rather than run inline so the parent's size is read later than onResume; before
        // layout the width and height read 0.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {

                entranceGrid =  (GridLayout) FrgMore.this.getView().findViewById(ResourceUtil.getIdResource("glyt_entrance"));
                // Integer division drops the remainder: a 1000 px wide parent with 3 columns gives
                // 333 px per cell, and an 600 px high parent gives 200 px rows.
                int columnWidth = ((View)entranceGrid.getParent()).getWidth() / entranceGrid .getColumnCount();
                int rowHeight = ((View) entranceGrid.getParent()).getHeight() / 3;

                for (int i = 0; i < entranceGrid .getChildCount(); i ++) {
                    View child = entranceGrid .getChildAt(i);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.width = columnWidth;
                    params.height = rowHeight;
                    child.setLayoutParams(params);
                }
            }
        });
    }

    private void initViews(View view) {
        initTitle(view, "ml_more", false);
    }

}
