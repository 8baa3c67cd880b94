/*
 * Fetches SDK notices, keeps those still due to be shown, and lets a flow wait until the notice
 * screen has been closed. loadNotices parses the response and replaces the static list with the
 * filtered result. hasNotices and afterNoticesClosed read that list; the latter opens AtyNotice
 * and passes its value through once that activity is destroyed.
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
import com.talvinix.vvsdk.model.NoticeList.Notice;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyNotice;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NoticeManager {

    /**
     * Null until the first successful load, and null again when a response has no notices; a
     * failed load leaves the previous list in place.
     */
    private static List<Notice> notices;

    public static List<Notice> getNotices() {
        return notices;
    }

    /**
     * False for null and for an empty filtered list.
     */
    public static boolean hasNotices() {
        return notices != null && notices.size() >= 1;
    }

    /**
     * With no notices, the value is emitted at once. Otherwise the lifecycle callback is
     * registered before AtyNotice starts, so its destruction cannot be missed. The first destroyed
     * AtyNotice emits the value and unregisters the callback. The stream never completes, delivers
     * on the main thread, and emits the value in place of an error.
     */
    public static <T> Observable<T> afterNoticesClosed(final T value) {

        if (!hasNotices()) {
            return Observable.just(value);
        }

        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {

                ActivityTracker.getApplication()
                        .registerActivityLifecycleCallbacks(
                                new Application.ActivityLifecycleCallbacks() {
                                    @Override
                                    public void onActivityCreated(
                                            Activity activity,
                                            Bundle savedInstanceState
                                    ) {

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
                                    public void onActivitySaveInstanceState(
                                            Activity activity,
                                            Bundle outState
                                    ) {

                                    }

                                    @Override
                                    public void onActivityDestroyed(Activity activity) {

                                        if (activity instanceof AtyNotice) {
                                            emitter.onNext(value);
                                            ActivityTracker.getApplication()
                                                    .unregisterActivityLifecycleCallbacks(this);
                                        }

                                    }
                                }
                        );

                AtyNotice.start(ActivityTracker.getGameActivity());

            }
        }).observeOn(Schedulers.mainThread()).onErrorReturnItem(value);
    }

    /**
     * Keeps notices marked always-open, plus those AccountStore has not recorded as already popped
     * up, in input order. Null or empty input gives null rather than an empty list, so a response
     * with no notices leaves notices null.
     */
    private static List<Notice> filterUnread(List<Notice> input) {

        if (input == null || input.size() <= 0) {
            return null;
        }

        List<Notice> ret = new ArrayList<>();

        for (Notice notice : input) {

            if (notice.isAlwaysOpen()) {
                ret.add(notice);
            } else if (!AccountStore.getInstance().isNoticeAlreadyPopup(notice.getNoticeId())) {
                ret.add(notice);
            }

        }

        return ret;

    }

    /**
     * Asynchronous: notices changes only when handleResult runs, and handleError ignores failures,
     * so callers see the old list until a successful response arrives.
     */
    public static void loadNotices() {

        ApiService.getInstance().getSdkNotice(
                new JsonCallback() {
                    @Override
                    protected Object parse(String data) throws JSONException {

                        return parseNotice(data);
                    }

                    @Override
                    protected void handleResult(Object data) {

                        applyNotices((NoticeList) data);
                    }

                    @Override
                    protected void handleError(ApiError e) {

                    }

                    protected NoticeList parseNotice(String data) throws JSONException {

                        return ResponseParser.parseNoticeList(data);
                    }

                    protected void applyNotices(NoticeList result) {

                        notices = filterUnread(result.getNotices());
                    }
                }
        );

    }

}
