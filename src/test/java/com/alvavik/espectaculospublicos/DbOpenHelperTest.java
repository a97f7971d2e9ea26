/*
 * Builds an old database by hand, with one EVENT table and row set to version 1, and then lets the
 * app open it through its DAO session. It checks that a new event keeps its capacitance and place
 * id when read back, and that the hand-inserted row is still there.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.alvavik.espectaculospublicos.model.Event;

import org.junit.Test;

public class DbOpenHelperTest extends Harness {

    @Test
    public void upgradesASchemaOneDatabase() {
        // Deleting the file first means the app opens only the hand-made schema below, with
        // nothing left from an earlier run.
        app.deleteDatabase("EspectaculosPublicos.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("EspectaculosPublicos.db"), null);
        db.execSQL("CREATE TABLE \"EVENT\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT, \"DESCRIPTION\" TEXT, "
                + "\"START_DATE\" INTEGER, \"END_DATE\" INTEGER, \"AGE_RANGE\" TEXT, \"ENTRIES\" INTEGER NOT NULL, "
                + "\"TYPE_ID\" INTEGER NOT NULL, \"SCHEDULED\" INTEGER NOT NULL)");
        db.execSQL("INSERT INTO EVENT (_id, ENTRIES, TYPE_ID, SCHEDULED) VALUES (1, 0, 2, 1)");
        // The app's helper reads this version number when it next opens the file, so the file
        // counts as the older schema.
        db.setVersion(1);
        db.close();

        app.createDaoSession();
        Event event = new Event();
        event.setCapacitance(300);
        event.setPlaceId(2);
        long id = app.getDaoSession().insert(event);
        // Clearing the session's cache makes the load below read the row back from the database
        // instead of returning the same object.
        app.getDaoSession().clear();
        Event stored = app.getDaoSession().getEventDao().load(id);
        assertEquals(300, stored.getCapacitance());
        assertEquals(2, stored.getPlaceId());
        // Two rows: the one inserted by SQL above and the new event, so the existing data outlived
        // the upgrade.
        assertEquals(2, app.getDaoSession().getEventDao().count());
    }
}
