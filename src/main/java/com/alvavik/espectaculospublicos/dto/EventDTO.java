/*
 * Holds the fields of a new event request: its start and end, age range, place and municipality.
 * Values can only be set from code, not read back. The boxed ids stay null until set.
 */
package com.alvavik.espectaculospublicos.dto;

import java.util.Date;

/**
 * A regular event to create, posted to "eventos".
 */
public class EventDTO {

    private Date startDate;
    private Date endDate;
    private String ageRange;
    private Long placeId;
    private Long municipalityId;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setMunicipalityId(Long municipalityId) {
        this.municipalityId = municipalityId;
    }
}
