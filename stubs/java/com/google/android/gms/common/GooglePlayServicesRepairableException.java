package com.google.android.gms.common;

/** Stand-in for Google Play services' "needs repair" error. */
public class GooglePlayServicesRepairableException extends Exception {
}
