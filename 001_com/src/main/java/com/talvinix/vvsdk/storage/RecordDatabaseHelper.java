/*
 * Opens the SDK's SQLite database at schema version 2 and creates the antiAddiction table and the
 * ml_activity_ad_record table used by ActivityAdRecordStore.
 */
package com.talvinix.vvsdk.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {

    public RecordDatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, "com.shengqi.sdk.db", null, 2, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per UTC date and user; lastRecordDatetime defaults to the current time in epoch
        // milliseconds (seconds times 1000).
        db.execSQL("create table  if not exists antiAddiction(" +
                "antiDate text  not null default (date('now')),userId text not null ," +
                "playTime integer default 0," +
                "isAlready3HToast integer default 0," +
                "isAlready5HToast integer default 0," +
                "lastRecordDatetime integer default  (strftime('%s','now') * 1000)," +
                "primary key(antiDate,userId));");

        // Same definition as in onUpgrade; "if not exists" keeps a repeated creation harmless.
        db.execSQL("create table if not exists ml_activity_ad_record(\n" +
                "activityId text  not null,userId text not null ,showNumber integer default 0,todayShow text,primary key(activityId,userId));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 creates the activity record table; case 2 falls through to the
        // same statement, and antiAddiction is not created here.
        switch (oldVersion) {
            case 1:
            case 2:
                db.execSQL("create table if not exists ml_activity_ad_record(\n" +
                        "activityId text  not null,userId text not null ,showNumber integer default 0,todayShow text,primary key(activityId,userId));");
            default:
                break;
        }
    }
}
