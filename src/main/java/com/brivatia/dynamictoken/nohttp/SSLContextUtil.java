package com.brivatia.dynamictoken.nohttp;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The platform's TLS settings, which verify certificates and host names.
 */
public class SSLContextUtil {
    /**
     * Read once when the class loads; a default verifier set later is not seen here.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * @return the default SSLContext, or null when the platform has none.
     */
    public static SSLContext getDefaultSSLContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // Callers get null and must handle it.
            return null;
        }
    }
}
