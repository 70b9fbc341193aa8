/*
 * Checks that ParameterValue recomputes isNil on every setValue, so a nil value turns non-nil once
 * text without a true xsi:nil follows.
 */
package CalriRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParameterValueTest {

	// nil follows each new value: null and an xsi:nil form are nil, other text is not.
	@Test
	public void nilFollowsValue() {
		ParameterValue v = new ParameterValue("urn:x", null);
		assertTrue(v.isNil());
		v.setValue("xsi:nil='true'");
		assertTrue(v.isNil());
		v.setValue("xsi:nil=\"false\"");
		assertFalse(v.isNil());
	}
}
