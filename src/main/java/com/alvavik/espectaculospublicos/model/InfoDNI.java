/*
 * Holds an identity-card holder's number, last name, first name, birth date and gender as plain
 * mutable fields with getters and setters. It does no validation and no persistence, so any field
 * stays null until set.
 */
package com.alvavik.espectaculospublicos.model;

import java.util.Date;

/**
 * The holder's data read from an identity card's PDF417 code by QRDniParser.
 */
public class InfoDNI {

    /**
     * Kept as a String, not a number.
     */
    private String id;
    private String lastName;
    private String firstName;
    private Date birthDate;
    private String gender;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
