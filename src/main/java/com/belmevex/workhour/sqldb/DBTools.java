/*
 * Defines three log tables, opens the database through DBMain, and offers raw SQL helpers on that
 * single connection. The constructor first fills tableNameDB, then fills the column lists and
 * CREATE strings, and only then opens the database. The column lists are reused later by
 * GetInsertHead to build INSERT prefixes. Every statement is built by joining strings, and nothing
 * is bound as a parameter.
 */
package com.belmevex.workhour.sqldb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DBTools {
    /**
     * Opened once in the constructor and shared by every query and write below.
     */
    SQLiteDatabase db ;
    DBMain dbMain;

    //	宣告
    ArrayList<String> tableNameDB = new ArrayList<String>();


    /**
     * Index order matches tableNameDB: 0 is GPS, 1 is Login, 2 is Error.
     */
    ArrayList<String> createTableDB = new ArrayList<String>();

    /**
     * Each entry is "name type". GetInsertHead keeps only the text before the first space.
     */
    ArrayList<String> tb_GPS_Log = new ArrayList<String>();
    ArrayList<String> tb_Login_Log = new ArrayList<String>();
    ArrayList<String> tb_Error_Log = new ArrayList<String>();

    String dBName = "mdsb.db";
    /**
     * Raising this makes the next open drop and recreate all three tables, losing their rows.
     */
    int Version = 2;   //偵測資料中是否有需要變更的

    /**
     * 資料庫的模型
     * @param context
     */
    public DBTools(Context context) {
        if (tableNameDB.size() > 0)
            return;
        // Must run before SetTableCreate, which reads tableNameDB entries 0 to 2.
        SetTableName();
        SetTableCreate();
        dbMain = new DBMain(dBName, tableNameDB, createTableDB, context, Version);
        // The first open runs DBMain.onCreate or onUpgrade. SetCmd and ClearDB also write through
        // this handle.
        db = dbMain.getReadableDatabase();

    }

    public SQLiteDatabase getdb() {
        return db;
    }

    /**
     * 查詢整個資料表
     * @param TbName
     */
    public Cursor GetList(String TbName) {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT * FROM " + TbName, null);
    }

    public Cursor GetList(String TbName, String WhereString) {
        // WhereString is pasted after WHERE as raw SQL, for example "Msg = 'x'".
        return db.rawQuery("SELECT * FROM " + TbName + " WHERE " + WhereString, null);
    }

    /**
     * 以需求時間以遞減的方式抓出結果的第一筆
     * @param tbName
     * @param columnName
     */
    public String GetMaxTime(int Type, String tbName ,  String columnName) {
        String ReturnString = "";
        // No table has a Type column, so Type does not filter. Rows are ordered by the date
        // part, then the time part, newest first. Values date() cannot parse become NULL and sort
        // last under desc.
        Cursor cursor = db.rawQuery("SELECT " + columnName + " FROM " + tbName + " order by date(" + columnName + ") desc,  time(" + columnName + ") desc  limit 0,1", null);
        // For an empty table the method returns "" and not null.
        if (cursor.getCount()  != 0) {
            cursor.moveToFirst();
            ReturnString = cursor.getString(0);
        }
        cursor.close();

        return ReturnString;
    }

    /**
     * 新增資料利用
     * @param tablename
     */
    public String GetInsertHead(String tablename) {
        // GetColumn gives null for a name it does not know, and then size() throws. For
        // tb_Login_Log the result is "INSERT INTO tb_Login_Log (Status,Msg,strDTime) values (",
        // and the caller appends the values and ")".
        ArrayList<String> columnList = GetColumn(tablename);
        String ColumnUseString = "";
        for (int i = 0; i < columnList.size(); i++) {
            ColumnUseString += (i == 0 ? "" : ",") + columnList.get(i).split(" ")[0];
        }

        return "INSERT INTO " + tablename + " (" + ColumnUseString + ") values (";

    }

    /**
     * 新增資料利用
     * @param TbName
     */
    ArrayList<String> GetColumn(String TbName) {

        // Names must match exactly, with the same case.
        if (TbName.equals("tb_Error_Log"))
            return tb_Error_Log;
        else if (TbName.equals("tb_GPS_Log"))
            return tb_GPS_Log;
        else if (TbName.equals("tb_Login_Log"))
            return tb_Login_Log;
        else
            return null;
    }

    /**
     * 工具 執行sql指令
     * 需要Insert.... Update....等等SQL語法
     * @param cmdList
     */
    public Boolean SetCmd(ArrayList<String> cmdList) {
        // Statements run one by one with no transaction, so on a failure the ones already run stay
        // applied, the rest are skipped, and false is returned.
        Boolean reb = false;
        try {
            for (int i = 0; i < cmdList.size(); i++)
                db.execSQL(cmdList.get(i));
            reb = true;
        } catch (Exception ex) {
            Log.d("eupSetCmd",ex.toString() );
        }
        return reb;
    }


    public Boolean SetCmd(String str) {
        Boolean reb = false;
        try {
            db.execSQL(str);
            reb = true;
        } catch (Exception ex) {
            Log.d("eupSetCmd",ex.toString() );
        }
        return reb;
    }


    /**
     * 刪除資料用
     * @param TbName
     */
    public void ClearDB(String TbName) {
        // Deletes every row. Unlike SetCmd, errors here are not caught.
        db.execSQL("DELETE FROM " + TbName);
    }

    public void ClearDB(String TbName, int Type) {
        db.execSQL("DELETE FROM " + TbName + " WHERE Type = " + Type);
    }

    /**
     * 創立資料表將字串匯入
     */
    private void SetTableCreate() {
        // Each Gettb_ method adds to its column list, so calling this a second time would double
        // the columns.
        createTableDB.add(Gettb_GPS_LogDBTable(tableNameDB.get(0)));
        createTableDB.add(Gettb_Login_LogDBTable(tableNameDB.get(1)));
        createTableDB.add(Gettb_Error_LogDBTable(tableNameDB.get(2)));


    }

    /**
     * 創立資料表名稱可知道該資料表名稱
     */
    private void SetTableName() {
        tableNameDB.add("tb_GPS_Log");
        tableNameDB.add("tb_Login_Log");
        tableNameDB.add("tb_Error_Log");


    }
      /**
     * 取的sqlite 建立資料表的指令
     */
    String GetStrCreate(String TableName, ArrayList<String> TbList) {
        // Example: "tb_Error_Log" with its three columns gives "CREATE TABLE tb_Error_Log(Title
        // nvarchar,Msg nvarchar,strDTime nvarchar)". There is no IF NOT EXISTS, so it relies on
        // DBMain running it only on creation.
        StringBuffer sb = new StringBuffer("CREATE TABLE " + TableName + "(");
        for (int i = 0; i < TbList.size(); i++)
            sb.append((i == 0 ? "" : ",") + TbList.get(i));
        sb.append(")");
        return sb.toString();
    }

    /*************************************** 這些設定需要輸入*****************************/ //創立資料表
    String Gettb_GPS_LogDBTable(String TableName) {
        // The nine columns listed here become both the CREATE column list and the INSERT column
        // order.
        tb_GPS_Log.add("imei nvarchar");
        tb_GPS_Log.add("CarUnicode nvarchar");
        tb_GPS_Log.add("strWarm nvarchar");
        tb_GPS_Log.add("Gps_X nvarchar");
        tb_GPS_Log.add("Gps_Y nvarchar");
        tb_GPS_Log.add("strSpeed nvarchar");
        tb_GPS_Log.add("strBearing nvarchar");
        tb_GPS_Log.add("Gps_datetime nvarchar");
        tb_GPS_Log.add("GPSstate nvarchar");
        return GetStrCreate(TableName, tb_GPS_Log);
    }

    String Gettb_Login_LogDBTable(String TableName) {
        tb_Login_Log.add("Status nvarchar");
        tb_Login_Log.add("Msg nvarchar");
        tb_Login_Log.add("strDTime nvarchar");

        return GetStrCreate(TableName, tb_Login_Log);
    }

    String Gettb_Error_LogDBTable(String TableName) {
        tb_Error_Log.add("Title nvarchar");
        tb_Error_Log.add("Msg nvarchar");
        tb_Error_Log.add("strDTime nvarchar");
        return GetStrCreate(TableName, tb_Error_Log);
    }




}
