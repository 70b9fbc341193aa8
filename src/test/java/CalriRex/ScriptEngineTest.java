/*
 * Exercises the script engine through inline rsb scripts: parsing by ScriptReader, rsb:call of
 * registered operations, value templates with formatters, rsb:throw with rsb:finally, request
 * attributes, the plugin registry, and EventStore running event files from disk. Most tests go
 * through run, which registers SplitOperation on the test's host, creates a context whose settings
 * table holds mode=m1, and returns the rows pushed to a ResultCollector. Two fixture operations
 * sit alongside: SplitOperation turns a comma list into items, and RecordOperation appends each
 * log event to the static logged vector, which nothing clears.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ScriptEngineTest {

	// Outputs one item per value of the input's "values" list, with the "t:" prefix a call strips.
	public static class SplitOperation extends OperationBase {
		public Vector run(EventData input, Hashtable settings) throws Exception {
			if (input.getValue("values") == null)
				throw new IllegalStateException("no values");
			Vector out = new Vector();
			// String.split drops trailing empty strings, so "a," yields one item, not two.
			String[] values = input.getValue("values").split(",");
			for (int i = 0; i < values.length; i++) {
				EventData item = new EventData();
				item.put("t:value", values[i]);
				item.put("t:setting", (String) settings.get("mode"));
				out.add(item);
			}
			return out;
		}
	}

	// Keeps what the log event hands it.
	static Vector logged = new Vector();

	public static class RecordOperation extends OperationBase {
		public Vector run(EventData input, Hashtable settings) {
			logged.add(input.getValue("type") + ": " + input.getValue("message"));
			return new Vector();
		}
	}

	/**
	 * JUnit makes a new test instance per test, so each test gets its own host.
	 */
	private ScriptHost host = new ScriptHost(null);
	private File dir;

	@After
	public void tearDown() {
		// Clears the global file location even when the request test fails before resetting it
		// itself.
		Platform.setFileLocation(null);
	}

	private Vector run(String script, String method, EventData input) throws IOException2 {
		host.registry.registerClass(SplitOperation.class, "");
		ResultCollector rc = new ResultCollector(null);
		rc.setEnabled(true);
		Hashtable settings = new Hashtable();
		settings.put("mode", "m1");
		ScriptContext ctx = (ScriptContext) host.createContext(rc, input, settings);
		// The writer's method selects which branch of a table script runs; inline scripts pass
		// null.
		ctx.getWriter().method = method;
		ctx.runText(script);
		return rc.getResults();
	}

	@Test
	public void schemasAreFoundInAnyCaseAndTheirInfoReads() throws Exception {
		GoogleAnalyticsSchemas schemas = GoogleAnalyticsSchemas.getDefault();
		// Names match regardless of case but need their extension: "accounts" without ".rsd" gives
		// null, as does an empty name. forService also ignores case, and an unknown service has no
		// schemas.
		assertTrue(schemas.hasSchema("accounts.rsd"));
		assertNull(schemas.getSchema("accounts"));
		assertNull(schemas.getSchema(""));
		assertEquals(0, GoogleAnalyticsSchemas.forService("none").getSchemaNames().length);
		assertEquals(schemas.getSchemaNames().length, GoogleAnalyticsSchemas.forService("googleANALYTICS").getSchemaNames().length);

		InfoElement info = InfoElement.read(schemas.getSchema("AdSense.rsd"));
		assertEquals("AdSense", info.title);
		assertEquals("Retrieves AdSense data.", info.desc);
		// attrs, inputs and outputs keep schema order, so the indexes here pick fixed positions:
		// attrs 0 is Date, attrs 6 carries defaultdimension, inputs 1 is Segments.
		EventData date = (EventData) info.attrs.get(0);
		assertEquals("Date", date.getValue("name"));
		assertEquals("date", date.getValue("xs:type"));
		assertEquals("True", date.getValue("other:dimension"));
		EventData campaign = (EventData) info.attrs.get(6);
		assertEquals("True", campaign.getValue("other:defaultdimension"));
		assertEquals("Segments", ((EventData) info.inputs.get(1)).getValue("name"));
		InfoElement token = InfoElement.read(schemas.getSchema("GETOAUTHACCESSTOKEN.RSB"));
		assertEquals("ONLINE,OFFLINE", ((EventData) token.inputs.get(5)).getValue("values"));
		assertEquals(3, token.outputs.size());
	}

	@Test
	public void tableScriptRunsOnlyItsMethodAndThrowsItsCode() throws Exception {
		String script = GoogleAnalyticsSchemas.getDefault().getSchema("ACCOUNTS.RSD");
		try {
			// Accounts does not handle MERGE, so the script's own throw comes out with code "500".
			run(script, "MERGE", null);
			fail();
		}
		catch (IOException2 e) {
			assertEquals("500", e.getCode());
			assertEquals("Not implemented", e.getMessage());
		}
		// the unquoted attr and in= of SYS_DISCONNECT reach the operation as an item
		EventData conn = new EventData();
		conn.put("_userconnection", "a,b");
		host.registry.registerClass(SplitOperation.class, "");
		ResultCollector rc = new ResultCollector(null);
		rc.setEnabled(true);
		ScriptContext ctx = (ScriptContext) host.createContext(rc, null, null);
		ctx.getWriter().setItem("_connection", conn);
		// The unquoted attr and in= still parse; [_connection._userconnection] becomes "a,b", so
		// the operation yields two items and the bare push inside the call pushes each of them.
		ctx.runText("<rsb:script><rsb:set attr=globalin.values value=\"[_connection._userconnection]\"/>"
			+ "<rsb:call op=\"splitoperation\" in=globalin><rsb:push /></rsb:call></rsb:script>");
		assertEquals(2, rc.getResults().size());
		assertEquals("b", ((EventData) rc.getResults().get(1)).getValue("t:value"));
	}

	@Test
	public void callStripsPrefixPushesEachOutputAndFinallyRunsAfterThrow() throws Exception {
		EventData input = new EventData();
		input.put("values", "x,y");
		// ignoreprefix="t" strips "t:", so the body reads [value] directly; for the second item
		// o.copy becomes "y" + "-" + "m1" = "y-m1", and push item="o" sends that output with the
		// added attribute.
		Vector rows = run("<rsb:script><rsb:call op=\"SplitOperation\" output=\"o\" ignoreprefix=\"t\">"
			+ "<rsb:set attr=\"o.copy\" value=\"[value]-[o.setting]\"/><rsb:push item=\"o\"/></rsb:call></rsb:script>", null, input);
		assertEquals(2, rows.size());
		assertEquals("y", ((EventData) rows.get(1)).getValue("value"));
		assertEquals("y-m1", ((EventData) rows.get(1)).getValue("copy"));

		try {
			// The throw stops the script before its first push, and its description is expanded
			// while a is still 1; finally then sets a to 2, but the message stays "failed 1".
			run("<rsb:script><rsb:set attr=\"a\" value=\"1\"/><rsb:throw code=\"E1\" desc=\"failed [a]\"/><rsb:push/>"
				+ "<rsb:finally><rsb:set attr=\"a\" value=\"2\"/><rsb:push/></rsb:finally></rsb:script>", null, input);
			fail();
		}
		catch (IOException2 e) {
			assertEquals("E1", e.getCode());
			assertEquals("failed 1", e.getMessage());
		}
		// the operation's own failure comes out under its name
		try {
			// With null input the operation finds no values and throws; the engine reports it with
			// the operation's name as the code.
			run("<rsb:script><rsb:call op=\"SplitOperation\"/></rsb:script>", null, null);
			fail();
		}
		catch (IOException2 e) {
			assertEquals("SplitOperation", e.getCode());
		}
	}

	@Test
	public void finallyPushesAfterTheThrow() throws Exception {
		ResultCollector rc = new ResultCollector(null);
		rc.setEnabled(true);
		ScriptContext ctx = (ScriptContext) host.createContext(rc, null, null);
		try {
			ctx.runText("<rsb:script><rsb:throw code=\"1\" desc=\"x\"/><rsb:finally><rsb:set attr=\"f\" value=\"ran\"/><rsb:push/></rsb:finally></rsb:script>");
			fail();
		}
		catch (IOException2 expected) {
		}
		// The row pushed inside finally reaches the collector even though runText threw.
		assertEquals("ran", ((EventData) rc.getResults().get(0)).getValue("f"));
		// after a nested call and its finally, the outer call's item is current again
		EventData input = new EventData();
		input.put("values", "x,y");
		// The outer call iterates x then y; the inner call runs over g (values "z") with an empty
		// finally, and afterwards [value] must resolve against the outer item again, giving seen =
		// x and then y.
		Vector rows = run("<rsb:script><rsb:set attr=\"g.values\" value=\"z\"/><rsb:call op=\"SplitOperation\" output=\"o\" ignoreprefix=\"t\">"
			+ "<rsb:call op=\"SplitOperation\" in=\"g\"><rsb:finally/></rsb:call><rsb:set attr=\"o.seen\" value=\"[value]\"/><rsb:push item=\"o\"/>"
			+ "</rsb:call></rsb:script>", null, input);
		assertEquals("x", ((EventData) rows.get(0)).getValue("seen"));
		assertEquals("y", ((EventData) rows.get(1)).getValue("seen"));
		try {
			// rsb:finally is refused as a top-level element and also as a child of rsb:set.
			ScriptReader.read("<rsb:finally/>");
			fail();
		}
		catch (Exception expected) {
		}
		try {
			ScriptReader.read("<rsb:script><rsb:set attr=\"a\"><rsb:finally/></rsb:set></rsb:script>");
			fail();
		}
		catch (TagException e) {
			assertTrue(e.getMessage().contains("not allowed as a child of rsb:set"));
		}
	}

	@Test
	public void formattersAndBracketsInValues() throws Exception {
		EventData in = new EventData();
		in.put("d", "2015-06-01");
		in.put("t", "2014-02-11T09:30:00.000Z");
		in.put("n", "42");
		in.put("s", "-5");
		// dayofweek reads the date as Monday; with the pattern yyyy-dd-MM the same text is read
		// with day and month swapped, giving Tuesday, and a full timestamp is accepted too.
		// isnumeric with two arguments returns them in place of true/false: "42" gives yes, "-5"
		// gives no, and a missing attribute gives plain false. Formatters chain left to right, so
		// the span that style produces is not numeric. [[n]] escapes to a literal [n].
		Vector rows = run("<rsb:script><rsb:set attr=\"a\" value=\"[d | dayofweek]/[d | dayofweek('yyyy-dd-MM')]/[t | dayofweek]\"/>"
			+ "<rsb:set attr=\"b\" value=\"[n | isnumeric('yes', 'no')] [s | isnumeric('yes', 'no')] [missing | isnumeric]\"/>"
			+ "<rsb:set attr=\"c\" value=\"[n | style('color:red') | isnumeric] [n | style('color: red; margin: 0')]\"/>"
			+ "<rsb:set attr=\"e\" value=\"[[n]] = [n]\"/><rsb:push/></rsb:script>", null, in);
		EventData r = (EventData) rows.get(0);
		assertEquals("Monday/Tuesday/Tuesday", r.getValue("a"));
		assertEquals("yes no false", r.getValue("b"));
		assertEquals("false <span style=\"color: red; margin: 0\">42</span>", r.getValue("c"));
		assertEquals("[n] = 42", r.getValue("e"));
		try {
			// style needs an argument and dayofweek needs a date; each failure is a
			// SchemaException whose code is the formatter name.
			run("<rsb:script><rsb:set attr=\"a\" value=\"[n | style]\"/></rsb:script>", null, in);
			fail();
		}
		catch (SchemaException e) {
			assertEquals("style", e.getCode());
		}
		try {
			run("<rsb:script><rsb:set attr=\"a\" value=\"[n | dayofweek]\"/></rsb:script>", null, in);
			fail();
		}
		catch (SchemaException e) {
			assertEquals("dayofweek", e.getCode());
		}
	}

	@Test
	public void unknownElementIsRefused() {
		try {
			// An unknown element is refused at read time, with the element name as the code.
			ScriptReader.read("<rsb:script><rsb:loop/></rsb:script>");
			fail();
		}
		catch (TagException e) {
			assertEquals("rsb:loop", e.getCode());
		}
	}

	@Test
	public void requestAttributesComeFromTheHostRequest() throws Exception {
		// The request carries a query string, form data, a body, an application path and an
		// authenticated flag. Lookups ignore case, so qstring:name finds "Name", form:F finds "f",
		// and %20 in the query is decoded to a space.
		RequestData request = new RequestData("a=1&Name=x%20y", "f=2", "the body", "/app", true);
		request.setServerVariable("REMOTE_ADDR", "127.0.0.1");
		Platform.setFileLocation(new FileLocation(".", request));
		Vector rows = run("<rsb:script><rsb:set attr=\"v\" value=\"[_request.qstring:name]|[_request.form:F]|[_request.server:remote_addr]|[_request.body]|[_request.auth:isauthenticated]|[_request.other:applicationpath]\"/><rsb:push/></rsb:script>", null, null);
		assertEquals("x y|2|127.0.0.1|the body|true|/app", ((EventData) rows.get(0)).getValue("v"));
		// qstring:* lists the two query names, a and Name.
		Vector names = new RequestAttributeResolver().listAttributes("qstring:*", false);
		assertEquals(2, names.size());
		try {
			// Request attributes can only be read; setting one raises SchemaException.
			new RequestAttributeResolver().setAttribute("form:f", "3");
			fail();
		}
		catch (SchemaException expected) {
		}
		Platform.setFileLocation(null);
		// With no file location set, there is no request and the attribute list is empty.
		assertEquals(0, new RequestAttributeResolver().listAttributes(null, false).size());
	}

	@Test
	public void registryFindsWhatItRegistersAndScans() throws Exception {
		PluginRegistry registry = new PluginRegistry();
		// registerClass makes the operation findable by its lowercase simple name and by its
		// lowercase binary name with the $ of the nested class.
		registry.registerClass(SplitOperation.class, "");
		assertNotNull(registry.getOperation("splitoperation"));
		assertNotNull(registry.getOperation("calrirex.scriptenginetest$splitoperation"));
		assertNull(registry.getFormatter("isnumeric"));
		// Formatters come only from scanning the location that holds IsNumericFunction; scanning
		// registers them as formatters, not as operations.
		registry.scanPackage(new File(IsNumericFunction.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "");
		assertEquals("CalriRex.IsNumericFunction", registry.getFormatter("isnumeric").getFullName());
		assertNotNull(registry.getFormatter("dayofweek"));
		assertNull(registry.getOperation("isnumeric"));
	}

	private File writeEvent(String name, String script) throws Exception {
		// Each call makes a new temporary directory and points dir at it, so the files added by
		// hand afterwards must follow the call.
		dir = Files.createTempDirectory("events").toFile();
		new File(dir, "events").mkdir();
		FileOutputStream out = new FileOutputStream(new File(dir, "events/" + name + ".rsb"));
		out.write(script.getBytes("UTF-8"));
		out.close();
		return dir;
	}

	@Test
	public void eventsRunQueueAndLogTheirFailures() throws Exception {
		writeEvent("echo", "<rsb:script><rsb:push/></rsb:script>");
		FileOutputStream bad = new FileOutputStream(new File(dir, "events/bad.rsb"));
		bad.write("<rsb:script><rsb:throw code=\"9\" desc=\"broken\"/></rsb:script>".getBytes("UTF-8"));
		bad.close();
		FileOutputStream log = new FileOutputStream(new File(dir, "events/log.rsb"));
		log.write("<rsb:script><rsb:call op=\"RecordOperation\"/></rsb:script>".getBytes("UTF-8"));
		log.close();
		// The host reads event scripts from the events folder under this directory.
		ScriptHost eventHost = new ScriptHost(dir.getPath());
		eventHost.registry.registerClass(RecordOperation.class, "");
		EventStore store = new EventStore(eventHost);
		EventData e = new EventData();
		e.put("who", "me");
		Vector rows = store.runEvent("echo", e);
		assertEquals("me", ((EventData) rows.get(0)).getValue("who"));
		assertTrue(store.eventExists("echo.rsb"));
		// A missing event and a failing one both give null; the failure also runs the log event,
		// which records type "error" and a message naming the event and the thrown description.
		assertNull(store.runEvent("missing", e));
		assertNull(store.runEvent("bad", e));
		assertEquals(1, logged.size());
		assertTrue(((String) logged.get(0)).startsWith("error: Exception caused when trying to execute the event bad."));
		assertTrue(((String) logged.get(0)).contains("broken"));

		final Vector got = new Vector();
		final CountDownLatch done = new CountDownLatch(1);
		// queueEvent runs the event later and hands its rows to the callback; the latch waits up
		// to 10 seconds for that.
		store.queueEvent("echo", e, new Callback() {
			public void onComplete(Vector results) {
				got.addAll(results);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("me", ((EventData) got.get(0)).getValue("who"));
		store.disable();
	}
}
