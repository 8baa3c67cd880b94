/*
 * Holds the notices to show and lets a caller hold back a result until the notice screen closes.
 * loadNotices fetches notices and keeps those marked always-open plus those AccountStore has not
 * recorded as already shown. afterNoticesClosed passes the result straight through when nothing is
 * pending. Otherwise it starts AtyNotice and emits the result once that activity is destroyed.
 */
package com.talvinix.vvsdk.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyNotice;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.g_2;
import com.tormevex.sdk.c.c.h;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NoticeManager {
    private static List<NoticeList.Notice> notices;
    public static List<NoticeList.Notice> getNotices() {
        return notices;
    }

    public static boolean hasNotices() {
        // Also false before loadNotices has succeeded, since notices starts out null.
        return notices != null && notices.size() >= 1;
    }

    public static <T> f_2<T> afterNoticesClosed(final T result) {
        if (!hasNotices()) {
            return f_2.a(result);
        } else {
            return f_2.a(new h<T>() {
                @Override
                public void a(final g_2<T> emitter) {
                    // The lifecycle callback is registered before AtyNotice starts so its
                    // destruction cannot be missed; it unregisters after the first AtyNotice is
                    // destroyed, so the result is emitted once.
                    ActivityTracker.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            if (activity instanceof AtyNotice) {
                                emitter.onNext(result);
                                ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });

                    // Requires a game activity to start the notice screen from; the result depends
                    // on AtyNotice being destroyed later.
                    AtyNotice.start(ActivityTracker.getGameActivity());
                }
            }).b(com.tormevex.sdk.c.a.b.a.a()).b(result);
        }
    }

    private static List<NoticeList.Notice> filterUnread(List<NoticeList.Notice> list) {
        // Null or empty input yields null, which hasNotices treats as nothing to show; an empty
        // list comes back when every notice was already shown.
        if (list == null || list.size() <= 0) {
            return null;
        }
        List<NoticeList.Notice> dest = new ArrayList<>();
        for (NoticeList.Notice item : list) {
            if (item.isAlwaysOpen()) {
                dest.add(item);
            } else {
                // Notices that are not always-open are dropped once AccountStore has their id
                // recorded; that recording is not done here.
                if (!AccountStore.getInstance().isNoticeAlreadyPopup(item.getNoticeId())) {
                    dest.add(item);
                }
            }
        }
        return dest;
    }

    public static void loadNotices() {
        ApiService.getInstance().getSdkNotice(new JsonCallback<NoticeList>() {
            @Override
            protected void handleResult(NoticeList data) {
                // Each successful load replaces the previous list, while an error leaves the
                // previous list untouched.
                notices = filterUnread(data.getNotices());
            }

            @Override
            protected void handleError(ApiError error) {
                // ignore
            }

            @Override
            protected NoticeList parseNoticeList(String data) throws JSONException {
                return ResponseParser.parseNoticeList(data);
            }
        });
    }
}
