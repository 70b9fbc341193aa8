/*
 * DEFAULT is the only constant a configuration can name.
 */
package CalriRex;

/**
 * How a configured server is run. Only the default mode is in use.
 */
public enum ServerMode
{
    DEFAULT
}
