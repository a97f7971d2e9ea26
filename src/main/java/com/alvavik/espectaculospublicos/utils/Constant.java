/*
 * Holds role name strings and the two event type codes, 1 and 2, as compile-time constants shared
 * across the app.
 */
package com.alvavik.espectaculospublicos.utils;

public class Constant {

    public static final String ROLE_INSPECTOR = "ROLE_INSPECTOR";
    public static final String ROLE_INSPECTOR_LECTOR = "ROLE_INSPECTOR_LECTOR";
    public static final String ROLE_LECTOR = "ROLE_LECTOR";

    public static final int TIPO_EVENTO_REGULAR = 1;
    public static final int TIPO_EVENTO_PROGRAMADO = 2;
}
