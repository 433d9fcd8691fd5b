/*
 * Base64-decodes the input, XORs each byte with the password bytes repeated cyclically (byte i
 * uses password byte i mod password length), and builds a string with the default charset.
 */
package com.lib.vtcpay.util;

import android.util.Base64;

public class XorDecoder {
    public static String decodeXor(String encData, String password) {

        byte[] decodeValue = Base64.decode(encData.getBytes(), Base64.DEFAULT);
        String decodedValue = new String(xorBytes(decodeValue, password.getBytes()));

        return decodedValue;
    }

    private static byte[] xorBytes(byte[] decode, byte[] password) {
        byte[] ret = new byte[decode.length];

        for (int i = 0; i < decode.length; i++) {
            ret[i] = (byte) (decode[i] ^ password[i % password.length]);
        }

        return ret;
    }
}
