package CalriRex;

/**
 * Contract for a receiver of data. Nothing calls it yet.
 */
public interface DataSink
{
}
