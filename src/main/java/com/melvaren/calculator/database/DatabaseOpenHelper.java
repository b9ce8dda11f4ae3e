/*
 * Opens the Calculations database at schema version 4 and hands table creation and upgrades to
 * CalculationDB.
 */
package com.melvaren.calculator.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "Calculations";

    public DatabaseOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CalculationDB.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CalculationDB.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Runs on each connection before onCreate or onUpgrade, so the cascading foreign keys of
        // sessions and match_bet take effect.
        db.setForeignKeyConstraintsEnabled(true);
    }
}
