/*
 * Maps Event objects to rows of table EVENT for greenDAO. createTable defines eleven columns.
 * bindValues writes an entity into a statement by 1-based index, and readEntity reads a cursor row
 * by offset, both in the order of Properties. Nullable object fields are left unbound when null,
 * while the five primitive fields go to NOT NULL columns and are always bound. attachEntity gives
 * each Event this DAO's session so that Event.getPlace can query PlaceDao.
 */
package com.alvavik.espectaculospublicos.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "EVENT". Dates are stored as epoch milliseconds, booleans as 0 or 1.
 */
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property must match its column's position in createTable and its
         * offset in readEntity. Moving one without the others shifts every field after it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * Dates are declared as Date here but stored in INTEGER columns as epoch milliseconds.
         */
        public final static Property StartDate = new Property(3, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(4, Date.class, "endDate", false, "END_DATE");
        public final static Property AgeRange = new Property(5, String.class, "ageRange", false, "AGE_RANGE");
        public final static Property Capacitance = new Property(6, int.class, "capacitance", false, "CAPACITANCE");
        public final static Property Entries = new Property(7, int.class, "entries", false, "ENTRIES");
        public final static Property PlaceId = new Property(8, long.class, "placeId", false, "PLACE_ID");
        public final static Property TypeId = new Property(9, int.class, "typeId", false, "TYPE_ID");
        /**
         * Stored as an INTEGER, 1 for true and 0 for false.
         */
        public final static Property Scheduled = new Property(10, boolean.class, "scheduled", false, "SCHEDULED");
    }

    /**
     * Kept only to hand to entities in attachEntity.
     */
    private DaoSession daoSession;

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // If ifNotExists is true, the statement becomes "CREATE TABLE IF NOT EXISTS". If false, it
        // fails when EVENT already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"START_DATE\" INTEGER," + // 3: startDate
                "\"END_DATE\" INTEGER," + // 4: endDate
                "\"AGE_RANGE\" TEXT," + // 5: ageRange
                "\"CAPACITANCE\" INTEGER NOT NULL ," + // 6: capacitance
                "\"ENTRIES\" INTEGER NOT NULL ," + // 7: entries
                "\"PLACE_ID\" INTEGER NOT NULL ," + // 8: placeId
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 9: typeId
                "\"SCHEDULED\" INTEGER NOT NULL );"); // 10: scheduled
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Statements are reused between entities. Without clearing them, a null field would keep
        // the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL. Because _id is an INTEGER PRIMARY KEY, SQLite then assigns
        // the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Example: a Date one second after the epoch is bound as 1000.
            stmt.bindLong(4, startDate.getTime());
        }
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(5, endDate.getTime());
        }
        String ageRange = entity.getAgeRange();
        if (ageRange != null) {
            stmt.bindString(6, ageRange);
        }
        // Primitives have no null case, so they are bound unconditionally.
        stmt.bindLong(7, entity.getCapacitance());
        stmt.bindLong(8, entity.getEntries());
        stmt.bindLong(9, entity.getPlaceId());
        stmt.bindLong(10, entity.getTypeId());
        stmt.bindLong(11, entity.getScheduled() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        // Wraps the Android statement so that both overloads share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Event entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, so each loaded or inserted Event can
        // resolve its place.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, without reading the rest of the row.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        Event entity = new Event();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // offset is the cursor column of _id, and property n is read at offset + n. This lets rows
        // be read where the Event columns do not start at column 0.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Reverses bindValues: for example, 1000 becomes a Date one second after the epoch.
        entity.setStartDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setEndDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setAgeRange(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCapacitance(cursor.getInt(offset + 6));
        entity.setEntries(cursor.getInt(offset + 7));
        entity.setPlaceId(cursor.getLong(offset + 8));
        entity.setTypeId(cursor.getInt(offset + 9));
        // Any nonzero value reads as true, not only 1.
        entity.setScheduled(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Event entity, long rowId) {
        // Writes the SQLite row id back into the entity so that it has a key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Event entity) {
        // False for an Event that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
