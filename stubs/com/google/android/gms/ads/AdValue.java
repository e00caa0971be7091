/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the revenue of one
 * paid event.
 */
package com.google.android.gms.ads;

public class AdValue {
    /** The stand-in always estimates. */
    private static final int PRECISION_ESTIMATED = 1;
    private final long valueMicros;

    /** A value in USD micros, precision estimated. */
    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return "USD";
    }

    public int getPrecisionType() {
        return PRECISION_ESTIMATED;
    }
}
