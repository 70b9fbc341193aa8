package CalriRex;

/**
 * StackTrace under the name the feed writer uses.
 */
public class ExceptionUtil extends StackTrace
{
}
