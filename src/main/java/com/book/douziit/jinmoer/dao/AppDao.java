/*
 * Wraps the app table from AppDBOpenHelper in insert, delete, update and query calls. Each call
 * opens the database, runs one statement and closes it again, so no connection is held between
 * calls. Delete and update find rows by the stringStepNum text column rather than _id, and find
 * looks rows up by the data (date) column. findAll turns every row into a StepBean.
 */
package com.book.douziit.jinmoer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppDao {
    private AppDBOpenHelper helper;
    public AppDao(Context context) {
        helper = new AppDBOpenHelper(context);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. The int
     * arguments go into the varchar columns phoneNum and stepNum.
     */
    public long add(String uid, String data, int phoneNum, int stepNum, String stringStepNum){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("data", data);
        values.put("phoneNum", phoneNum);
        values.put("stepNum", stepNum);
        values.put("stringStepNum", stringStepNum);
        long result = db.insert("app", null, values);
        db.close();
        return result;
    }

    public void delete(String stringStepNum) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose stringStepNum equals the argument, so rows sharing that text
        // value are all deleted together.
        db.delete("app", "stringStepNum=?", new  String[]{ stringStepNum });
        db.close();
    }

    public int update(String uid, String data, int phoneNum, int stepNum, String stringStepNum) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("data", data);
        values.put("phoneNum", phoneNum);
        values.put("stepNum", stepNum);
        values.put("stringStepNum", stringStepNum);
        // Overwrites all five columns of each row matching stringStepNum and returns how many rows
        // changed. A result of 0 means nothing matched, and no row is inserted in that case.
        int result = db.update("app", values, "stringStepNum=?", new String[]{ stringStepNum });
        db.close();
        return result;
    }

    public String find(String data){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("app", new  String[] {"stringStepNum"}, "data=?",  new  String[] { data }, null , null , null );
        String stringStepNum = null;
        // Only the first matching row is read, so other rows with the same date are ignored. The
        // method returns null when no row matches.
        if (cursor.moveToNext()){
            stringStepNum = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return stringStepNum;
    }

    public List<StepBean> findAll(){
        List<StepBean> steps = new ArrayList<StepBean>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("app", new  String[] {"uid","data","phoneNum","stepNum","stringStepNum"}, null,  null, null , null , null );
        while (cursor.moveToNext()){
            String uid = cursor.getString(0);
            String data = cursor.getString(1);
            int phoneNum = cursor.getInt(2);
            int stepNum = cursor.getInt(3);
            String stringStepNum = cursor.getString(4);
            StepBean step = new StepBean();
            step.uid = uid;
            step.data = data;
            step.phoneNum = phoneNum;
            step.stepNum = stepNum;
            step.stringStepNum = stringStepNum;
            steps.add(step);
        }
        cursor.close();
        db.close();
        return steps;
    }
}
