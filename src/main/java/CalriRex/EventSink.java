package CalriRex;

/**
 * Contract for a receiver of events. Nothing calls it yet.
 */
public interface EventSink
{
}
