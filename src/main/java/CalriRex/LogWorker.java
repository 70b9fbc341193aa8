/*
 * Consumes a shared queue of tasks on its own thread, waiting on the queue's monitor while it is
 * empty and exiting when stopped or interrupted. Each task's script runs outside the lock in a
 * fresh context whose collector is enabled, and its results go to the task's callback.
 */
package CalriRex;

import java.util.Vector;

/**
 * The thread behind EventStore.queueEvent: takes each queued EventTask, runs its script and hands
 * the pushed items to its callback. A failure runs the log script with message, type and timestamp.
 */
public class LogWorker implements Runnable {

	public volatile boolean stopped = false;

	private ScriptHost host;
	private Vector queue;
	private String logFile;

	public LogWorker(ScriptHost host, Vector queue, String logFile) {
		this.host = host;
		this.queue = queue;
		this.logFile = logFile;
	}

	public void run() {
		while (true) {
			EventTask task;
			synchronized (queue) {
				// The loop re-checks the queue after every wake, so a spurious wake-up just waits
				// again; producers must notify the queue after adding a task or setting stopped.
				while (queue.isEmpty() && !stopped) {
					try {
						Monitor.await(queue);
					}
					catch (InterruptedException e) {
						return;
					}
				}
				// Stopping wins even with tasks still queued; those tasks are never run.
				if (stopped)
					return;
				task = (EventTask) queue.remove(0);
			}
			try {
				task.callback.onComplete(runScript(task.fileName, task.event));
			}
			catch (Throwable t) {
				// A failure in the log task itself is not logged again, which prevents a loop, and
				// nothing is logged when the log file is missing.
				if (!task.name.toLowerCase().equals("log") && new java.io.File(logFile).exists()) {
					EventData log = new EventData();
					log.put("message", "Exception caused when trying to execute the event " + task.name + ".\n" + StackTrace.format(t));
					log.put("type", "error");
					log.put("timestamp", Clock.now());
					try {
						runScript(logFile, log);
					}
					catch (Throwable ignored) {
						// a failing log script has nowhere left to report
					}
				}
			}
		}
	}

	private Vector runScript(String fileName, EventData event) throws IOException2 {
		ResultCollector collector = new ResultCollector(null);
		// A collector starts disabled, and without this call every pushed item would be dropped.
		collector.setEnabled(true);
		ScriptContext context = (ScriptContext) host.createContext(collector, event, null);
		context.run(fileName);
		return collector.getResults();
	}
}
