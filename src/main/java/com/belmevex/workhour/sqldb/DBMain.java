/*
 * Builds the app's SQLite database from two lists that the caller supplies. The lists are kept by
 * reference. On first creation onCreate runs each CREATE statement in createTableDB. On a version
 * change onUpgrade drops every table named in tableNameDB and then calls onCreate, so all stored
 * rows are lost.
 */
package com.belmevex.workhour.sqldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * 這是創立 sqlite 的主程式
 *
 */
public class DBMain  extends SQLiteOpenHelper{
    private ArrayList<String> createTableDB;
    private ArrayList<String> tableNameDB;

    /**
     * 程式 init可以使用 以下屬性作為資料庫初使化設定
     * @param name ="資料庫名稱"
     * @param tableNameDB = "需要清除的表格名稱"
     * @param createTableDB = "需要安裝的表格內容"
     * @param context = "由主程式傳入"
     * @param version = "資料庫版本號"
     */
    public DBMain(String name , ArrayList<String> tableNameDB, ArrayList<String> createTableDB, Context context ,int version) {
        // A null factory makes cursors use the default class; the version passed here decides
        // whether opening the database runs onCreate or onUpgrade.
        super(context, name, null, version);
        this.tableNameDB = tableNameDB;
        this.createTableDB = createTableDB;

    }

    /**
     * 建立資料表格式
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // One try covers the whole loop, so the first failing statement stops the rest, and
            // its error is only logged; the tables after it are not created.
            for (int i = 0; i < createTableDB.size(); i++)
                db.execSQL(createTableDB.get(i));
        } catch (Exception ex) {
            Log.d("eupDBonCreate",ex.toString());
        }
    }

    /**
     * 清除資料表後重新建立
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This works only if tableNameDB names every table that createTableDB creates; IF EXISTS
        // lets the drop pass for a table that was never made.
        for(int i = 0; i< tableNameDB.size(); i++){
            db.execSQL("DROP TABLE IF EXISTS " +tableNameDB.get(i));
        }
        onCreate(db);
    }
}
