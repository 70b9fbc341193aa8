package CalriRex;

/**
 * The base of the formatters that values run through, as in [attr | name(args)].
 */
public abstract class FormatterBase {
}
