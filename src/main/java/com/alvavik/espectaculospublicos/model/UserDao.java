/*
 * Maps User objects to table USER, with three nullable columns: id, username and the authorities
 * text. bindValues and readEntity follow the order of Properties, 1-based for statements and
 * offset-based for cursors. Both route the authorities list through one shared
 * AuthoritiesConverter. A null list is stored as NULL and read back as null, not as an empty list.
 * Like PlaceDao, it keeps no session, because User has no relations.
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

import java.util.List;

/**
 * DAO for table "USER". The authorities go through User.AuthoritiesConverter.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        /**
         * Declared as String because the column holds the joined text, not the list.
         */
        public final static Property Authorities = new Property(2, String.class, "authorities", false, "AUTHORITIES");
    }

    /**
     * One converter instance serves both bindValues and readEntity.
     */
    private final User.AuthoritiesConverter authoritiesConverter = new User.AuthoritiesConverter();

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // If ifNotExists is false, creation fails when USER already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"AUTHORITIES\" TEXT);"); // 2: authorities
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing keeps a null field from reusing the previous entity's binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id as NULL, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        List<String> authorities = entity.getAuthorities();
        if (authorities != null) {
            // Example: ["A","B"] is bound as the text "A,B".
            stmt.bindString(3, authoritiesConverter.convertToDatabaseValue(authorities));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null when _id is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // A NULL column bypasses the converter and yields a null list.
        entity.setAuthorities(cursor.isNull(offset + 2) ? null : authoritiesConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the row id that SQLite assigned on the new User.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // False until the User has an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
