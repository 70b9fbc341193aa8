/*
 * A CloneableObject subtype that declares no members of its own.
 */
package CalriRex;

public class DataItem extends CloneableObject {
}
