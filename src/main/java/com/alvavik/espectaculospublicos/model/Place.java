/*
 * Describes a venue by name, address and municipality id. PlaceDao stores it in table PLACE, and
 * Event.getPlace loads it by placeId. It keeps no link back to its events.
 */
package com.alvavik.espectaculospublicos.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * A venue. Serializable because an Event that has resolved its place carries it in the "event"
 * extra.
 */
@Entity
public class Place implements Serializable {

    /**
     * Fixed so that serialized places stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private String name;
    private String address;
    /**
     * Boxed, so it can be null, matching the nullable MUNICIPALITY_ID column.
     */
    private Long municipalityId;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getMunicipalityId() {
        return municipalityId;
    }

    public void setMunicipalityId(Long municipalityId) {
        this.municipalityId = municipalityId;
    }
}
