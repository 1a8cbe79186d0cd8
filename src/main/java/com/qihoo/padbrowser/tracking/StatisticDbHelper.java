/*
 * Opens statistic.db at schema version 2 and creates the subscriptions table of action names,
 * counts and dates.
 */
package com.qihoo.padbrowser.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.padbrowser.dialogs.Logger;

class StatisticDbHelper extends SQLiteOpenHelper {
    final UXDataProvider provider;

    public StatisticDbHelper(UXDataProvider provider, Context context) {
        // An existing file at version 1 triggers onUpgrade the first time the database is opened.
        super(context, "statistic.db", null, 2);
    	this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      db.execSQL("CREATE TABLE IF NOT EXISTS subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
        "actionname TEXT," + 
        "performedtimes INTEGER," + 
        "date INTEGER);");
      Logger.logDebug(UXDataProvider.TAG, "CREATE TABLE subscriptions");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      // Switches on the current schema version, so every upgrade recreates the table
      switch (2)
      {
      case 2:
        // Every stored record is discarded before onCreate recreates the empty table.
        db.execSQL("DROP TABLE subscriptions");
        Logger.logDebug(UXDataProvider.TAG, "DROP TABLE subscriptions");
        onCreate(db);
        break;
      default:
        break;
      }
    }
}
