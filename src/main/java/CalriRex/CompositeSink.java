/*
 * Joins the DataSink and EventSink contracts into one type, adding no members.
 */
package CalriRex;

public interface CompositeSink
    extends DataSink, EventSink
{
}
