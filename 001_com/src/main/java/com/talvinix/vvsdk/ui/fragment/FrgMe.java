/*
 * Hosts the user center's child screens in the flyt_me_container view and switches among them
 * through FragmentNavigator. Once the activity is created, and unless it is finishing, the
 * personal center is shown as the root without a back-stack entry. Each other show method creates
 * its fragment on first use, records it as currentFragment and replaces the container while
 * pushing onto the child back stack. goBack pops one entry; when the H5 page was current it also
 * reports an event and, on success, refreshes the personal center's user info and the activity's
 * vip flag after 300 ms.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

public class FrgMe extends FrgBase {
    /**
     * Built with the fragment, so callers can reach it through getNavigator before the view
     * exists.
     */
    private FragmentNavigator navigator = new FragmentNavigator();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_me"), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No transaction is started while the activity is finishing.
        if (!activity.isFinishing()) {
            navigator.showPersonalCenter();
        }
    }

    public FragmentNavigator getNavigator() {
        return navigator;
    }

    /**
     * An inner class so every transaction goes through the enclosing fragment's
     * getChildFragmentManager.
     */
    public class FragmentNavigator {
        /**
         * Each screen fragment is cached after first use and reused, so its instance fields
         * persist between visits.
         */
        private FrgPersonalCenter personalCenter;
        private FrgUpdateUserInfo updateUserInfo;
        private FrgModifyPassword modifyPassword;
        private FrgBindPhone bindPhone;
        private FrgUnbindPhone unbindPhone;
        private FrgCertification certification;
        private FrgUserCenterH5 h5Fragment;
        private Fragment currentFragment;

        /**
         * Resolved once in the constructor and used as the target of every replace.
         */
        private int containerId;

        public FragmentNavigator() {
            containerId = ResourceUtil.getIdResource("flyt_me_container");
        }

        public void showCertification() {
            if (certification == null) {
                certification = new FrgCertification();
            }

            currentFragment = certification;

            // commitAllowingStateLoss lets the commit go through even after the host state is
            // saved, at the cost of the transaction possibly being dropped on restore.
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, certification)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showBindPhone() {
            if (bindPhone == null) {
                bindPhone = new FrgBindPhone();
            }

            currentFragment = bindPhone;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, bindPhone)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showH5Page() {
            // Arguments are built only when the fragment is first created, so getVipUrl is read
            // once and later changes are not picked up.
            if (h5Fragment == null) {
                h5Fragment = new FrgUserCenterH5();
                Bundle bundle = new Bundle();
                bundle.putString("H5_URL", AppConfig.getVipUrl());
                bundle.putInt("H5_TYPE", 5);
                bundle.putBoolean("H5_URL_CAN_BACK", true);
                h5Fragment.loadArguments(bundle);
            }

            currentFragment = h5Fragment;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, h5Fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showUnbindPhone() {
            if (unbindPhone == null) {
                unbindPhone = new FrgUnbindPhone();
            }

            currentFragment = bindPhone;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, unbindPhone)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        /**
         * The only transaction without addToBackStack, which makes the personal center the root
         * that goBack returns toward.
         */
        public void showPersonalCenter() {
            if (personalCenter == null) {
                personalCenter = new FrgPersonalCenter();
            }

            currentFragment = personalCenter;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, personalCenter)
                    .commitAllowingStateLoss();
        }

        public void showModifyPassword() {
            if (modifyPassword == null) {
                modifyPassword = new FrgModifyPassword();
            }

            currentFragment = modifyPassword;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, modifyPassword)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void showUpdateUserInfo() {
            if (updateUserInfo == null) {
                updateUserInfo = new FrgUpdateUserInfo();
            }

            currentFragment = updateUserInfo;

            getChildFragmentManager().beginTransaction()
                    .replace(containerId, updateUserInfo)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        public void goBack() {
            // With an empty back stack nothing happens and currentFragment is left unchanged.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();

                if(currentFragment == h5Fragment) {
                    // The event report for platVipTime runs only when leaving the H5 page, and its
                    // failure callback does nothing.
                    new EventReportPresenter(new AdCallbacks.AdStateCallback() {

                        @Override
                        public void onSuccess() {
                            // The 300 ms delay runs the refresh after the pop; the catch covers a
                            // null personalCenter or a host that is not an AtyUserCenter.
                            ThreadUtils.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        personalCenter.refreshUserInfo();
                                        ((AtyUserCenter)activity).updateVipFlag();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 300L);
                        }

                        @Override
                        public void onLoadFailed(ApiError error) {

                        }
                    }).reportEvents(UserInfoField.platVipTime);
                }

                // After any pop the navigator treats the personal center as current, whatever
                // screen lies underneath.
                currentFragment = personalCenter;
            }
        }
    }
}
