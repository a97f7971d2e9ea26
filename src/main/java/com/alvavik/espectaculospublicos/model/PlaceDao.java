/*
 * Maps Place objects to rows of table PLACE for greenDAO, using four nullable columns. bindValues
 * writes fields by 1-based statement index, and readEntity reads them at the cursor offset plus
 * the property ordinal, in the same order as Properties. A null field is left unbound, stored as
 * NULL, and read back as null. Unlike EventDao, it keeps no session, because Place has no
 * relations to resolve.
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

/**
 * DAO for table "PLACE".
 */
public class PlaceDao extends AbstractDao<Place, Long> {

    public static final String TABLENAME = "PLACE";

    /**
     * Properties of entity Place.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property MunicipalityId = new Property(3, Long.class, "municipalityId", false, "MUNICIPALITY_ID");
    }

    public PlaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // If ifNotExists is false, creation fails when PLACE already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLACE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ADDRESS\" TEXT," + // 2: address
                "\"MUNICIPALITY_ID\" INTEGER);"); // 3: municipalityId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Place entity) {
        // Clearing prevents a null field from inheriting the previous entity's value on a reused
        // statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id as NULL, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
        Long municipalityId = entity.getMunicipalityId();
        if (municipalityId != null) {
            // A null municipality id stays NULL, not 0.
            stmt.bindLong(4, municipalityId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Place entity) {
        // Delegates to the wrapper-based overload so that the binding logic exists once.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null when _id is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Place readEntity(Cursor cursor, int offset) {
        Place entity = new Place();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Place entity, int offset) {
        // offset points at the _id column, and each later field is read at offset + ordinal.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // NULL is read back as null, not as 0.
        entity.setMunicipalityId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Place entity, long rowId) {
        // Gives a newly inserted Place the id that SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Place entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Place entity) {
        // False until the Place has been inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
