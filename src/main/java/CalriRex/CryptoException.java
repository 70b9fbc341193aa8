/*
 * Adds nothing to ComponentException but its type; the code and message pass straight up.
 */
package CalriRex;

/**
 * A key, IV, setting or data that a cipher refuses.
 */
public class CryptoException extends ComponentException
{

    public CryptoException(int code, String message)
    {
        super(code, message);
    }
}
