/*
 * Registers itself as a JDBC driver when the class loads and turns URLs with any of three accepted
 * prefixes into connections. acceptsURL decides which URLs qualify. connect and getPropertyInfo
 * both cut off the matched prefix plus one separator character and parse the rest with
 * ConnectionStringParser. connect fills a ConnectionSettings from the caller's Properties or
 * built-in defaults, lets URL parameters override them, then prepares it and passes it to
 * ConnectionFactory. getPropertyInfo merges the same sources and reports them sorted by key.
 */
package cdata.jdbc.googleanalytics;

import CalriRex.ConnectionStringParser;
import CalriRex.LicenseManager;
import CalriRex.ConnectionFactory;
import CalriRex.Localization;
import CalriRex.DriverException;
import CalriRex.ConnectionSettings;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class GoogleAnalyticsDriver implements Driver {

	/**
	 * The prefixes are compared against a lowercased URL, so they must stay lowercase to match.
	 */
	private static final String rssBusUrlPrefix = "jdbc:rssbus:googleanalytics";
	private static final String cdataUrlPrefix = "jdbc:cdata:googleanalytics";
	private static final String googleAnalyticsUrlPrefix = "jdbc:googleanalytics";
	static {
		// The language is set before registering, and any registration exception is swallowed so
		// that loading the class does not fail because of it.
		Localization.setLanguage("en");
		try {
			DriverManager.registerDriver(new GoogleAnalyticsDriver());
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Returns the key from LicenseManager.checkMachineKey, or an empty string if that call throws
	 * or returns null, so callers never get null; the one-element int array passed in is never
	 * read afterwards.
	 */
	public static String getRTK() {
		String rtkey = null;
		try {
			rtkey = LicenseManager.checkMachineKey(13, new GoogleAnalyticsDriver().getClass(), new int[1]);
		}
		catch (Exception ne) {
		}
		if (rtkey == null)
			rtkey = "";
		return rtkey;
	}

	public boolean acceptsURL(String url) throws SQLException {
		String lcUrl = url.toLowerCase();
		boolean accepted = false;
		if(url != null) {
			accepted = lcUrl.startsWith(rssBusUrlPrefix) || lcUrl.startsWith(cdataUrlPrefix);
			if(!accepted && lcUrl.startsWith(googleAnalyticsUrlPrefix)) {
				accepted = !lcUrl.startsWith(googleAnalyticsUrlPrefix+":\\") && !lcUrl.startsWith(googleAnalyticsUrlPrefix+"://");
			}
		}
		return accepted;
	}

	public Connection connect(String url) throws SQLException {
		return connect(url,new Properties());
	}

	public Connection connect(String urlString, Properties props) throws SQLException {
		// Returning null rather than throwing lets DriverManager try other registered drivers for
		// a URL this driver does not accept.
		if (!acceptsURL(urlString)) {
			return null;
		}
		String url = "";
		// The prefixes are tested in this order and the first match wins. The extra character
		// skipped is the separator, so "jdbc:cdata:googleanalytics:Timeout=90" leaves
		// "Timeout=90". A URL equal to a bare prefix leaves url empty. The substring is taken from
		// the original string, so the case of the parameters is kept.
		if (urlString.toLowerCase().startsWith(rssBusUrlPrefix) && urlString.length() > rssBusUrlPrefix.length()) {
			url = urlString.substring(rssBusUrlPrefix.length() + 1);
		}
		else if (urlString.toLowerCase().startsWith(googleAnalyticsUrlPrefix) && urlString.length() > googleAnalyticsUrlPrefix.length()) {
			url = urlString.substring(googleAnalyticsUrlPrefix.length() + 1);
		}
		else if (urlString.toLowerCase().startsWith(cdataUrlPrefix) && urlString.length() > cdataUrlPrefix.length()) {
			url = urlString.substring(cdataUrlPrefix.length() + 1);
		}

		ConnectionSettings settings = null;
		try {
			settings = new ConnectionSettings("JDBC Driver");
		}
		catch (Exception e){
			throw new DriverException(e.getMessage());
		}
		// Caller keys are normalized by removing spaces and lowercasing, so "Auto Cache" and
		// "AUTOCACHE" both become "autocache". The cast requires String keys, and it runs outside
		// the try block below. Values are copied as objects, so Properties.getProperty later
		// treats a non-String value as absent and falls back to the default.
		Properties adapt = new Properties();
		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String newKey = key.replace(" ", "").toLowerCase();
			adapt.put(newKey, props.get(key));
		}
		try {
		// settings.url keeps the full original URL, prefix included, while only the stripped
		// remainder is parsed for parameters.
		settings.url = urlString;

		// Every known setting is given a value here, from the normalized caller properties or else
		// the literal default shown, before any URL parameter is applied.
		settings.setProperty("AutoCache",adapt.getProperty("autocache","false").toString());
		settings.setProperty("CacheConnection",adapt.getProperty("cacheconnection",""));
		settings.setProperty("CacheDriver",adapt.getProperty("cachedriver",""));
		settings.setProperty("CacheLocation",adapt.getProperty("cachelocation",""));
		settings.setProperty("CacheMetadata",adapt.getProperty("cachemetadata","false").toString());
		settings.setProperty("DefaultFilter",adapt.getProperty("defaultfilter","EndDate=Today"));
		settings.setProperty("FirewallPassword",adapt.getProperty("firewallpassword",""));
		settings.setProperty("FirewallPort",adapt.getProperty("firewallport",""));
		settings.setProperty("FirewallServer",adapt.getProperty("firewallserver",""));
		settings.setProperty("FirewallType",adapt.getProperty("firewalltype","NONE"));
		settings.setProperty("FirewallUser",adapt.getProperty("firewalluser",""));
		settings.setProperty("InitiateOAuth",adapt.getProperty("initiateoauth","OFF"));
		settings.setProperty("Location",adapt.getProperty("location",""));
		settings.setProperty("Logfile",adapt.getProperty("logfile",""));
		settings.setProperty("MaxLogFileSize",adapt.getProperty("maxlogfilesize",""));
		settings.setProperty("OAuthAccessToken",adapt.getProperty("oauthaccesstoken",""));
		settings.setProperty("OAuthClientId",adapt.getProperty("oauthclientid",""));
		settings.setProperty("OAuthClientSecret",adapt.getProperty("oauthclientsecret",""));
		settings.setProperty("OAuthJWTCert",adapt.getProperty("oauthjwtcert",""));
		settings.setProperty("OAuthJWTCertPassword",adapt.getProperty("oauthjwtcertpassword",""));
		settings.setProperty("OAuthJWTCertSubject",adapt.getProperty("oauthjwtcertsubject","*"));
		settings.setProperty("OAuthJWTCertType",adapt.getProperty("oauthjwtcerttype",""));
		settings.setProperty("OAuthJWTIssuer",adapt.getProperty("oauthjwtissuer",""));
		settings.setProperty("OAuthJWTSubject",adapt.getProperty("oauthjwtsubject",""));
		settings.setProperty("OAuthRefreshToken",adapt.getProperty("oauthrefreshtoken",""));
		settings.setProperty("OAuthSettingsLocation",adapt.getProperty("oauthsettingslocation","%APPDATA%\\ExampleCo\\GoogleAnalytics Data Provider\\OAuthSettings.txt"));
		settings.setProperty("Offline",adapt.getProperty("offline","false").toString());
		settings.setProperty("Other",adapt.getProperty("other",""));
		settings.setProperty("Pagesize",adapt.getProperty("pagesize","10000"));
		settings.setProperty("Profile",adapt.getProperty("profile",""));
		settings.setProperty("ProxyAuthScheme",adapt.getProperty("proxyauthscheme",""));
		settings.setProperty("ProxyAutoDetect",adapt.getProperty("proxyautodetect","True").toString());
		settings.setProperty("ProxyPassword",adapt.getProperty("proxypassword",""));
		settings.setProperty("ProxyPort",adapt.getProperty("proxyport",""));
		settings.setProperty("ProxyServer",adapt.getProperty("proxyserver",""));
		settings.setProperty("ProxySSLType",adapt.getProperty("proxyssltype",""));
		settings.setProperty("ProxyUser",adapt.getProperty("proxyuser",""));
		settings.setProperty("PseudoColumns",adapt.getProperty("pseudocolumns",""));
		settings.setProperty("QueryCache",adapt.getProperty("querycache",""));
		settings.setProperty("Readonly",adapt.getProperty("readonly","false").toString());
		settings.setProperty("RTK",adapt.getProperty("rtk",""));
		settings.setProperty("SamplingLevel",adapt.getProperty("samplinglevel","DEFAULT"));
		settings.setProperty("SSLCert",adapt.getProperty("sslcert",""));
		settings.setProperty("Tables",adapt.getProperty("tables",""));
		settings.setProperty("Timeout",adapt.getProperty("timeout","60"));
		settings.setProperty("Verbosity",adapt.getProperty("verbosity","1"));



		// URL parameters are applied after the caller properties, so they override them. For
		// example, props timeout=30 with URL "Timeout=90" ends as 90. URL keys only lose their
		// spaces and are not lowercased, and their values are trimmed.
		Hashtable urlProps = ConnectionStringParser.parse(url);
		for (Enumeration en = urlProps.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			String value = ((String) urlProps.get(key)).trim();
			key = key.replace(" ", "");
			settings.setProperty(key, value);
		}
		// prepare runs on the fully populated settings before ConnectionFactory.create receives
		// them.
		settings.prepare();
		return ConnectionFactory.create(settings);
		} catch (Exception e) {
			// Any failure while filling, preparing or creating the connection surfaces as a
			// DriverException carrying only the original message.
			throw new DriverException(e.getMessage());
		}
	}

	/**
	 * Reports driver version 0.0.
	 */
	public int getMajorVersion() {
		return 0;
	}
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Reports the effective connection properties without connecting. It strips the prefix the
	 * same way connect does, and a null props is replaced by an empty set.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String urlString, Properties props) throws SQLException {
		String url = "";
		if(props == null) {
			props = new Properties();
		}
		if (urlString.toLowerCase().startsWith(rssBusUrlPrefix) && urlString.length() > rssBusUrlPrefix.length()) {
			url = urlString.substring(rssBusUrlPrefix.length() + 1);
		}
		else if (urlString.toLowerCase().startsWith(googleAnalyticsUrlPrefix) && urlString.length() > googleAnalyticsUrlPrefix.length()) {
			url = urlString.substring(googleAnalyticsUrlPrefix.length() + 1);
		}
		else if (urlString.toLowerCase().startsWith(cdataUrlPrefix) && urlString.length() > cdataUrlPrefix.length()) {
			url = urlString.substring(cdataUrlPrefix.length() + 1);
		}

		Hashtable urlProps = new Hashtable();
		// Unlike the stripping above, this check is case-sensitive, so a URL with an uppercase
		// prefix gets stripped but its parameters are not parsed and urlProps stays empty.
		if(urlString != null && (urlString.startsWith(googleAnalyticsUrlPrefix) || urlString.startsWith(rssBusUrlPrefix) || urlString.startsWith(cdataUrlPrefix))) {
			try {
				urlProps = ConnectionStringParser.parse(url);
			} catch (Exception e) {
				throw new DriverException(e.getMessage());
			}
		}
		Properties adapt = new Properties();
		// URL keys are stripped of spaces and lowercased so they can be compared with the
		// lowercase setting names below.
		for (Enumeration en = urlProps.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			String value = ((String) urlProps.get(key)).trim();
			key = key.replace(" ", "");
			adapt.put(key.toLowerCase(), value);
		}
		// For each known setting, a URL value is kept if present; otherwise the value comes from
		// props under the lowercase name only, or from the default. A caller key spelled
		// "AutoCache" is therefore not seen here, though connect would normalize it.
		String id = "AutoCache";
		String dflt = props.getProperty("autocache","false").toString();
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "CacheConnection";
		dflt = props.getProperty("cacheconnection","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "CacheDriver";
		dflt = props.getProperty("cachedriver","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "CacheLocation";
		dflt = props.getProperty("cachelocation","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "CacheMetadata";
		dflt = props.getProperty("cachemetadata","false").toString();
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "DefaultFilter";
		dflt = props.getProperty("defaultfilter","EndDate=Today");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "FirewallPassword";
		dflt = props.getProperty("firewallpassword","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "FirewallPort";
		dflt = props.getProperty("firewallport","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "FirewallServer";
		dflt = props.getProperty("firewallserver","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "FirewallType";
		dflt = props.getProperty("firewalltype","NONE");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "FirewallUser";
		dflt = props.getProperty("firewalluser","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "InitiateOAuth";
		dflt = props.getProperty("initiateoauth","OFF");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Location";
		dflt = props.getProperty("location","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Logfile";
		dflt = props.getProperty("logfile","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "MaxLogFileSize";
		dflt = props.getProperty("maxlogfilesize","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthAccessToken";
		dflt = props.getProperty("oauthaccesstoken","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthClientId";
		dflt = props.getProperty("oauthclientid","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthClientSecret";
		dflt = props.getProperty("oauthclientsecret","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTCert";
		dflt = props.getProperty("oauthjwtcert","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTCertPassword";
		dflt = props.getProperty("oauthjwtcertpassword","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTCertSubject";
		dflt = props.getProperty("oauthjwtcertsubject","*");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTCertType";
		dflt = props.getProperty("oauthjwtcerttype","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTIssuer";
		dflt = props.getProperty("oauthjwtissuer","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthJWTSubject";
		dflt = props.getProperty("oauthjwtsubject","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthRefreshToken";
		dflt = props.getProperty("oauthrefreshtoken","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "OAuthSettingsLocation";
		dflt = props.getProperty("oauthsettingslocation","%APPDATA%\\ExampleCo\\GoogleAnalytics Data Provider\\OAuthSettings.txt");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Offline";
		dflt = props.getProperty("offline","false").toString();
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Other";
		dflt = props.getProperty("other","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Pagesize";
		dflt = props.getProperty("pagesize","10000");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Profile";
		dflt = props.getProperty("profile","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyAuthScheme";
		dflt = props.getProperty("proxyauthscheme","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyAutoDetect";
		dflt = props.getProperty("proxyautodetect","True").toString();
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyPassword";
		dflt = props.getProperty("proxypassword","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyPort";
		dflt = props.getProperty("proxyport","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyServer";
		dflt = props.getProperty("proxyserver","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxySSLType";
		dflt = props.getProperty("proxyssltype","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "ProxyUser";
		dflt = props.getProperty("proxyuser","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "PseudoColumns";
		dflt = props.getProperty("pseudocolumns","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "QueryCache";
		dflt = props.getProperty("querycache","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Readonly";
		dflt = props.getProperty("readonly","false").toString();
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "RTK";
		dflt = props.getProperty("rtk","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "SamplingLevel";
		dflt = props.getProperty("samplinglevel","DEFAULT");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "SSLCert";
		dflt = props.getProperty("sslcert","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Tables";
		dflt = props.getProperty("tables","");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Timeout";
		dflt = props.getProperty("timeout","60");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}
		id = "Verbosity";
		dflt = props.getProperty("verbosity","1");
		if(!adapt.containsKey(id.toLowerCase())) {
		    adapt.put(id.toLowerCase(),dflt);
		}

		// The keys are already lowercase. Sorting gives a stable alphabetical order, and the list
		// includes any extra URL keys that are not among the known settings.
		List sortedKeys = new ArrayList();
		for (Enumeration en = adapt.keys(); en.hasMoreElements();) {
			sortedKeys.add(en.nextElement().toString().toLowerCase());
		}
		Collections.sort(sortedKeys);

		List pinfos = new ArrayList();
		for (int i = 0; i < sortedKeys.size(); i++) {
			String key = (String) sortedKeys.get(i);
			String value = (String) adapt.get(key);
			// Keys named user or password are reported with a trailing space
			if (key.equalsIgnoreCase("user")) {
				key += " ";
			}
			else if (key.equalsIgnoreCase("password")) {
				key += " ";
			}
			pinfos.add(toPropertyInfo(key,value));
		}
		return (DriverPropertyInfo[]) pinfos.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Wraps one key/value pair with a null description; the required flag and choices keep
	 * DriverPropertyInfo's defaults.
	 */
	private DriverPropertyInfo toPropertyInfo(String key, String value) {
		DriverPropertyInfo p = new DriverPropertyInfo(key, null);
		p.value = value;
		return p;
	}

	/**
	 * Declares the driver not JDBC-compliant.
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * Always throws, so callers cannot obtain a parent java.util.logging logger from this driver.
	 */
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}
}
