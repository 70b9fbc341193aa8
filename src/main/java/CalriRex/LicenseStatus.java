/*
 * Classifies a machine key as NONE, INVALID or VALID by comparing it with the key LicenseManager
 * returns for the last checked product, and turns a status into a phrase.
 */
package CalriRex;

/**
 * What kind of licence a machine key is on this machine.
 */
public class LicenseStatus {

	public static final String NONE = "NONE";
	public static final String INVALID = "INVALID";
	public static final String VALID = "VALID";

	// Valid only when the key is the one the installed licence of the product last checked holds
	// for this machine.
	public static String LIC_TYPE_OF_LICENSE(String machineKey) {
		// A blank or whitespace-only key counts as no licence.
		if (machineKey == null || machineKey.trim().length() == 0)
			return NONE;
		if (machineKey.equals(LicenseManager.GetMachineKey()))
			return VALID;
		return INVALID;
	}

	public static String describe(String status) {
		if (VALID.equals(status))
			return "licensed";
		if (INVALID.equals(status))
			return "the key is not the licence installed for this machine";
		// Anything other than VALID or INVALID, including null and NONE, reads as no licence.
		return "no licence installed";
	}
}
