/*
 * Builds the local SQLite schema. The single BeiWang memo table is made when the database is first
 * created, and onUpgrade does nothing, so raising the version leaves the table as it is.
 */
package com.garvenix.rili.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHandler extends SQLiteOpenHelper {
    public DbHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //备忘表：文字备忘的neirong是文字，语音备忘的neirong是录音文件的路径
        db.execSQL("create table BeiWang(id integer primary key autoincrement,isWenBen text,isYuYin text,"
                + "isInCloud text,neirong text,luyinshichang float default 0,shijian text,tixingshijian text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
