/*
 * Holds an entity's columns in write order; callers fill the public Vector directly.
 */
package CalriRex;

import java.util.Vector;

/**
 * The shape of an entity: its columns in the order their values are written.
 */
public class EntitySet
{
	public Vector columns = new Vector();
}
