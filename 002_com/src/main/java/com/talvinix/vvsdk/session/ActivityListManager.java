/*
 * Keeps a shared list of promotional activities downloaded from the server and decides whether a
 * popup for them should be shown. downloadActivityList fills the static list, or sets it to null
 * on error. showActivityPopup later prunes that same list in place, first by each activity's own
 * validity and then against per-account show records in a local database. It emits false when
 * nothing is left, or true once the popup is dismissed. saveActivity writes a show record so that
 * later filtering can drop that activity, and the database store is opened lazily and closed
 * whenever filtering leaves nothing to show.
 */
package com.talvinix.vvsdk.session;

import android.support.annotation.NonNull;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.ActivityConfig;
import com.talvinix.vvsdk.model.ActivityConfig.PlatformActivity;
import com.talvinix.vvsdk.storage.ActivityAdRecordStore;
import com.talvinix.vvsdk.storage.ActivityAdRecordStore.ActivityRecord;
import com.talvinix.vvsdk.storage.RecordDatabaseHelper;
import com.talvinix.vvsdk.ui.popup.ActivityAdPopup;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ActivityListManager {
    /**
     * Written by the download callback and pruned in place by showActivityPopup; null means
     * nothing was downloaded or the download failed.
     */
    private static List<PlatformActivity> activityList = null;
    private static ActivityAdRecordStore activityDb = null;

    public static List<PlatformActivity> getActivityList() {
        return activityList;
    }

    /**
     * Created on first use and reused until closeDbHelper sets the field back to null, after which
     * the next call opens a new store.
     */
    private static ActivityAdRecordStore getActivityDb() {
        if (activityDb == null) {
            activityDb = new ActivityAdRecordStore(
                    new RecordDatabaseHelper(ActivityTracker.getApplication(), null));
        }
        return activityDb;
    }

    private static void closeDbHelper() {
        if (activityDb != null) {
            activityDb.close();
        }
        activityDb = null;
    }

    /**
     * With no current account the list is returned unfiltered and the database is not touched.
     * Activities with no stored record are always kept, and sort values other than 0, 1 and 2 are
     * never removed.
     */
    private static List<PlatformActivity> filterActivities(List<PlatformActivity> activityList) {

        if (!AccountManager.hasCurrentAccount()) {
            return activityList;
        }

        if (activityList != null) {
            for (Iterator<PlatformActivity> iter = activityList.iterator(); iter.hasNext(); ) {
                PlatformActivity pa = iter.next();
                ActivityRecord ar = getActivityDb().queryRecord(pa);
                if (ar != null) {
                    // Sort 1 is dropped after one recorded show, sort 0 whenever any record
                    // exists, and sort 2 only when the record's today-show string equals today's
                    // formatted date (a record holding yesterday's date keeps it).
                    if (pa.getSort() == 1 && ar.getShowNumber() > 0) {
                        iter.remove();
                        continue;
                    }
                    if (pa.getSort() == 0) {
                        iter.remove();
                        continue;
                    }
                    if (pa.getSort() == 2
                            && DateUtils.formatDate(DateUtils.dateFormat).equals(ar.getTodayShow())) {
                        iter.remove();
                        continue;
                    }
                }
            }
        }
        // Covers both null and empty, so the store is released whenever no popup will be shown.
        if (activityList == null || activityList.size() <= 0) {
            closeDbHelper();
        }
        return activityList;
    }

    /**
     * Removes entries whose isValid is false from the given list itself; a null list is passed
     * back as is.
     */
    private static List<PlatformActivity> removeInactive(@NonNull List<PlatformActivity> activityList) {
        if (activityList != null) {
            for (Iterator<PlatformActivity> iter = activityList.iterator(); iter.hasNext(); ) {
                if (!iter.next().isValid()) {
                    iter.remove();
                }
            }
        }
        return activityList;
    }

    /**
     * A failed write is only printed, so that activity has no new record and may pass filtering
     * again.
     */
    public static void saveActivity(PlatformActivity pa) {
        try {
            getActivityDb().recordShow(pa);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because it builds a popup. Exceptions thrown inside become a single
     * false through onErrorReturnItem.
     */
    public static Observable<Boolean> showActivityPopup() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {

                // Invalid entries are removed before filtering, so database lookups are made only
                // for activities that are still valid.
                activityList = removeInactive(activityList);

                activityList = filterActivities(activityList);
                Logger.error("根据用户过滤活动列表 结果:" + (activityList == null ? "null" : activityList.toString()));

                if (activityList == null || activityList.size() <= 0) {
                    emitter.onNext(false);
                    return;
                }

                ActivityAdPopup activityAdPopup = new ActivityAdPopup(
                        ActivityTracker.getGameActivity());
                // True is emitted only from the dismiss listener, so a subscriber waits until the
                // user closes the popup.
                activityAdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Logger.warn("popupWinActivityAD----onDismiss");
                        emitter.onNext(true);
                    }
                });
                activityAdPopup.loadAds();
            }
        }).subscribeOn(Schedulers.mainThread())
                .onErrorReturnItem(false);
    }

    public static void downloadActivityList() {
        ApiService apiService = ApiService.getInstance();
        apiService.getStartActivity(new JsonCallback() {


            protected ActivityConfig parseActivityConfig(String rawData) throws JSONException {
                return ResponseParser.parseStartActivities(rawData);
            }

            protected void handleResult(ActivityConfig activityConfig) {
                activityList = activityConfig.getActivities();
            }

            @Override
            protected void handleError(ApiError error) {
                // Clearing the list makes a later showActivityPopup emit false instead of showing
                // stale activities.
                activityList = null;
                Logger.error("下载活动列表失败");
            }

            // The generic parse and handleResult overrides cast to and from ActivityConfig and
            // delegate to the typed helpers above.
            @Override
            protected void handleResult(Object result) {
                handleResult((ActivityConfig) result);
            }

            @Override
            protected Object parse(String rawData) throws JSONException {
                return parseActivityConfig(rawData);
            }
        });
    }
}
