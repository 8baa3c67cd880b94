/*
 * Hosts the prerogative tab's child screens in the flyt_recharge_container area, opening an H5
 * page first unless the activity is finishing. The Navigator creates each child once, reuses it,
 * records which one is current, and forwards activity results to that child. The gift screen is
 * pushed onto the child back stack, so popBack returns from it, while the H5 page replaces the
 * container without a back stack entry.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgPrerogative extends FrgBase {
    private Navigator navigator = new Navigator();

    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_prerogative"), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipping this when the activity is finishing avoids starting a child transaction on an
        // activity that is closing.
        if (!activity.isFinishing()) {
            navigator.showH5();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever child the navigator last showed.
        navigator.dispatchActivityResult(requestCode, resultCode, data);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public class Navigator {
        private FrgUserCenterH5 h5Fragment;
        private FrgGift giftFragment;
        private Fragment currentFragment;
        private Fragment previousFragment;
        private int containerId = ResourceUtil.getIdResource("flyt_recharge_container");

        public void showGift() {
            // Created only once, so knapsack mode is set only at creation.
            if (giftFragment == null) {
                giftFragment = new FrgGift();
                giftFragment.setInKnapsackMode(true);
            }
            previousFragment = currentFragment;
            currentFragment = giftFragment;
            // commitAllowingStateLoss lets the transaction run even after state has been saved; in
            // that case the change is not kept if state is later restored.
            getChildFragmentManager().beginTransaction().replace(containerId, giftFragment).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showH5() {
            if (h5Fragment == null) {
                h5Fragment = new FrgUserCenterH5();
                h5Fragment.setInitialUrl("ml_prerogative");
                h5Fragment.hideTitle();
                Bundle args = new Bundle();
                // The H5 address is the icon value of tab type 2 when the tab config has one, and
                // the welfare URL otherwise. These arguments are built only the first time the
                // fragment is created.
                MainConfig.MenuItem menuItem = SdkGlobals.TabConfig.findTabByType(2);
                args.putString("H5_URL", menuItem != null ?
                        menuItem.getIcon() : AppConfig.getWelfareUrl());
                args.putInt("H5_TYPE", 10);
                h5Fragment.loadArguments(args);
            }
            previousFragment = currentFragment;
            currentFragment = h5Fragment;
            getChildFragmentManager().beginTransaction().replace(containerId, h5Fragment).commitAllowingStateLoss();
        }

        public void popBack() {
            // Pops only when an entry exists, so calling it with an empty back stack does nothing.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
        }

        public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            // Relies on showH5 or showGift having run first; until then currentFragment is null.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
