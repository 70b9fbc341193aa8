/*
 * The five operation classes are registered with an empty second argument before the connection
 * exists, so every statement it runs can reach them. Callers get only the java.sql.Connection
 * proxy, never the DriverConnection itself.
 */
package CalriRex;

import java.sql.Connection;

/**
 * Makes the driver's connection. Each connection runs its statements as scripts on a host of its
 * own, on which the Google Analytics operations that the scripts call are registered.
 */
public class ConnectionFactory {

	public static Connection create(ConnectionSettings settings) {
		ScriptHost host = new ScriptHost(null);
		host.registry.registerClass(googleanalyticsadoGetAnalyticsData.class, "");
		host.registry.registerClass(googleanalyticsadoTestConnection.class, "");
		host.registry.registerClass(googleanalyticsCloseHttpConnection.class, "");
		host.registry.registerClass(googleanalyticsadoCreateSchema.class, "");
		host.registry.registerClass(googleanalyticsadoOAuth.class, "");
		return new DriverConnection(settings, host).proxy;
	}
}
