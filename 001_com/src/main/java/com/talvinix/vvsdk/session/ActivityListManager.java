/*
 * Keeps a static list of platform activity popups fetched from the server and decides, for the
 * signed-in account, which of them still need showing. downloadActivityList replaces the shared
 * list with the parsed config, or sets it to null when the request fails. showActivityPopup later
 * prunes that same list in place: first it drops invalid entries, then entries the local
 * show-record store marks as already shown, and it opens a popup only if something remains.
 * saveActivity writes a show record into the lazily opened store, and the store is closed once
 * filtering leaves nothing.
 */
package com.talvinix.vvsdk.session;

import android.support.annotation.NonNull;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.ActivityConfig;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.storage.ActivityAdRecordStore;
import com.talvinix.vvsdk.storage.RecordDatabaseHelper;
import com.talvinix.vvsdk.ui.popup.ActivityAdPopup;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.reactive.core.Emitter;
import com.tormevex.sdk.reactive.core.Observable;
import com.tormevex.sdk.reactive.core.OnSubscribe;
import com.tormevex.sdk.reactive.scheduler.impl.IoScheduler;

import java.util.Iterator;
import java.util.List;

/**
 * 开屏广告管理器
 *
 */

public class ActivityListManager {
    /**
     * Shared between the download callback and showActivityPopup. It is null until a download
     * succeeds and after a failed one, and it is pruned in place, so removed entries stay gone
     * until the next download.
     */
    private static List<ActivityConfig.PlatformActivity> activityList;
    /**
     * Opened on first use by getActivityDb and set back to null by closeDbHelper, so the next use
     * reopens it.
     */
    private static ActivityAdRecordStore activityDb;

    public static List<ActivityConfig.PlatformActivity> getActivityList() {
        return activityList;
    }

    private static ActivityAdRecordStore getActivityDb() {
        if (activityDb == null) {
            activityDb = new ActivityAdRecordStore(new RecordDatabaseHelper(ActivityTracker.getApplication(), null));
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
     * Removes entries in place through the iterator, with sort acting as the show rule. 0 drops
     * any activity that has a record. 1 drops it once the record's show count is above zero. 2
     * drops it only when the record's today-show value equals today's date in
     * DateUtils.DATE_FORMAT. Other sort values, and activities with no record, are kept; for
     * example, sort 2 with a record from yesterday stays.
     */
    private static List<ActivityConfig.PlatformActivity> filterActivities(List<ActivityConfig.PlatformActivity> activityList) {
        // With no account signed in, the list is returned unfiltered and the store is never
        // opened.
        if (!AccountManager.hasCurrentAccount()) {
            return activityList;
        }
        if (activityList != null) {
            Iterator<ActivityConfig.PlatformActivity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                ActivityConfig.PlatformActivity activity = iterator.next();
                ActivityAdRecordStore.ActivityRecord record = getActivityDb().queryRecord(activity);
                if (record != null) {
                    if (activity.getSort() == 1) {
                        if (record.getShowNumber() > 0) {
                            iterator.remove();
                        }
                    } else if (activity.getSort() == 0) {
                        iterator.remove();
                    } else if (activity.getSort() == 2) {
                        if (DateUtils.formatDate(DateUtils.DATE_FORMAT).equals(record.getTodayShow())) {
                            iterator.remove();
                        }

                    }
                }
            }
        }
        // A null or empty result closes the store, since nothing from this list will be shown.
        if (activityList == null || activityList.size() <= 0) {
            closeDbHelper();
        }
        return activityList;
    }

    /**
     * Drops entries whose isValid is false, mutating and returning the same list object.
     */
    private static List<ActivityConfig.PlatformActivity> removeInactive(@NonNull List<ActivityConfig.PlatformActivity> activityList) {
        if (activityList != null) {
            Iterator<ActivityConfig.PlatformActivity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isValid()) {
                    iterator.remove();
                }
            }
        }
        return activityList;
    }

    /**
     * 保存展示记录
     */
    public static void saveActivity(ActivityConfig.PlatformActivity platformActivity) {
        // Store failures are only printed, so a show that fails to record can be offered again
        // later.
        try {
            getActivityDb().recordShow(platformActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits true once the popup is dismissed, or false at once when nothing is left. Values are
     * observed on the IO scheduler, and false is the default if nothing is emitted.
     */
    public static Observable<Boolean> showActivityPopup() {
        return Observable.create(new OnSubscribe<Boolean>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                // Writes the filtered list back into the shared field, so later callers see only
                // the remaining activities.
                activityList = filterActivities(removeInactive(ActivityListManager.activityList));
                Logger.error("根据用户过滤活动列表 结果:" + (activityList == null ? "null" : activityList.toString()));
                if (activityList != null && activityList.size() > 0) {
                    ActivityAdPopup popup = new ActivityAdPopup(ActivityTracker.getGameActivity());
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Logger.warn("popupWinActivityAD----onDismiss");
                            emitter.onNext(true);
                        }
                    });
                    // Nothing is emitted on this branch until the dismiss listener fires, so
                    // subscribers wait for the user to close the popup.
                    popup.loadAds();
                } else {
                    emitter.onNext(false);
                }
            }
        }).observeOn(IoScheduler.get()).defaultIfEmpty(false);
    }

    /**
     * The result arrives asynchronously in activityList, so a showActivityPopup call made before
     * the callback runs sees the previous list or null.
     */
    public static void downloadActivityList() {

        ApiService.getInstance().getStartActivity(new JsonCallback() {
            @Override
            protected void onResult(Object data) {
                saveConfig((ActivityConfig) data);
            }

            @Override
            protected Object parseData(String data) {
                return parseConfig(data);
            }

            protected ActivityConfig parseConfig(String data) {
                return ResponseParser.parseStartActivities(data);
            }

            protected void saveConfig(ActivityConfig config) {
                // Replaces the whole list, discarding any pruning done on the previous one.
                activityList = config.getActivities();
            }

            @Override
            protected void handleError(ApiError error) {
                activityList = null;
                Logger.error("下载活动列表失败");
            }
        });

    }
}
