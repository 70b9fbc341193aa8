/*
 * Stores and looks up per-product licence keys, each in a properties file that also records the
 * product number and a node id derived from this machine. storeLicense writes the file with the
 * current node id, and installedKey reads it back, accepting the key only when the product and
 * node still match, so a file copied to another machine yields no key. checkMachineKey and
 * checkRuntimeKey record the product in shared static state that GetMachineKey later reads, so one
 * of them must run first. The node id is computed once and then cached for the process.
 */
package CalriRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The licences installed on this machine, one file per product, each bound to this machine's
 * node id. The directory is the license.dir system property, or a folder under the user's home.
 */
public class LicenseManager {

	public static final String DIR_PROPERTY = "license.dir";

	/**
	 * Filled on the first call to LIC_GETNODEID and reused afterwards; that method is
	 * synchronized, so the id is computed only once.
	 */
	private static String nodeId = null;
	// GetMachineKey answers for the product of the last check.
	private static volatile int checkedProduct = 0;

	// A digest of the host name and the hardware addresses of the network interfaces, sorted so
	// that the order the system lists them in does not change it.
	public static synchronized String LIC_GETNODEID() {
		if (nodeId != null)
			return nodeId;
		StringBuilder source = new StringBuilder();
		try {
			// The host name leads the digest input; when it can't be resolved the input starts
			// directly with the hardware addresses.
			source.append(InetAddress.getLocalHost().getHostName());
		}
		catch (IOException e) {
			// No resolvable host name; the hardware addresses still identify the machine.
		}
		Vector<String> macs = new Vector<String>();
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e != null && e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();
				// veth links come and go with containers, so they would make the id change.
				if (ni.isLoopback() || ni.isVirtual() || ni.getName().startsWith("veth"))
					continue;
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0)
					macs.addElement(hex(mac));
			}
		}
		catch (IOException e) {
		}
		Collections.sort(macs);
		for (int i = 0; i < macs.size(); i++)
			source.append('\n').append(macs.elementAt(i));
		byte[] d;
		try {
			// The input is the host name followed by one newline-prefixed lowercase hex address
			// per interface; any change in either gives a different id.
			d = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes("UTF-8"));
		}
		catch (Exception ex) {
			// A missing digest algorithm or charset becomes an unchecked error, so callers never
			// receive a partial id.
			throw new IllegalStateException("SHA-256 is not available: " + ex.getMessage());
		}
		String h = hex(d).toUpperCase();
		// The id is the first 16 hex digits of the digest, in upper case, split into four groups
		// of four, shaped XXXX-XXXX-XXXX-XXXX.
		nodeId = h.substring(0, 4) + "-" + h.substring(4, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16);
		return nodeId;
	}

	// The key of the product's licence installed for this machine; null, with r[0] = 0, when there
	// is none.
	public static String checkMachineKey(int product, Class c, int[] r) {
		checkedProduct = product;
		String key = installedKey(product);
		// r is an out parameter and needs at least one element; it reports 1 exactly when a key
		// was found.
		r[0] = key != null ? 1 : 0;
		return key;
	}

	// r[0] = 1 only when the runtime key given is the key of the product's licence installed here.
	public static void checkRuntimeKey(int product, Class c, String key, int[] r) {
		checkedProduct = product;
		String installed = installedKey(product);
		// A null key gives 0 even when nothing is installed, because the null check comes before
		// the comparison.
		r[0] = key != null && key.equals(installed) ? 1 : 0;
	}

	public static String GetMachineKey() {
		// Zero means no check has run yet; a later check for a different product changes which
		// licence this returns.
		return checkedProduct == 0 ? null : installedKey(checkedProduct);
	}

	public static File licenseFile(int product) {
		String dir = System.getProperty(DIR_PROPERTY);
		// With no system property set, the folder is a licenses directory under the user's home.
		if (dir == null)
			dir = System.getProperty("user.home") + File.separator + ".exampleco" + File.separator + "licenses";
		return new File(dir, "product-" + product + ".lic");
	}

	// Called by the installer once the licence server has accepted the key.
	public static void storeLicense(int product, String name, String email, String key) throws IOException {
		Properties p = new Properties();
		p.setProperty("product", String.valueOf(product));
		p.setProperty("node", LIC_GETNODEID());
		p.setProperty("name", name);
		p.setProperty("email", email);
		p.setProperty("key", key);
		File f = licenseFile(product);
		// Creates any missing parent folders; if they can't be made, the FileOutputStream
		// constructor throws instead.
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, null);
		}
		finally {
			out.close();
		}
	}

	// A licence counts only for its own product and for the machine it was installed on.
	private static String installedKey(int product) {
		File f = licenseFile(product);
		if (!f.isFile())
			return null;
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			return null;
		}
		String key = p.getProperty("key");
		// The file must name this product and this machine's current node id and must hold a
		// non-blank key; otherwise it counts as no licence.
		if (!String.valueOf(product).equals(p.getProperty("product")) || !LIC_GETNODEID().equals(p.getProperty("node"))
			|| key == null || key.trim().length() == 0)
			return null;
		return key;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
