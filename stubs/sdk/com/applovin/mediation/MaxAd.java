package com.applovin.mediation;

/** Stand-in for AppLovin MAX's loaded ad; the stand-in SDK never loads one. */
public interface MaxAd {
}
