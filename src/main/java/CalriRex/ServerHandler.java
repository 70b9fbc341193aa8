package CalriRex;

/**
 * Contract for what serves a configured server's requests. Nothing calls it yet.
 */
public interface ServerHandler
{
}
