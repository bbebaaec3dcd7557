/*
 * Only getMessage is declared, whereas AppLovin's MaxError also gives an error code through
 * getCode.
 */
package com.applovin.mediation;

/** Stand-in for AppLovin MAX's error: the message of a failed load. */
public interface MaxError {
    String getMessage();
}
