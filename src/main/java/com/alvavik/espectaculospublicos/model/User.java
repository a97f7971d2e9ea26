/*
 * Holds the logged-in account's username and its list of authority names. UserDao stores the list
 * in one TEXT column through AuthoritiesConverter, which joins the names with commas on write and
 * splits on commas on read.
 */
package com.alvavik.espectaculospublicos.model;

import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.Arrays;
import java.util.List;

/**
 * The logged-in account. Its role names are kept in one column, joined by commas.
 */
@Entity
public class User {

    @Id
    private Long id;
    private String username;

    /**
     * Example round trip: ["A","B"] is stored as "A,B" and read back as ["A","B"]. A name that
     * contains a comma comes back as two names.
     */
    @Convert(converter = AuthoritiesConverter.class, columnType = String.class)
    private List<String> authorities;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<String> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(List<String> authorities) {
        this.authorities = authorities;
    }

    public static class AuthoritiesConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // Arrays.asList gives a fixed-size list, so adding to or removing from the returned
            // authorities throws UnsupportedOperationException.
            return Arrays.asList(databaseValue.split(","));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // UserDao passes only non-null lists here.
            return TextUtils.join(",", entityProperty);
        }
    }
}
