/*
 * Holds the folder scripts run from and a PluginRegistry preloaded with three functions.
 * createContext builds a ScriptContext, copies the optional input item into its writer's current
 * item and, when given, replaces the writer's settings. setListener attaches a listener to a
 * context made by createContext.
 */
package CalriRex;

import java.util.Hashtable;

/**
 * Where scripts run: the base folder and the registry of operations and formatters. The engine's
 * own formatters are registered here.
 */
public class ScriptHost {

	public PluginRegistry registry = new PluginRegistry();
	private String baseDir;

	public ScriptHost(String baseDir) {
		this.baseDir = baseDir;
		registry.registerClass(DayOfWeekFunction.class, "");
		registry.registerClass(IsNumericFunction.class, "");
		registry.registerClass(StyleFunction.class, "");
	}

	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * A new run whose pushed items go to the collector; input is its input item's attributes and
	 * settings the caller's settings, either of them null for none.
	 */
	public Result createContext(ResultCollector collector, EventData input, Hashtable settings) {
		ScriptContext context = new ScriptContext(this, collector);
		if (input != null)
			new EventListener(input).fill(context.getWriter().getItem());
		if (settings != null)
			context.getWriter().settings = settings;
		return context;
	}

	// The listener's event becomes the input item when the script runs.
	public void setListener(Result result, EventListener listener) {
		((ScriptContext) result).listener = listener;
	}
}
