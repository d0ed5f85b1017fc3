package com.drabevo.vsuite.android.core.util;

import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.google.common.io.BaseEncoding;

import org.apache.commons.lang3.StringUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN block construction and encryption for the token and PIN requests.
 */
public class CryptoUtil {

    /**
     * 20 hex digits: "FFFF", 11 digits taken from the MD5 of the device id, and the device's
     * current future key index as the last 5 hex digits, so the back end can pick the key used.
     */
    public static String getKsn() {
        final int keyIndex = IocUtil.inject(DeviceDao.class).getSingle().getCurrentKeyIndex();

        return "FFFF" + StringUtil.getMd5(DeviceUtil.getDeviceId()).substring(0, 11).toUpperCase() + String.format("%05X", keyIndex);
    }

    /**
     * ISO 9564 format 0: the PIN field ("0", PIN length, PIN, padded with F to 16 digits) XOR the
     * account field ("0000" and the 12 right-most digits of the MSISDN without its last digit,
     * which takes the place of the PAN's check digit; shorter numbers are padded left with 0).
     */
    public static String constructPinBlock(String msisdn, String pin) {
        final String pinField = StringUtils.rightPad("0" + Integer.toHexString(pin.length()) + pin, 16, 'F');
        final String accountField = "0000" + StringUtils.leftPad(StringUtils.right(msisdn.substring(0, msisdn.length() - 1), 12), 12, '0');

        final StringBuilder block = new StringBuilder();

        for (int i = 0; i < 16; i++) {
            block.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16) ^ Character.digit(accountField.charAt(i), 16)));
        }

        return block.toString().toUpperCase();
    }

    /**
     * 3DES (DESede/ECB, no padding) of the hex data with a double (K1K2, used as K1K2K1) or
     * triple length hex key. Returns upper case hex.
     */
    public static String encrypt3DesHex(String keyHex, String dataHex) {
        byte[] key = BaseEncoding.base16().decode(keyHex.toUpperCase());

        if (key.length == 16) {
            final byte[] tripleKey = new byte[24];
            System.arraycopy(key, 0, tripleKey, 0, 16);
            System.arraycopy(key, 0, tripleKey, 16, 8);
            key = tripleKey;
        }

        try {
            final Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));

            return BaseEncoding.base16().encode(cipher.doFinal(BaseEncoding.base16().decode(dataHex.toUpperCase())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("3DES encryption failed", e);
        }
    }
}
