/*
 * Checks the one-time-code rules: six-digit codes at fixed times with a 30-second step, Base32
 * decoding and rejection, and a stored time correction. That correction must shift the codes'
 * clock and persist for new TotpClock instances.
 */
package com.brivatia.dynamictoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivatia.dynamictoken.otp.OtpProvider;
import com.brivatia.dynamictoken.otp.OtpUtils;
import com.brivatia.dynamictoken.otp.PasscodeGenerator;
import com.brivatia.dynamictoken.otp.TotpClock;
import com.brivatia.dynamictoken.otp.TotpCounter;
import com.brivatia.dynamictoken.utils.Base32String;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OtpRulesTest {
    /**
     * RFC 6238's SHA-1 key, "12345678901234567890", in Base32.
     */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    /**
     * Computes the expected code by hand. The time's 30-second counter is signed with the secret's
     * oracle and cut to six digits.
     */
    private static String codeAt(String secret, long seconds) throws Exception {
        long counter = new TotpCounter(30).getValueAtTime(seconds);
        return new PasscodeGenerator(OtpUtils.getSigningOracle(secret), 6).generateResponseCode(counter);
    }

    @Test
    public void rfc6238Sha1VectorsToSixDigits() throws Exception {
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        // Codes such as 081804 and 005924 check that leading zeros are kept.
        String[] codes = {"287082", "081804", "050471", "005924", "279037", "353130"};
        for (int i = 0; i < times.length; i++) {
            assertEquals("t=" + times[i], codes[i], codeAt(RFC_SECRET, times[i]));
        }
    }

    @Test
    public void base32DecodesIgnoringCaseSpacesAndDashesAndRejectsOtherCharacters() throws Exception {
        // Lower case, spaces and dashes are ignored, so each 16-character half decodes to the same
        // ten bytes, twenty in all.
        assertArrayEquals("12345678901234567890".getBytes(StandardCharsets.US_ASCII),
                Base32String.decode("gezd gnbv-gy3t qojq GEZDGNBVGY3TQOJQ"));
        assertArrayEquals("f".getBytes(StandardCharsets.US_ASCII), Base32String.decode("MY======"));
        // 1 and 0 are outside the alphabet, and an '=' followed by other characters is not
        // trailing padding.
        for (String bad : new String[]{"GEZ1", "GEZD0", "GE=ZD"}) {
            try {
                Base32String.decode(bad);
                fail(bad);
            } catch (Base32String.DecodingException expected) {
            }
        }
        // getSigningOracle gives null, not an exception, for non-Base32 text and for empty text.
        assertNull(OtpUtils.getSigningOracle("not base32!"));
        assertNull(OtpUtils.getSigningOracle(""));
    }

    @Test
    public void timeCorrectionMovesTheCodesClock() throws Exception {
        TotpClock clock = new TotpClock(RuntimeEnvironment.getApplication());
        clock.setTimeCorrectionMinutes(-90);
        OtpProvider provider = new OtpProvider(null, clock);
        // The expected time is taken before and after the call because a 30-second step may end
        // during it. Both are moved back 5400 seconds by the -90 minute correction.
        long before = System.currentTimeMillis() / 1000 - 90 * 60;
        String code = provider.getNextCodeWithSecret(RFC_SECRET);
        long after = System.currentTimeMillis() / 1000 - 90 * 60;
        assertTrue(code.equals(codeAt(RFC_SECRET, before)) || code.equals(codeAt(RFC_SECRET, after)));
        assertEquals(-90, new TotpClock(RuntimeEnvironment.getApplication()).getTimeCorrectionMinutes());
    }
}
