/*
 * Hosts the user-center pages in one child container. FragmentNavigator swaps one page at a time
 * into that container, creating each page on first request and reusing it afterwards. The personal
 * center is shown first and is the only page committed without a back-stack entry, so it stays
 * under every other page. goBack pops one entry, and when it leaves the VIP H5 page it reloads the
 * VIP time and then refreshes the personal center and the activity's VIP flag.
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
import com.talvinix.vvsdk.mvp.callback.UserInfoCallbacks;
import com.talvinix.vvsdk.mvp.presenter.UserInfoPresenter;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

public class FrgMe extends FrgBase {

    /**
     * Created along with the fragment, so its container id is resolved at that point.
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
        // No page is committed while the activity is finishing.
        if (!activity.isFinishing()) {
            navigator.showPersonalCenter();
        }
    }

    public FragmentNavigator getNavigator() {
        return navigator;
    }

    public class FragmentNavigator {
        private int containerId = ResourceUtil.getIdResource("flyt_me_container");

        private FrgPersonalCenter personalCenter;
        private FrgUpdateUserInfo updateUserInfo;
        private FrgModifyPassword modifyPassword;
        private FrgBindPhone bindPhone;
        private FrgUnbindPhone unbindPhone;
        private FrgCertification certification;
        private FrgUserCenterH5 h5Fragment;
        /**
         * The page most recently shown; goBack compares it with h5Fragment to decide whether to
         * refresh VIP data.
         */
        private Fragment currentFragment;

        public void showCertification() {
            if(certification == null) {
                certification = new FrgCertification();
            }
            currentFragment = certification;
            // commitAllowingStateLoss commits even after the state has been saved, at the cost
            // that such a change may not survive a restore.
            getChildFragmentManager().beginTransaction().replace(containerId, certification).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showBindPhone() {
            if (bindPhone == null) {
                bindPhone = new FrgBindPhone();
            }
            currentFragment = bindPhone;
            getChildFragmentManager().beginTransaction().replace(containerId, bindPhone).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showH5Page() {
            if (h5Fragment == null) {
                h5Fragment = new FrgUserCenterH5();
                // Arguments are built only when the page is first created, so the VIP URL is read
                // once for each navigator.
                Bundle args = new Bundle();
                args.putString("H5_URL", AppConfig.getVipUrl());
                args.putInt("H5_TYPE", 5);
                args.putBoolean("H5_URL_CAN_BACK", true);
                h5Fragment.loadArguments(args);
            }
            currentFragment = h5Fragment;
            getChildFragmentManager().beginTransaction().replace(containerId, h5Fragment).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showUnbindPhone() {
            if (unbindPhone == null) {
                unbindPhone = new FrgUnbindPhone();
            }
            currentFragment = unbindPhone;
            getChildFragmentManager().beginTransaction().replace(containerId, unbindPhone).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showPersonalCenter() {
            if (personalCenter == null) {
                personalCenter = new FrgPersonalCenter();
            }
            currentFragment = personalCenter;
            // No back-stack entry is added, so this page is the root that goBack returns to.
            getChildFragmentManager().beginTransaction().replace(containerId, personalCenter).commitAllowingStateLoss();
        }

        public void showModifyPassword() {
            if (modifyPassword == null) {
                modifyPassword = new FrgModifyPassword();
            }
            currentFragment = modifyPassword;
            getChildFragmentManager().beginTransaction().replace(containerId, modifyPassword).addToBackStack(null).commitAllowingStateLoss();
        }

        public void showUpdateUserInfo() {
            if (updateUserInfo == null) {
                updateUserInfo = new FrgUpdateUserInfo();
            }
            currentFragment = updateUserInfo;
            getChildFragmentManager().beginTransaction().replace(containerId, updateUserInfo).addToBackStack(null).commitAllowingStateLoss();
        }

        public void goBack() {
            // Does nothing when only the root page is showing.
            if(getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                // leaving the VIP page: reload the VIP time and refresh the views that show it
                if(currentFragment == h5Fragment) {
                    // Refresh failures are ignored; on success the view update runs 300 ms later
                    // on the main thread.
                    UserInfoPresenter eventsReporter = new UserInfoPresenter(new UserInfoCallbacks.RefreshCallback() {
                        @Override
                        public void onRefreshFailure(ApiError apiError) {

                        }

                        @Override
                        public void onRefreshSuccess() {
                            ThreadUtils.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure here, such as a host activity that is not an
                                    // AtyUserCenter, is printed and ignored.
                                    try {
                                        FragmentNavigator.this.personalCenter.refreshUserInfo();
                                        ((AtyUserCenter) activity).updateVipFlag();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 300L);
                        }
                    });
                    eventsReporter.reportEvents(UserInfoField.platVipTime);
                }
                // currentFragment is reset to the personal center whichever page was popped.
                currentFragment = personalCenter;
            }
        }
    }
}
