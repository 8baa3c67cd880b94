/*
 * Hosts the wallet screens in a child container and switches between them through its inner
 * PageSwitcher, which other code reaches through getSwitcher. The wallet is shown as the root page
 * once the activity is created, and the other pages are pushed on the child back stack so popBack
 * returns to the page below. Each switch records the shown fragment, sets
 * SdkGlobals.EnabledHolder.enabled and commits a replace transaction. Activity results are
 * forwarded to the page that was shown last.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgRecharge extends FrgBase {

    private PageSwitcher switcher = new PageSwitcher();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_recharge"), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the first page when the activity is already finishing, so no transaction is
        // committed on a closing host.
        if (!activity.isFinishing()) {
            switcher.showWallet();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child pages get results only through this forward, which goes to whichever fragment the
        // switcher showed last.
        switcher.forwardActivityResult(requestCode, resultCode, data);
    }

    public PageSwitcher getSwitcher() {
        return switcher;
    }

    public class PageSwitcher {
        /**
         * Resolved once in the initializer when PageSwitcher is built, which happens during
         * FrgRecharge's field initialization.
         */
        private int idChildBox;
        /**
         * Set by every show method; previousFragment takes the old value each time.
         */
        private Fragment currentFragment;
        private Fragment previousFragment;

        /**
         * These four pages are created on first use and reused on later visits, while the recharge
         * detail page is built new on each call.
         */
        private FrgMyWallet walletFragment;
        private FrgIngotsDesc ingotsDescFragment;
        private FrgLiveDiamondDesc liveDiamondDescFragment;
        private FrgUserCenterH5 userCenterFragment;

        {
            idChildBox = ResourceUtil.getIdResource("flyt_recharge_container");
        }

        public void showWallet() {
            if (walletFragment == null) {
                walletFragment = new FrgMyWallet();
            }

            previousFragment = currentFragment;
            currentFragment = walletFragment;
            // The wallet, recharge and user-center pages set the flag to true, and the two
            // description pages set it to false.
            SdkGlobals.EnabledHolder.enabled = true;

            // The wallet is the root page, so it is not added to the back stack and popBack cannot
            // leave it. commitAllowingStateLoss lets the switch run even after state has been
            // saved, at the cost that the change may be lost on restore.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(idChildBox, walletFragment)
                    .commitAllowingStateLoss();
        }

        public void showIngotsDesc() {
            if (ingotsDescFragment == null) {
                ingotsDescFragment = new FrgIngotsDesc();
            }

            previousFragment = currentFragment;
            currentFragment = ingotsDescFragment;
            SdkGlobals.EnabledHolder.enabled = false;

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(idChildBox, ingotsDescFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showLiveDiamondDesc() {
            if (liveDiamondDescFragment == null) {
                liveDiamondDescFragment = new FrgLiveDiamondDesc();
            }

            previousFragment = currentFragment;
            currentFragment = liveDiamondDescFragment;
            SdkGlobals.EnabledHolder.enabled = false;

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(idChildBox, liveDiamondDescFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showRechargePage() {
            previousFragment = currentFragment;
            currentFragment = new FrgBlackBeanRechargeDetail();
            SdkGlobals.EnabledHolder.enabled = true;

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(idChildBox, currentFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showUserCenter() {
            if (userCenterFragment == null) {
                userCenterFragment = new FrgUserCenterH5();
                // Configured only on first creation; later calls reuse the same instance with its
                // wallet URL and H5_TYPE 0 arguments.
                userCenterFragment.setInitialUrl("ml_recharge");
                userCenterFragment.setBackVisible(true);
                Bundle arguments = new Bundle();
                arguments.putString("H5_URL", ServiceUrls.buildWalletUrl());
                arguments.putInt("H5_TYPE", 0);
                userCenterFragment.loadArguments(arguments);
            }

            previousFragment = currentFragment;
            currentFragment = userCenterFragment;
            SdkGlobals.EnabledHolder.enabled = true;

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(idChildBox, userCenterFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void popBack() {
            // Pops only when a pushed page exists, so it does nothing while the root wallet is
            // showing.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
        }

        public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
