package CalriRex;

/**
 * The base of operations that a plug-in jar offers as a connector.
 */
public abstract class ConnectorBase extends OperationBase {
}
