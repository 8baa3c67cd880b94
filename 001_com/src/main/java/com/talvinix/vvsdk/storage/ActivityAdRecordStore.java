/*
 * Counts how often each platform activity has been shown to the current user, in the
 * ml_activity_ad_record table that RecordDatabaseHelper creates, and reads that count back.
 * recordShow increments the count and stamps the date in one statement, and queryRecord loads the
 * row into an ActivityRecord. Both methods take the userId from the current account at call time.
 */
package com.talvinix.vvsdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvinix.vvsdk.model.ActivityConfig.PlatformActivity;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.DebugLog;

public class ActivityAdRecordStore {

    /**
     * Supplied by the caller; close() closes it, so the store cannot be used afterwards.
     */
    private SQLiteOpenHelper dbHelper;

    public ActivityAdRecordStore(SQLiteOpenHelper adRecordStore) {
        this.dbHelper = adRecordStore;
    }

    public void recordShow(PlatformActivity platActivity) {

        SQLiteDatabase writableDatabase = dbHelper.getReadableDatabase();
        // "replace into" replaces the row with the same (activityId, userId) key; the subquery
        // reads the old showNumber first, so the counts go 0 to 1 to 2. todayShow is set to
        // today's UTC date as YYYY-MM-DD on every show.
        String sql = "replace into ml_activity_ad_record (activityId, userId, showNumber, todayShow) values(?, ?, (ifnull((select showNumber from ml_activity_ad_record where userId=? and activityId=?), 0) + 1),  date('now'));";
        // Order follows the placeholders: activityId and userId for the new row, then userId and
        // activityId for the subquery.
        String[] params = {platActivity.getId(), AccountManager.getCurrentAccount().getUserId(), AccountManager.getCurrentAccount().getUserId(), platActivity.getId()};
        writableDatabase.execSQL(sql, params);
    }


    public void close() {
        dbHelper.close();
    }

    /**
     * The primary key allows at most one row, so the loop fills the record once. With no row the
     * result has null ids and showNumber 0, and any error returns null instead.
     */
    public ActivityRecord queryRecord(PlatformActivity platformActivity) {
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery("select * from ml_activity_ad_record where userId=? and activityId=?",
                            new String[]{AccountManager.getCurrentAccount().getUserId(), platformActivity.getId()});
            ActivityRecord activityRecord = new ActivityRecord();
            while (cursor.moveToNext()) {
                String activityId = cursor.getString(cursor.getColumnIndex("activityId"));
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                int showNumber = cursor.getInt(cursor.getColumnIndex("showNumber"));
                String todayShow = cursor.getString(cursor.getColumnIndex("todayShow"));
                activityRecord.setActivityId(activityId);
                activityRecord.setUserId(userId);
                activityRecord.setShowNumber(showNumber);
                activityRecord.setTodayShow(todayShow);
            }
            cursor.close();
            DebugLog.logError("ActivityRecord:" + activityRecord.toString());
            return activityRecord;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain holder for one row; it is an inner class, so instances are created through the store.
     */
    public class ActivityRecord {
        private String userId;
        private String activityId;
        private int showNumber;
        private String todayShow;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public void setShowNumber(int showNumber) {
            this.showNumber = showNumber;
        }

        public String getTodayShow() {
            return todayShow;
        }

        public void setTodayShow(String todayShow) {
            this.todayShow = todayShow;
        }

        @Override
        public String toString() {
            return "ActivityRecord{" +
                    "userId='" + userId + '\'' +
                    ", activityId='" + activityId + '\'' +
                    ", showNumber=" + showNumber +
                    ", todayShow='" + todayShow + '\'' +
                    '}';
        }
    }
}
