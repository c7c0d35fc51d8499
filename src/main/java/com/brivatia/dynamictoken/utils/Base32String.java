/*
 * Decodes Base32 text into bytes. It first normalizes the input, then pushes five bits per
 * character into an int buffer and writes out a byte each time eight or more bits are held.
 */
package com.brivatia.dynamictoken.utils;

import java.util.Locale;

/**
 * Base32 (RFC 4648 alphabet) decoding of the secrets users type or scan: case is ignored, as are
 * spaces, dashes and trailing padding.
 */
public class Base32String {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }

    public static byte[] decode(String encoded) throws DecodingException {
        // Only padding at the very end is stripped, so an inner '=' as in "GE=ZD" stays and is
        // rejected below as an illegal character.
        String text = encoded.trim().replaceAll("[\\s-]+", "").replaceAll("=+$", "").toUpperCase(Locale.US);
        if (text.isEmpty()) {
            return new byte[0];
        }
        // Bits left over short of a whole byte are dropped, so 32 characters give 20 bytes and two
        // give one.
        byte[] result = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bitsLeft = 0;
        int next = 0;
        for (char c : text.toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new DecodingException("Illegal character: " + c);
            }
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                // For "MY", M is 12 and Y is 24, so the buffer becomes 408 with 10 bits. 408 >> 2
                // is 102, the byte of "f", and the last 2 bits are discarded.
                result[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return result;
    }
}
