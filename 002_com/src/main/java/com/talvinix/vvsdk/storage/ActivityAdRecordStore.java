/*
 * Tracks how often each activity ad has been shown to the current user, using the SQLite table
 * ml_activity_ad_record through the injected SQLiteOpenHelper. recordShow writes the row with an
 * incremented count and today's date, and queryRecord reads that row back into an ActivityRecord.
 * Both use AccountManager's current user id, so a current account must exist.
 */
package com.talvinix.vvsdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvinix.vvsdk.model.ActivityConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.DebugLog;

public class ActivityAdRecordStore {
    private SQLiteOpenHelper dbHelper;

    public ActivityAdRecordStore(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Increments the show count of the activity for the current user and stamps today's date
    public void recordShow(ActivityConfig.PlatformActivity broadcastActivity) {
        SQLiteDatabase writableDatabase = dbHelper.getReadableDatabase();
        // The subquery reads the stored count before the replace and adds one; todayShow is
        // SQLite's date('now'), a UTC YYYY-MM-DD string. Parameters bind in order: activityId and
        // userId for the new row, then userId and activityId for the subquery.
        String sql1 = "replace into ml_activity_ad_record (activityId, userId, showNumber, todayShow) " +
                "values(?, ?, ((select showNumber from ml_activity_ad_record where userId=? and activityId=?) + 1),  date('now'));" ;

        writableDatabase.execSQL(sql1, new String[]{broadcastActivity.getActivityId(),
                AccountManager.getCurrentAccount().getUserId(), AccountManager.getCurrentAccount().getUserId(), broadcastActivity.getActivityId()});
    }


    public void close() {
        dbHelper.close();
    }

    /**
     * With no matching row, the record keeps its defaults: null fields and a count of 0. With
     * several rows, the last one read wins. Any exception prints the trace and returns null.
     */
    public ActivityRecord queryRecord(ActivityConfig.PlatformActivity broadcastActivity) {
        try {
            SQLiteDatabase readable = dbHelper.getReadableDatabase();
            String selectSql = "select * from ml_activity_ad_record where userId=? and activityId=?";
            Cursor rawQuery = readable.rawQuery(selectSql, new String[]{AccountManager.getCurrentAccount().getUserId(),
                    broadcastActivity.getActivityId()});
            ActivityRecord activityRecord = new ActivityRecord();
            while(rawQuery.moveToNext()) {
                activityRecord.setActivityId(rawQuery.getString(rawQuery.getColumnIndex("activityId")));
                activityRecord.setUserId(rawQuery.getString(rawQuery.getColumnIndex("userId")));
                activityRecord.setShowNumber(rawQuery.getInt(rawQuery.getColumnIndex("showNumber")));
                activityRecord.setTodayShow(rawQuery.getString(rawQuery.getColumnIndex("todayShow")));
            }
            rawQuery.close();
            DebugLog.e("ActivityRecord:" +activityRecord.toString());
            return activityRecord;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Holds one row of the table. As a non-static inner class, each instance is tied to an
     * ActivityAdRecordStore.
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
