package com.drabevo.vsuite.android.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilTest {

    /**
     * Account number 43219876543210987, PIN 1234:
     * PIN field     0 4 1 2 3 4 F F F F F F F F F F  ("0", length 4, PIN, F padding)
     * account field 0 0 0 0 9 8 7 6 5 4 3 2 1 0 9 8  ("0000", 987654321098: the 12 right-most
     *                                                 digits without the last one)
     * XOR           0 4 1 2 A C 8 9 A B C D E F 6 7  (3^9=A, 4^8=C, F^7=8, F^6=9, ... F^8=7)
     */
    @Test
    public void pinBlockIsIso9564Format0() {
        assertEquals("0412AC89ABCDEF67", CryptoUtil.constructPinBlock("43219876543210987", "1234"));
    }

    /**
     * A double length key K1K2 with K1 = K2 makes 3DES plain DES: the classic DES vector, key
     * 0123456789ABCDEF and "Now is t" (4E6F772069732074), gives 3FA40E8A984D4815.
     */
    @Test
    public void encrypt3DesHexUsesDoubleLengthKeyAsK1K2K1() {
        assertEquals("3FA40E8A984D4815", CryptoUtil.encrypt3DesHex("0123456789abcdef0123456789abcdef", "4E6F772069732074"));
    }
}
