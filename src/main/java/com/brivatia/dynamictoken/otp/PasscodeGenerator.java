package com.brivatia.dynamictoken.otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * HOTP (RFC 4226) codes from a counter value, with dynamic truncation to a fixed number of digits.
 */
public class PasscodeGenerator {
    /**
     * Indexed by code length, so the code length must be between 0 and 8.
     */
    private static final int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
    private final Signer signer;
    private final int codeLength;

    public interface Signer {
        byte[] sign(byte[] data) throws GeneralSecurityException;
    }

    public PasscodeGenerator(Signer signer, int passCodeLength) {
        this.signer = signer;
        this.codeLength = passCodeLength;
    }

    /**
     * @param state the counter value (for TOTP, the time step number).
     * @return the code, left-padded with zeros to the code length.
     */
    public String generateResponseCode(long state) throws GeneralSecurityException {
        // The counter is signed as 8 big-endian bytes, as HOTP requires.
        byte[] hash = signer.sign(ByteBuffer.allocate(8).putLong(state).array());
        // The low 4 bits of the last byte give an offset of 0 to 15; with a 20-byte SHA-1 hash,
        // offset + 4 stays within the hash.
        int offset = hash[hash.length - 1] & 0xF;
        // The mask clears the sign bit, so the value is non-negative before the modulo.
        int truncated = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF;
        // For example, 1234567890 with 6 digits gives 567890.
        int code = truncated % DIGITS_POWER[codeLength];
        StringBuilder result = new StringBuilder(Integer.toString(code));
        // For example, the code 42 becomes "000042".
        while (result.length() < codeLength) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
