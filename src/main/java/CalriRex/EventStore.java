/*
 * Runs named event scripts from an events directory, either immediately on the caller's thread or
 * queued for a background worker. Both paths resolve the name under the same base directory, add
 * ".rsb" when it is missing, and skip names with no file. queueEvent and disable use the queue as
 * their lock, and the queue is also handed to the LogWorker built in the constructor, whose thread
 * queueEvent starts on first use. Failures are reported by running a "log" event the same way.
 */
package CalriRex;

import java.io.File;
import java.util.Vector;

public class EventStore {

	public static final String EVENTS_DIR_NAME = "events";

	private String baseDir;

	private String appName;
	private String appVersion;

	public ScriptHost scriptHost = null;
	private LogWorker logWriter = null;
	private Vector queue = null;
	private Thread workerThread = null;

	public EventStore(ScriptHost sh) {
		// The base directory is the platform file location's ~/events, then the script host's base
		// directory, then ./events under the working directory.
		FileLocation fs = Platform.getFileLocation();
		if (fs != null)
			baseDir = fs.resolve("~/" + EVENTS_DIR_NAME);	
		else if (sh.getBaseDir() != null)
			baseDir = PathUtil.combine(sh.getBaseDir(), EVENTS_DIR_NAME);
		else 
			baseDir = PathUtil.combine(".", EVENTS_DIR_NAME);
			
		scriptHost = sh;

		queue = new Vector();
		String logFile = PathUtil.combine(baseDir, "log.rsb");

		logWriter = new LogWorker(sh, queue, logFile);
	}

	public void disable() {
		synchronized (queue) {
			logWriter.stopped = true;
		}
	}

	public boolean eventExists(String name) {
		String fileName = PathUtil.combine(baseDir, name);
		if (!fileName.endsWith(".rsb"))
			fileName += ".rsb";
	
		return new File(fileName).exists();
	}

	public Vector runEvent(String name, EventData event) {
		try {
			if (name == null || name.length() < 1 || scriptHost == null)
				return null;

			ResultCollector resultCollector = new ResultCollector(null);
			resultCollector.setEnabled(true);
			Result result = scriptHost.createContext(resultCollector, null, null);
			Writer w = ((ScriptContext) result).getWriter();

			// A context is created to get its writer, which is passed to PathUtil.resolve along
			// with baseDir.
			String fileName = PathUtil.resolve(w, baseDir, name);
			if (!fileName.endsWith(".rsb"))
				fileName += ".rsb";

			File f = new File(fileName);

			if (!f.exists())	
				return null;                          	

			w.options.synchronous = true;
			scriptHost.setListener(result, new EventListener(event));

			((ScriptContext) result).run(fileName);

			return resultCollector.getResults();

		} catch (Throwable t) {
			// Excluding "log" stops an error inside the log event from recursing.
			if (!name.toLowerCase().equals("log")) {
				EventData log = new EventData();
				log.put("message", "Exception caused when trying to execute the event " + name + ".\n" + StackTrace.format(t));
				log.put("type", "error");
				log.put("timestamp", Clock.now());
				runEvent("log", log);
			}
		}
		return null;
	}

	public void queueEvent(String name, EventData event, Callback callback) {
		if (PathUtil.isDisabled())
			return;

		try {
			if (name == null || name.length() < 1  || scriptHost == null) {
				callback.onComplete(null);
				return;
			}

			ResultCollector resultCollector = new ResultCollector(null);

			Result result = scriptHost.createContext(resultCollector, null, null);

			Writer w = ((ScriptContext) result).getWriter();

			String fileName = PathUtil.resolve(w, baseDir, name);			
			if (!fileName.endsWith(".rsb"))
				fileName += ".rsb";

			File f = new File(fileName);

			// A missing file returns without calling callback, unlike an empty name, which
			// completes the callback with null.
			if (!f.exists())
				return;	

			EventTask task = new EventTask(fileName, name, event, callback);			

			synchronized (queue) {
				queue.add(task);

				// start the worker thread on demand, then wake it up
				if (workerThread == null || !workerThread.isAlive()) {
					workerThread = new Thread(logWriter);
					workerThread.setDaemon(true);
					workerThread.start();
				}									
				Monitor.signal(queue);
			}
		} catch (Throwable t) {
			if (!name.toLowerCase().equals("log")) {
				EventData log = new EventData();
				log.put("message", "Exception caused when trying to execute the event " + name + ".\n" + StackTrace.format(t));
				log.put("type", "error");
				log.put("timestamp", Clock.now());
				queueEvent("log", log, callback);
			}
		}
	}

}
