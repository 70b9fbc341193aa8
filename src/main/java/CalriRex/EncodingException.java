/*
 * Signals a charset or codec failure as a component error with code 800.
 */
package CalriRex;

/**
 * A charset or codec that cannot do its work: an unknown charset name, an unknown codec format
 * or input the codec cannot read. Unchecked like the other component errors.
 */
public class EncodingException extends ComponentException
{
    public EncodingException(String message)
    {
        super(800, message);
    }
}
