package com.alvavik.espectaculospublicos.utils;

import java.util.Date;

/**
 * A date in a query: Retrofit writes it through toString(), in the same ISO-8601 UTC form as
 * the JSON dates.
 */
public class PathDate {

    private final Date date;

    public PathDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return new GsonUTCDateAdapter().serialize(date, Date.class, null).getAsString();
    }
}
