/*
 * Checks licence lookups against an empty folder: before each test DIR_PROPERTY is pointed at a
 * new temporary directory and afterwards the earlier value is restored or cleared, so the
 * machine's own licences are never read and later tests see the property unchanged.
 */
package CalriRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseManagerTest {

	private String saved;

	@Before
	public void emptyLicenseDir() throws Exception {
		saved = System.getProperty(LicenseManager.DIR_PROPERTY);
		System.setProperty(LicenseManager.DIR_PROPERTY, Files.createTempDirectory("licenses").toString());
	}

	@After
	public void restore() {
		if (saved == null)
			System.clearProperty(LicenseManager.DIR_PROPERTY);
		else
			System.setProperty(LicenseManager.DIR_PROPERTY, saved);
	}

	@Test
	public void noLicenceGivesNoKeyAndNoStatus() {
		// The status slot starts at 7 so the test can see the check write 0 rather than leave it
		// alone.
		int[] r = { 7 };
		assertNull(LicenseManager.checkMachineKey(13, getClass(), r));
		assertEquals(0, r[0]);
		r[0] = 7;
		LicenseManager.checkRuntimeKey(13, getClass(), "AB12-CD34", r);
		assertEquals(0, r[0]);
		assertNull(LicenseManager.GetMachineKey());
		assertEquals(LicenseStatus.NONE, LicenseStatus.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey()));
		// A key that is not the installed licence is no licence either.
		assertEquals(LicenseStatus.INVALID, LicenseStatus.LIC_TYPE_OF_LICENSE("AB12-CD34"));
	}

	@Test
	public void onlyValidStatusPassesAndStartNeedsIt() throws Exception {
		// An empty subclass uses DaemonService's own checkLicense and start.
		DaemonService s = new DaemonService() {};
		// Lowercase "valid" and null are refused along with the two named statuses, so anything
		// but an exact match fails.
		String[] refused = { LicenseStatus.NONE, LicenseStatus.INVALID, "valid", null };
		for (int i = 0; i < refused.length; i++) {
			try {
				s.checkLicense(refused[i], "Product X");
				fail("passed " + refused[i]);
			}
			catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Product X") && e.getMessage().contains("-license"));
			}
		}
		try {
			// With the folder empty there is no licence, so start must refuse.
			s.start("Product X");
			fail("started unlicensed");
		}
		catch (Exception e) {
			assertEquals("Product X is not licensed.", e.getMessage());
		}
	}
}
