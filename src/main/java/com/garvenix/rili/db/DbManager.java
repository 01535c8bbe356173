/*
 * Static helper around one SQLite connection to "wjtrili.db", version 1, opened through DbHandler.
 * Calls must run in the order getInstance(context), open, then zhixing, piliangZhixing or chaxun,
 * then close. close nulls both the connection and the handler, so the next open needs a new
 * getInstance first. The single instance carries no state of its own; everything is held in the
 * static fields.
 */
package com.garvenix.rili.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbManager {
    final static private DbManager dbManager = new DbManager();
    static SQLiteDatabase sqliteConn = null;
    static DbHandler dh = null;
    private DbManager(){

    }
    /**
     * Every call replaces dh with a new handler, even while a connection from an earlier handler
     * is still open.
     */
    public static DbManager getInstance(Context context) {
        dh = new DbHandler(context,"wjtrili.db",null,1);
        return dbManager;
    }
    public static void open() {
        // Reuses an existing connection, so repeated opens without a close do not reopen it.
        if(sqliteConn==null) {
            sqliteConn = dh.getWritableDatabase();
        }
    }
    public static void close() {
        if (sqliteConn!=null) {
            sqliteConn.close();
            sqliteConn = null;
        }
        if (dh!=null) {
            dh.close();
            dh = null;
        }
    }
    public static void zhixing(String sql) {
        sqliteConn.execSQL(sql);
    }
    public static void zhixing(String sql, Object[] args) {
        sqliteConn.execSQL(sql, args);
    }
    /**
     * Runs every statement in one transaction. If any statement throws, setTransactionSuccessful
     * is skipped and endTransaction rolls all of them back before the exception reaches the
     * caller.
     */
    public static void piliangZhixing(ArrayList<String> al) {
        sqliteConn.beginTransaction();
        try {
            for (String sql : al) {
                sqliteConn.execSQL(sql);
            }
            sqliteConn.setTransactionSuccessful();
        } catch (Exception e) {
            //回滚后把错误交给调用者
            throw e;
        } finally {
            sqliteConn.endTransaction();
        }
    }
    /**
     * Returns one list of strings per row, with the values ordered as in chaxunziduan. An empty
     * result gives an empty list. Each name must be a column of the query's result, since its
     * index is looked up by name.
     */
    public static ArrayList<ArrayList<String>> chaxun(String sql,ArrayList<String> chaxunziduan) {
        ArrayList<ArrayList<String>> resultErweiResult = new ArrayList<ArrayList<String>>();
        Cursor c = sqliteConn.rawQuery(sql, null);
        String thisColumn="";
        while(c.moveToNext()){
            ArrayList<String> danhangResult= new ArrayList<String>();
            for (int j=0;j<chaxunziduan.size();j++){
                thisColumn = chaxunziduan.get(j);
                danhangResult.add(c.getString(c.getColumnIndex(thisColumn)));
            }
            resultErweiResult.add(danhangResult);//二维列表
        }
        c.close();
        return resultErweiResult;
    }
}
