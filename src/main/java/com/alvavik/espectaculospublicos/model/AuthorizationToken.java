/*
 * Holds the token returned by the authenticate call; Gson fills it from the JSON key id_token.
 */
package com.alvavik.espectaculospublicos.model;

import com.google.gson.annotations.Expose;

public class AuthorizationToken {

    @Expose
    private String id_token;

    public String getValue() {
        return id_token;
    }

    public void setValue(String value) {
        this.id_token = value;
    }

}
