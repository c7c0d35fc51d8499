package com.brivatia.dynamictoken.otp;

import com.brivatia.dynamictoken.database.AccountDb;
import com.brivatia.dynamictoken.utils.Utilities;

import java.security.GeneralSecurityException;

/**
 * Current TOTP codes (RFC 6238: HMAC-SHA1, 6 digits, 30 s steps) by the corrected clock.
 */
public class OtpProvider {
    private static final int PIN_LENGTH = 6;
    private static final long TIME_STEP_SECONDS = 30;
    /**
     * With 30-second steps the counter is 3 at 90 s after the epoch.
     */
    private final TotpCounter mTotpCounter = new TotpCounter(TIME_STEP_SECONDS);
    private final TotpClock mTotpClock;

    public OtpProvider(AccountDb accountDb, TotpClock totpClock) {
        mTotpClock = totpClock;
    }

    public TotpCounter getTotpCounter() {
        return mTotpCounter;
    }

    public TotpClock getTotpClock() {
        return mTotpClock;
    }

    /**
     * @return the code for this time step, or null when the secret is not valid Base32.
     */
    public String getNextCodeWithSecret(String secret) {
        PasscodeGenerator.Signer signer = OtpUtils.getSigningOracle(secret);
        // An invalid secret returns before the clock is read.
        if (signer == null) {
            return null;
        }
        // Uses the corrected clock: a correction of +2 minutes moves the counter ahead by 4 steps.
        long counter = mTotpCounter.getValueAtTime(Utilities.millisToSeconds(mTotpClock.currentTimeMillis()));
        try {
            // PIN_LENGTH must stay at most 8, the largest length PasscodeGenerator supports.
            return new PasscodeGenerator(signer, PIN_LENGTH).generateResponseCode(counter);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
