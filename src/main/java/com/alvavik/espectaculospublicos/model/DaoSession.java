/*
 * Creates a greenDAO session over one database that owns a DAO each for Event, Place and User.
 * Each DAO is registered by entity class, so the session's generic methods route each entity to
 * its DAO. clear empties the three identity caches.
 */
package com.alvavik.espectaculospublicos.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventDaoConfig;
    private final DaoConfig placeDaoConfig;
    private final DaoConfig userDaoConfig;

    private final EventDao eventDao;
    private final PlaceDao placeDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned so this session's identity scope is its own; the map must hold all
        // three DAO classes or the clone call throws NullPointerException.
        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        placeDaoConfig = daoConfigMap.get(PlaceDao.class).clone();
        placeDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        eventDao = new EventDao(eventDaoConfig, this);
        placeDao = new PlaceDao(placeDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Event.class, eventDao);
        registerDao(Place.class, placeDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * After clearing, later loads build fresh entity objects from the database instead of
     * returning cached ones.
     */
    public void clear() {
        eventDaoConfig.clearIdentityScope();
        placeDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public PlaceDao getPlaceDao() {
        return placeDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
