package com.brivatia.dynamictoken.throwable;

/**
 * An error with a code: an HTTP status for requests, or the reason a scanned URI was refused.
 */
public class ApiThrowable extends Exception {
    /**
     * Set once in the constructor; what a code means depends on who threw it.
     */
    private final int errorCode;

    public ApiThrowable(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
