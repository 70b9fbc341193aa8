/*
 * Adds an integer error code to an exception's message and provides a static table that maps the
 * TYPE_ constants to byte codes.
 */
package CalriRex;

class ErrorCodeException
    extends Exception
{

    public ErrorCodeException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Only TYPE_BOOLEAN and TYPE_INTEGER (both 16) and TYPE_DECIMAL (14) have their own codes.
     * TYPE_NULL, every other constant and any unknown number return 20; for example, TYPE_STRING
     * (10) maps to 20.
     */
    public static byte mapTypeToCode(int type)
    {
        switch(type)
        {
        default:
            return 20;

        case TYPE_NULL:
            return 20;

        case TYPE_BOOLEAN:
        case TYPE_INTEGER:
            return 16;

        case TYPE_DECIMAL:
            return 14;
        }
    }

    public static final int TYPE_NULL = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_DECIMAL = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_STRING = 10;
    public static final int TYPE_BINARY = 11;
    public static final int TYPE_DATE = 13;
    public static final int TYPE_TIME = 14;
    public static final int TYPE_DATETIME = 15;
    public static final int TYPE_ARRAY = 16;
    public static final int TYPE_STRUCT = 17;
    public static final int TYPE_BYTES = 19;
    public static final int TYPE_OTHER = 20;
    private int errorCode;
}
