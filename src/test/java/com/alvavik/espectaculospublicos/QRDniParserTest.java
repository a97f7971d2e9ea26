/*
 * Feeds identity-card barcode strings to QRDniParser and checks the holder fields it reads. Two
 * layouts are read: one that begins with a number and one that begins with '@', each also with
 * extra trailing fields. Strings with too few fields, or with the birth date in another format,
 * give null.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvavik.espectaculospublicos.model.InfoDNI;
import com.alvavik.espectaculospublicos.utils.QRDniParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class QRDniParserTest {

    /**
     * The birth date is formatted back as dd/MM/yyyy so it can be compared as text.
     */
    private static void assertHolder(InfoDNI dni, String id, String lastName, String firstName, String birthDate, String gender) {
        assertEquals(id, dni.getId());
        assertEquals(lastName, dni.getLastName());
        assertEquals(firstName, dni.getFirstName());
        assertEquals(birthDate, new SimpleDateFormat("dd/MM/yyyy").format(dni.getBirthDate()));
        assertEquals(gender, dni.getGender());
    }

    @Test
    public void readsBothLayouts() {
        // Without a leading '@', splitting on '@' puts the gender at index 3, the number at index
        // 4 and the birth date at index 6.
        assertHolder(new QRDniParser("00412345678@PEREZ@JUAN@M@30111222@A@07/02/1990@15/03/2015").parse(),
                "30111222", "PEREZ", "JUAN", "07/02/1990", "M");
        // An extra trailing field does not change what is read.
        assertHolder(new QRDniParser("00412345678@PEREZ@JUAN@M@30111222@A@07/02/1990@15/03/2015@239").parse(),
                "30111222", "PEREZ", "JUAN", "07/02/1990", "M");
        String layout1 = "@20111222    @A@1@GOMEZ@ANA MARIA@ARGENTINA@21/11/1985@F@10/05/2012@00123456789@7036@10/05/2027@421@ILR:2.01 C:120510.01";
        // In the '@' layout the number keeps its trailing spaces, so the expected id includes
        // them.
        assertHolder(new QRDniParser(layout1).parse(), "20111222    ", "GOMEZ", "ANA MARIA", "21/11/1985", "F");
        assertHolder(new QRDniParser(layout1 + "@x@y").parse(), "20111222    ", "GOMEZ", "ANA MARIA", "21/11/1985", "F");
    }

    @Test
    public void unreadableCodesGiveNull() {
        // One field short of the plain layout gives null.
        assertNull(new QRDniParser("00412345678@PEREZ@JUAN@M@30111222@A@07/02/1990").parse());
        // A birth date written as year-month-day is refused.
        assertNull(new QRDniParser("00412345678@PEREZ@JUAN@M@30111222@A@1990-02-07@15/03/2015").parse());
        // The '@' layout with too few fields is refused too.
        assertNull(new QRDniParser("@20111222@A@1@GOMEZ@ANA@ARGENTINA@21/11/1985@F@10/05/2012").parse());
    }
}
