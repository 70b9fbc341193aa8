package CalriRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * sys_disconnect: ends the HTTP client kept for the input's connectionid.
 */
public class googleanalyticsCloseHttpConnection extends OperationBase {

	public Vector run(EventData input, Hashtable settings) throws Exception {
		String id = input.getValue("connectionid");
		if (id != null && id.length() > 0)
			GoogleAnalyticsClient.close(id);
		return new Vector();
	}
}
