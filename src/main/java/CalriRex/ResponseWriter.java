/*
 * Bundles the request's data and the OutputStream a response body goes to with a Broker. The
 * Broker holds a stack of entity groups, innermost on top, and a table of entity sets by operation
 * name. Each writer gets its own Broker.
 */
package CalriRex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * What a feed writer writes for: the request's data, the stream the body goes to, and the broker
 * that knows which entity set the rows belong to.
 */
public class ResponseWriter
{
	public OutputStream outputStream;
	public Broker broker = new Broker();
	private EventData requestData;

	public ResponseWriter(EventData requestData, OutputStream outputStream)
	{
		this.requestData = requestData;
		this.outputStream = outputStream;
	}

	public EventData getRequestData()
	{
		return requestData;
	}

	/**
	 * The entity groups being served, innermost on top, and the entity sets of operations by
	 * operation name, for requests that come through an operation rather than a group.
	 */
	public static class Broker
	{
		public Stack entityGroups = new Stack();
		public Hashtable operations = new Hashtable();
	}
}
