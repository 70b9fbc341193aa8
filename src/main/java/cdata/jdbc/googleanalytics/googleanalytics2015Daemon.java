/*
 * Checks the runtime license before handing off to DaemonService.start. The one-element array
 * receives the result of checkRuntimeKey; a positive value marks the service licensed, and
 * otherwise checkLicense is given the machine key's license type.
 */
package cdata.jdbc.googleanalytics;

import CalriRex.LicenseManager;
import CalriRex.DaemonService;
import CalriRex.LicenseStatus;

public class googleanalytics2015Daemon extends DaemonService {

	@Override
	public void start(String startKey) throws Exception {
		int[] r = new int[1];
		LicenseManager.checkRuntimeKey(13, getClass(), (String) null, r);
		String status = LicenseStatus.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());
		if (r[0] > 0) {
			licensed = true;
		}
		else { 
			checkLicense(status,"ExampleCo JDBC Driver For Google Analytics 2015");
		}
		super.start(startKey);
	}

}
