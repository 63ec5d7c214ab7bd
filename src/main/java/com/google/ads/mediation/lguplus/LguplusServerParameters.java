/*
 * Holds the slot ID filled from the "slotID" server parameter.
 */
package com.google.ads.mediation.lguplus;

import com.google.ads.mediation.MediationServerParameters;

public class LguplusServerParameters extends MediationServerParameters {
	@Parameter(name = "slotID")
	public String slotID = null;
}
