/*
 * Serves as an empty abstract base type for feed formatters.
 */
package CalriRex;

public abstract class FeedFormatterBase {
}
