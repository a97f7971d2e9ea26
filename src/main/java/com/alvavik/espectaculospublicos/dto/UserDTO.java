/*
 * Holds a username and password for the authentication request. Only the password can be read back
 * from code.
 */
package com.alvavik.espectaculospublicos.dto;

/**
 * The credentials posted to "authenticate".
 */
public class UserDTO {

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
