package com.google.ads.mediation;

/** Stand-in for AdMob's mediation request; the adapter reads nothing from it. */
public class MediationAdRequest {
}
