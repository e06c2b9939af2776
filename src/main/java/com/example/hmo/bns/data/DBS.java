package com.example.hmo.bns.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite store; its static members use the instance made by getInstance. */
public class DBS extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static DBS instance;

    private DBS(Context context) {
        super(context, "bns.db", null, VERSION);
    }

    public static synchronized DBS getInstance(Context context) {
        if (instance == null) {
            instance = new DBS(context.getApplicationContext());
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
