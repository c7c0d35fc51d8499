package com.brivatia.dynamictoken.otp;

/**
 * Counts time steps since the Unix epoch (RFC 6238): the value at time t is t / timeStep.
 */
public class TotpCounter {
    private final long timeStep;

    /**
     * @param timeStep length of a step in seconds.
     */
    public TotpCounter(long timeStep) {
        this.timeStep = timeStep;
    }

    public long getTimeStep() {
        return timeStep;
    }

    /**
     * @param time seconds since the epoch.
     */
    public long getValueAtTime(long time) {
        // Integer division: with 30-second steps, 59 s gives 1; timeStep must not be zero.
        return time / timeStep;
    }

    /**
     * @return the second at which the counter takes this value.
     */
    public long getValueStartTime(long value) {
        // The inverse of getValueAtTime: with 30-second steps, value 2 starts at 60 s.
        return value * timeStep;
    }
}
