package com.brivatia.dynamictoken.otp;

import android.net.Uri;
import android.text.TextUtils;

import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.throwable.ApiThrowable;
import com.brivatia.dynamictoken.utils.Base32String;

import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpUtils {
    private static final String OTP_SCHEME = "otpauth";
    private static final String TOTP = "totp";
    private static final String SECRET_PARAM = "secret";
    /**
     * Codes carried by ApiThrowable from parseScanResult; callers that test for them depend on
     * these values staying the same.
     */
    public static final int ERROR_SCHEME = 1;
    public static final int ERROR_TYPE = 2;
    public static final int ERROR_MISSING_USER = 3;
    public static final int ERROR_MISSING_SECRET = 4;
    public static final int ERROR_INVALID_SECRET = 5;

    /**
     * @return an HMAC-SHA1 signer keyed with the decoded Base32 secret, or null when the secret is
     * not valid Base32.
     */
    public static PasscodeGenerator.Signer getSigningOracle(String secret) {
        try {
            // A key that decodes to zero bytes makes SecretKeySpec throw IllegalArgumentException,
            // which also yields null.
            byte[] keyBytes = Base32String.decode(secret);
            // Each signer gets its own Mac; a Mac is not thread-safe, so one signer should be used
            // by one thread at a time.
            final Mac mac = Mac.getInstance("HMACSHA1");
            mac.init(new SecretKeySpec(keyBytes, ""));
            // doFinal resets the Mac after each call, so the same signer can sign again.
            return data -> mac.doFinal(data);
        } catch (Base32String.DecodingException | java.security.GeneralSecurityException
                 | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return true when the list holds an account with the same user and secret.
     */
    public static boolean checkExistOtp(String user, String secret, List<OtpInfo> otpInfos) {
        // A null list counts as no match.
        if (otpInfos == null) {
            return false;
        }
        for (OtpInfo otpInfo : otpInfos) {
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(user, otpInfo.getUser()) && TextUtils.equals(secret, otpInfo.getSecret())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads an otpauth://totp/USER?secret=SECRET URI.
     *
     * @throws ApiThrowable with code 1 for another scheme, 2 for another type, 3 without a user,
     *                      4 without a secret, 5 for a secret that is not Base32.
     */
    public static OtpInfo parseScanResult(Uri uri) throws ApiThrowable {
        if (!OTP_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            throw new ApiThrowable(ERROR_SCHEME, "not an otpauth URI: " + uri);
        }
        if (!TOTP.equalsIgnoreCase(uri.getAuthority())) {
            throw new ApiThrowable(ERROR_TYPE, "not a TOTP URI: " + uri);
        }
        String path = uri.getPath();
        // Drops the leading slash and trims whitespace: the path "/ alice " gives "alice".
        String user = path == null ? null : path.startsWith("/") ? path.substring(1).trim() : path.trim();
        if (TextUtils.isEmpty(user)) {
            throw new ApiThrowable(ERROR_MISSING_USER, "missing user: " + uri);
        }
        String secret = uri.getQueryParameter(SECRET_PARAM);
        if (TextUtils.isEmpty(secret)) {
            throw new ApiThrowable(ERROR_MISSING_SECRET, "missing secret: " + uri);
        }
        // Rejects a secret the signer cannot use, before any account is created.
        if (getSigningOracle(secret) == null) {
            throw new ApiThrowable(ERROR_INVALID_SECRET, "invalid secret: " + uri);
        }
        // The label is left unset and the insert time is set to now.
        return new OtpInfo(user, secret);
    }
}
