/*
 * Creates the SQLite file lancoAdmin.db at schema version 1 with one app table of step records
 * (uid, date, sensor baseline, real step count, baseline as text); AppDao reads and writes it.
 */
package com.book.douziit.jinmoer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDBOpenHelper extends SQLiteOpenHelper{
    public AppDBOpenHelper(Context context) {
        super(context, "lancoAdmin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table app (_id integer primary key autoincrement,uid varchar(20),data varchar(20),phoneNum varchar(100),stepNum varchar(100),stringStepNum varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
