/*
 * Holds one event's schedule, capacity, entry count, type and scheduled flag, and EventDao stores
 * it in table EVENT. The place is not stored as an object. placeId is the column, and getPlace
 * loads the matching Place through the DaoSession that EventDao.attachEntity hands over. It caches
 * the result until placeId changes. Both the session and the resolved key are transient, so a
 * deserialized Event has to be attached again before getPlace can resolve its place.
 */
package com.alvavik.espectaculospublicos.model;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

import java.io.Serializable;
import java.util.Date;

/**
 * An event at a place. It travels between screens as the "event" extra, so it is Serializable;
 * the DAO session that resolves its place is transient.
 */
@Entity
public class Event implements Serializable {

    /**
     * Fixed so that a serialized Event stays readable across builds as long as its fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private String name;
    private String description;
    private Date startDate;
    private Date endDate;
    private String ageRange;
    private int capacitance;
    private int entries;
    /**
     * Primitive, so it is 0 when never set. It maps to the NOT NULL PLACE_ID column.
     */
    private long placeId;
    private int typeId;
    private boolean scheduled;

    /**
     * Cache for getPlace only. EventDao writes no column for it.
     */
    @ToOne(joinProperty = "placeId")
    private Place place;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * The placeId that place was last loaded for. Null means it has never been resolved, which is
     * also the state after deserialization.
     */
    private transient Long place__resolvedKey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public int getCapacitance() {
        return capacitance;
    }

    public void setCapacitance(int capacitance) {
        this.capacitance = capacitance;
    }

    public int getEntries() {
        return entries;
    }

    public void setEntries(int entries) {
        this.entries = entries;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean getScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * To-one relationship, resolved on first access and again whenever placeId changes.
     */
    public Place getPlace() {
        // Example: if place was resolved for key 1 and placeId is now 2, the keys differ and the
        // place is loaded again.
        long __key = this.placeId;
        if (place__resolvedKey == null || !place__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // If no PLACE row has this id, load yields null. That null is cached with the key, so
            // the lookup is not repeated until placeId changes.
            Place placeNew = daoSession.getPlaceDao().load(__key);
            // Both fields are updated under one lock so that another thread never sees a new place
            // paired with an old key.
            synchronized (this) {
                place = placeNew;
                place__resolvedKey = __key;
            }
        }
        return place;
    }

    /** Called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by EventDao.attachEntity. Until then, getPlace throws DaoException.
        this.daoSession = daoSession;
    }
}
