/*
 * Implemented by each parsed script element; write performs the element against the run's Writer.
 */
package CalriRex;

/**
 * What a script element does when the script runs.
 */
public interface Node {

	void write(Writer writer) throws SchemaException;
}
