/*
 * An abstract class with no members that serves only as a common supertype.
 */
package CalriRex;

public abstract class ItemFormatterBase {
}
