/*
 * Plain holder of public fields; the constructor sets the strings empty, mode to
 * ServerMode.DEFAULT and handler to null.
 */
package CalriRex;

public class ServerConfig
{

    public ServerConfig()
    {
        name = "";
        location = "";
        secret = "";
        mode = ServerMode.DEFAULT;
        handler = null;
    }

    public String name;
    public String location;
    public String secret;
    public ServerMode mode;
    public ServerHandler handler;
}
