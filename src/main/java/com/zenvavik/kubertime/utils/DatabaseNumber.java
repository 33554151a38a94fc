package com.zenvavik.kubertime.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvavik.kubertime.model.ReferredUsersModel;
import com.zenvavik.kubertime.model.WorksetuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local SQLite store with three tables: number, worksetu and referred_users. Each public method
 * opens the database and closes it again before returning, so no connection is held between calls.
 */
public class DatabaseNumber extends SQLiteOpenHelper {
    String CREATE_NUMBER_TABLE =  "CREATE TABLE number(id INTEGER PRIMARY KEY,nid TEXT,number TEXT)";
    String CREATE_WORKSETU_TABLE =  "CREATE TABLE worksetu(id TEXT,date TEXT,name TEXT,number TEXT,isdelete TEXT)";
    String CREATE_REFERRED_USERS_TABLE =  "CREATE TABLE referred_users(id TEXT,name TEXT)";

    public DatabaseNumber(Context context) {
        // Version 2 of "kuber_time". Raising this number runs onUpgrade, which discards all stored
        // rows.
        super(context, "kuber_time",null,2);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_NUMBER_TABLE);
        db.execSQL(CREATE_WORKSETU_TABLE);
        db.execSQL(CREATE_REFERRED_USERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every table and recreates it empty, so local data does not survive a
        // version change. The tables are refilled only by later inserts.
        db.execSQL("DROP TABLE IF EXISTS number");
        db.execSQL("DROP TABLE IF EXISTS worksetu");
        db.execSQL("DROP TABLE IF EXISTS referred_users");
        onCreate(db);
    }

    // check table is empty or not
    public boolean isEmptyTable(){
        // Stays true when the number table has no rows. The query asks for at most one row,
        // because any row at all is enough to show the table is not empty.
        boolean isEmpty = true;

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "id"
        };

        Cursor cursor = db.query(
                "number",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,
                "1"
        );

        if (cursor.getCount()>0) {
            isEmpty = false;
        }
        cursor.close();
        db.close();
        return isEmpty;
    }


    // insert table number
    public void insertNumbers(JSONArray arr) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The nid and number columns are copied from each element. A JSONException on any
            // element stops the loop, but elements already inserted remain stored. There is no
            // transaction, so each insert commits on its own.
            for (int i = 0; i < arr.length(); i++) {

                JSONObject data = arr.getJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("nid", data.getString("id"));
                values.put("number", data.getString("number"));

                // Reopens the handle if it was closed between iterations, so the remaining inserts
                // still have somewhere to go.
                if (!db.isOpen()){
                    db = this.getWritableDatabase();
                }
                // No uniqueness is enforced on nid or number, so calling this twice with the same
                // array stores duplicate rows.
                db.insert("number", null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
    }


    // check whether a number is stored

    public boolean isNumberAvailable(String number) {
        boolean isAvailable = false;

        // Returns true when at least one row matches the given number exactly, compared as text.
        // The match goes through a bound argument rather than string concatenation.
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "id"
        };

        // Filter results WHERE "number" = number
        String selection = "number =?";
        String[] selectionArgs = { number };

        Cursor cursor = db.query(
                "number",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,
                "1"
        );

        if (cursor.getCount()>0) {
            isAvailable = true;
        }
        cursor.close();
        db.close();
        return isAvailable;
    }

    // delete worksetu
    public void deleteWorksetu() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing null as the where clause removes every row in worksetu.
        db.delete("worksetu",null,null);
        db.close();
    }

    // insert worksetu
    public void insertWorksetu(String id,String date,String name,String number) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("date", date);
        values.put("name", name);
        values.put("number", number);
        // New rows always start with isdelete "0". Only updateWorksetu sets it to "1".
        values.put("isdelete", "0");

        db.insert("worksetu", null, values);
        db.close();

    }

    // get worksetu
    public ArrayList getWorksetu() {
        ArrayList<WorksetuModel> worksetuList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "id",
                "name",
                "number"
        };

        // No where clause is used, so rows with isdelete "1" are returned too. Row order is not
        // specified because there is no ORDER BY.
        Cursor cursor = db.query(
                "worksetu",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null
        );


        while(cursor.moveToNext()) {
            String id = cursor.getString(
                    cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(
                    cursor.getColumnIndexOrThrow("name"));
            String number = cursor.getString(
                    cursor.getColumnIndexOrThrow("number"));
            worksetuList.add(new WorksetuModel(id,name,number));
        }
        cursor.close();
        db.close();
        return worksetuList;
    }

    // get worksetu date
    public String getWorksetuDate() {
        // Returns "" when worksetu is empty. Otherwise it returns the date of whichever row the
        // query yields first; with no ORDER BY that is not necessarily the newest row.
        String worksetu_date = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "date"
        };

        Cursor cursor = db.query(
                "worksetu",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,
                "1"
        );


        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            worksetu_date = cursor.getString(
                    cursor.getColumnIndexOrThrow("date"));
        }
        cursor.close();
        db.close();
        return worksetu_date;
    }

    // get delete
    public String getWorksetuDelete(String id) {
        // Returns "" when no row has this id, so an empty result means absent rather than "0". The
        // id column is not unique, so only the first match is read.
        String worksetu_delete = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "isdelete"
        };
        String selection = "id =?";
        String[] selectionArgs = { id };

        Cursor cursor = db.query(
                "worksetu",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,
                "1"
        );


        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            worksetu_delete = cursor.getString(
                    cursor.getColumnIndexOrThrow("isdelete"));
        }
        cursor.close();
        db.close();
        return worksetu_delete;
    }

    // update worksetu
    public void updateWorksetu(String id){
        SQLiteDatabase db = this.getWritableDatabase();

        String selection =  "id =?";
        String[] whereArgs = {id};

        ContentValues cv = new ContentValues();
        // Every row sharing this id is flagged, because id is not a key in worksetu.
        cv.put("isdelete","1");

        db.update("worksetu", cv , selection, whereArgs);

        db.close();

    }

    // get referred_users
    public ArrayList getReferredUsers() {
        ArrayList<ReferredUsersModel> referredUsersList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "id",
                "name"
        };

        Cursor cursor = db.query(
                "referred_users",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null
        );


        // Reads every referred_users row into a model holding id and name. An empty table gives an
        // empty list.
        while(cursor.moveToNext()) {
            String id = cursor.getString(
                    cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(
                    cursor.getColumnIndexOrThrow("name"));
            referredUsersList.add(new ReferredUsersModel(id,name));
        }
        cursor.close();
        db.close();
        return referredUsersList;
    }

}
