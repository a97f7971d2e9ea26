/*
 * Extends the greenDAO open helper so that upgrading from any schema version below 2 adds two
 * integer columns to the EVENT table.
 */
package com.alvavik.espectaculospublicos.persistence;

import android.content.Context;

import com.alvavik.espectaculospublicos.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // This runs after the base upgrade. Because the columns are NOT NULL, they need a DEFAULT,
        // so existing rows read 0; an upgrade from 1 to 3 takes this branch once.
        if(oldVersion < 2) {
            db.execSQL("ALTER TABLE EVENT ADD COLUMN 'CAPACITANCE' INTEGER NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE EVENT ADD COLUMN 'PLACE_ID' INTEGER NOT NULL DEFAULT 0;");
        }
    }
}
