/*
 * Checks a connection by asking the management API for at most one account; the answer is
 * discarded, so only a failed request matters, and success returns an empty Vector.
 */
package CalriRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * sys_connect: lists one account, so a bad token or address fails here with the API's error.
 */
public class googleanalyticsadoTestConnection extends OperationBase {

	public Vector run(EventData input, Hashtable settings) throws Exception {
		ConnectionSettings s = (ConnectionSettings) settings;
		// max-results=1 keeps the answer small; an error from the API propagates out of run
		// unchanged.
		GoogleAnalyticsClient.get(s, GoogleAnalyticsClient.baseUrl(s, false) + "/analytics/v3/management/accounts?max-results=1");
		return new Vector();
	}
}
