/*
 * Turns a product's arguments into CommandLineOptions and then runs a DaemonService in the
 * foreground. Callers use parse before run. run relies on the service's start, stop and
 * waitForStop, called in that order.
 */
package CalriRex;

/**
 * Reads the command line of a product's main class and runs its service until the process is
 * stopped.
 */
public class CommandLine {

	public static final String NODE_ID = "nodeid";
	public static final String VERSION = "version";
	public static final String INSTALL_LICENSE = "license";

	/**
	 * Canonical spellings: parse stores these, so CommandLineOptions.has matches them exactly.
	 */
	private static final String[] OPTIONS = { NODE_ID, VERSION, INSTALL_LICENSE };

	private static final String USAGE = "Usage: java -jar <driver jar> [option]\n"
		+ "  -" + VERSION + "   print the version\n"
		+ "  -" + NODE_ID + "    print this machine's node id\n"
		+ "  -" + INSTALL_LICENSE + "   install a licence (asks for name, e-mail and key)\n"
		+ "With no option the service runs until it is stopped.";

	// Options are spelt -name or --name; anything else is refused with the usage, so a typing
	// slip never falls through to starting the service.
	public static CommandLineOptions parse(String[] args) {
		CommandLineOptions options = new CommandLineOptions();
		for (int i = 0; i < args.length; i++) {
			// "--version" and "-Version" both give "version" and "Version"; an argument without a
			// leading dash leaves name null and is refused below.
			String name = args[i].startsWith("--") ? args[i].substring(2)
				: args[i].startsWith("-") ? args[i].substring(1) : null;
			String known = null;
			for (int j = 0; name != null && j < OPTIONS.length; j++) {
				if (OPTIONS[j].equalsIgnoreCase(name))
					known = OPTIONS[j];
			}
			if (known == null)
				throw new IllegalArgumentException("Unknown option: " + args[i] + "\n" + USAGE);
			// The canonical case is stored, so "-VERSION" is later found by has("version"); a
			// repeated option is simply stored twice.
			options.add(known);
		}
		return options;
	}

	// Blocks until the process is stopped; the shutdown hook stops the service on the way out.
	public static void run(final DaemonService service, CommandLineOptions options, String name) throws Exception {
		System.out.println(name);
		// When the service is unlicensed, start throws before the hook is added, so nothing is
		// registered for a run that never began.
		service.start(name);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				service.stop();
			}
		});
		System.out.println("Running. Stop with Ctrl+C.");
		// Returns once the hook's stop releases the service's latch.
		service.waitForStop();
	}
}
