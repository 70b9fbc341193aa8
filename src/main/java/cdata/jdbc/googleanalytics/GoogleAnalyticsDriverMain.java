/*
 * Command-line entry point that parses the arguments and then does one of four things. It prints
 * the node id, prints the version banner, or runs the license installer reading answers from
 * standard input. Otherwise it starts the daemon through CommandLine.run. The flags are tested in
 * that order, so the first one present wins. Any exception prints its message and exits with
 * status -1.
 */
package cdata.jdbc.googleanalytics;

import CalriRex.CommandLine;
import CalriRex.LicenseManager;
import CalriRex.CommandLineOptions;

import java.io.InputStreamReader;

public class GoogleAnalyticsDriverMain {

	public static void main(String[] args) {
		try {
		CommandLineOptions options = CommandLine.parse(args);
		if (options.has(CommandLine.NODE_ID)) {
			System.out.println(LicenseManager.LIC_GETNODEID());
			return;
		}
		else if (options.has(CommandLine.VERSION)) {
			System.out.println("\r\nExampleCo JDBC Driver for Google Analytics 2015 (Build: 15.0.5816.0)\r\nCopyright (c) 2015 ExampleCo - All rights reserved.");
			return;
		}
		else if (options.has(CommandLine.INSTALL_LICENSE)) {
			googleanalytics2015LicenseInstaller i = new googleanalytics2015LicenseInstaller();
			i.setResponseReader(new InputStreamReader(System.in));
			i.install();
			return;
		}
		CommandLine.run(new googleanalytics2015Daemon(),options,"ExampleCo JDBC Driver For Google Analytics 2015");
		}
		catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			System.exit(-1);
		}
	}
}
