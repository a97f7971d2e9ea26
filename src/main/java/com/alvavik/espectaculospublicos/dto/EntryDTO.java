/*
 * Carries one person's identity data, the moment of entry, and the ids of the event and place that
 * the entry belongs to. Setters fill it field by field. Only dni and birthDate can be read back
 * from code.
 */
package com.alvavik.espectaculospublicos.dto;

import java.util.Date;

/**
 * One entry of a document holder to an event, posted to "ingreso-eventos-count".
 */
public class EntryDTO {

    /**
     * Held as text, like InfoDNI's id.
     */
    private String dni;
    private String lastName;
    private String firstName;
    private Date birthDate;
    private String gender;
    /**
     * The moment the person entered, kept apart from birthDate.
     */
    private Date entryDate;
    /**
     * Boxed ids stay null until their setter is called, unlike Event's primitive placeId, which
     * defaults to 0.
     */
    private Long eventId;
    private Long placeId;

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }
}
