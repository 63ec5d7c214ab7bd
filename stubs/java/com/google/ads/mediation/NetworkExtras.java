package com.google.ads.mediation;

/** Stand-in for AdMob's marker of an ad network's extra parameters. */
public interface NetworkExtras {
}
