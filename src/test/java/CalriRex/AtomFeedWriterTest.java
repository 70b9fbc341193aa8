package CalriRex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.After;
import org.junit.Test;

public class AtomFeedWriterTest
{
	private ByteArrayOutputStream body = new ByteArrayOutputStream();

	@After
	public void noHost()
	{
		Platform.setFileLocation(null);
	}

	private FileLocation host()
	{
		FileLocation host = new FileLocation(".", null);
		Platform.setFileLocation(host);
		return host;
	}

	private ResponseWriter writer(OutputStream out, String... columns)
	{
		EventData request = new EventData();
		request.put("odata:title", "Orders");
		request.put("odata:container", "Sales");
		EntitySet set = new EntitySet();
		for (String c : columns) set.columns.add(new Column(c));
		ResponseWriter w = new ResponseWriter(request, out);
		w.broker.entityGroups.push(new EntityGroup(set));
		return w;
	}

	private EventData entry(String id, String name)
	{
		EventData e = new EventData();
		e.put("Id", id);
		if (name != null) e.put("Name", name);
		return e;
	}

	@Test
	public void feedOfTwoEntries() throws Exception
	{
		FileLocation host = host();
		ResponseWriter w = writer(body, "Id", "Name");
		AtomFeedWriter feed = new AtomFeedWriter();
		feed.initFromRequest(w);
		feed.writeEntry(w, entry("1", "a \"b\"\n\u0001"));
		feed.writeEntry(w, entry("2", null));
		feed.endFeed(w);
		String meta = "{ \"__metadata\":{ \"type\":\"InternalSalesSchema.OrdersOutput\" }";
		assertEquals("{\r\n  \"d\" : {\r\n    \"results\": [\r\n"
			+ "      " + meta + ", \"Id\":\"1\", \"Name\":\"a \\\"b\\\"\\n\\u0001\" },\r\n"
			+ "      " + meta + ", \"Id\":\"2\", \"Name\":null }\r\n    ]\r\n  }\r\n}", body.toString("UTF-8"));
		assertEquals(200, host.getStatus());
	}

	@Test
	public void feedWithNoEntriesIsAnEmptyArray() throws Exception
	{
		FileLocation host = host();
		ResponseWriter w = writer(body, "Id");
		AtomFeedWriter feed = new AtomFeedWriter();
		feed.initFromRequest(w);
		feed.endFeed(w);
		assertEquals("{\r\n  \"d\" : {\r\n    \"results\": [\r\n    ]\r\n  }\r\n}", body.toString("UTF-8"));
		assertEquals(200, host.getStatus());
	}

	@Test
	public void operationSetWithNoColumnsGives204() throws Exception
	{
		FileLocation host = host();
		EventData request = new EventData();
		request.put("odata:title", "Orders");
		request.put("_opname", "listOrders");
		ResponseWriter w = new ResponseWriter(request, body);
		w.broker.operations.put("listOrders", new EntitySet());
		AtomFeedWriter feed = new AtomFeedWriter();
		feed.initFromRequest(w);
		feed.endFeed(w);
		assertEquals(204, host.getStatus());
		assertEquals(0, body.size());
	}

	@Test
	public void errorStatusIsKeptAndFailedWriteKeepsBuffer() throws Exception
	{
		FileLocation host = host();
		final boolean[] fail = { true };
		OutputStream out = new OutputStream()
		{
			public void write(int b) throws IOException
			{
				if (fail[0]) throw new IOException("closed");
				body.write(b);
			}
		};
		ResponseWriter w = writer(out, "Id");
		AtomFeedWriter feed = new AtomFeedWriter();
		feed.initFromRequest(w);
		IOException2 e = new IOException2("rsb:bad", "no \"x\"");
		try
		{
			feed.writeError(w, e);
			fail();
		}
		catch (IOException2 x)
		{
			assertEquals("rsb:ds_response", x.getCode());
		}
		fail[0] = false;
		feed.writeError(w, e);
		assertEquals("{ \"error\": { \"code\":\"rsb:bad\", \"message\":{ \"lang\":\"en-US\", \"value\":\"no \\\"x\\\"\" } } }"
			+ "{ \"error\": { \"code\":\"rsb:bad\", \"message\":{ \"lang\":\"en-US\", \"value\":\"no \\\"x\\\"\" } } }",
			body.toString("UTF-8"));
		feed.endFeed(w);
		assertEquals(400, host.getStatus());
	}

	@Test
	public void flushesAfterThe151stEntryWithoutAHost() throws Exception
	{
		ResponseWriter w = writer(body, "Id");
		AtomFeedWriter feed = new AtomFeedWriter();
		feed.initFromRequest(w);
		for (int i = 0; i < 150; i++) feed.writeEntry(w, entry("" + i, null));
		assertEquals(0, body.size());
		feed.writeEntry(w, entry("150", null));
		String first = body.toString("UTF-8");
		assertTrue(first.endsWith("\"Id\":\"150\" }"));
		feed.writeEntry(w, entry("151", null));
		assertEquals(first.length(), body.size());
		feed.endFeed(w);
		assertTrue(body.toString("UTF-8").substring(first.length()).startsWith(",\r\n      {"));
	}
}
