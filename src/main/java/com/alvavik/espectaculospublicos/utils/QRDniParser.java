/*
 * Turns the text of a scanned identity-document QR code into an InfoDNI by splitting it on '@' and
 * reading fields by position. A leading '@' selects one layout and any other first character
 * selects the second. parse returns null when the field count doesn't match or the birth date
 * can't be parsed.
 */
package com.alvavik.espectaculospublicos.utils;

import android.util.Log;

import com.alvavik.espectaculospublicos.model.InfoDNI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class QRDniParser {

    private String QRDni;
    /**
     * Birth dates must be day/month/year, e.g. 05/03/1990.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private static final int TYPE1 = 1;
    private static final int TYPE2 = 2;

    public QRDniParser(String QRDni) {
        this.QRDni = QRDni;
    }

    public InfoDNI parse() {
        InfoDNI dniInfo = null;

        try {
            dniInfo = (getTypeDni() == TYPE1) ? parseType1() : parseType2();
        } catch (ParseException e) {
            Log.e("ParseException", e.getMessage());
        }

        return dniInfo;
    }

    private int getTypeDni() {
        String firstChar = QRDni.substring(0, 1);
        return (firstChar.equals("@")) ? TYPE1 : TYPE2;
    }

    private InfoDNI parseType1() throws ParseException {
        InfoDNI dniInfo = null;
        // The leading '@' leaves input[0] empty, so the ID is at index 1.
        String[] input = QRDni.split("@");

        // Two field counts are accepted for this layout
        if (input.length == 15 || input.length == 17) {
            dniInfo = new InfoDNI();
            dniInfo.setId(input[1]);
            dniInfo.setLastName(input[4]);
            dniInfo.setFirstName(input[5]);
            dniInfo.setBirthDate(sdf.parse(input[7]));
            dniInfo.setGender(input[8]);
        }

        return dniInfo;
    }

    private InfoDNI parseType2() throws ParseException {
        InfoDNI dniInfo = null;
        String[] input = QRDni.split("@");

        // Index 0 is read by neither layout; the last name, first name, gender and ID follow in
        // order from index 1.
        if (input.length == 8 || input.length == 9) {
            dniInfo = new InfoDNI();
            dniInfo.setLastName(input[1]);
            dniInfo.setFirstName(input[2]);
            dniInfo.setGender(input[3]);
            dniInfo.setId(input[4]);
            dniInfo.setBirthDate(sdf.parse(input[6]));
        }

        return dniInfo;
    }
}
