/*
 * Formatter that reports whether a string consists only of digits, returning one of two
 * caller-chosen strings that default to true and false. getHelpXml describes the call syntax and
 * both optional parameters.
 */
package CalriRex;

public class IsNumericFunction extends FormatterBase 
    implements ValueFormatter
{

    @Override
    public String format( String s, String params[] )
        throws IOException2
    {
        String ifnum = "true";
        String ifnotnum = "false";
        // params[0] replaces the numeric result and params[1] the non-numeric one. A null or
        // shorter array keeps the defaults.
        if( params != null && params.length > 0 )
            ifnum = params[0];
        if( params != null && params.length > 1 )
            ifnotnum = params[1];
        // A null or empty value counts as not numeric.
        if( FormatterUtil.isNullOrEmpty(s) )
        {
            return ifnotnum;
        } else
        {
            // Character.isDigit also accepts non-ASCII Unicode digits. A sign, decimal point or
            // space makes the value non-numeric, so "-5" and "1.5" return ifnotnum while "007"
            // returns ifnum.
            for( int i = 0; i < s.length(); i++ )
            {
                if( !Character.isDigit(s.charAt(i)) )
                    return ifnotnum;
            }

            return ifnum;
        }
    }

    public String getHelpXml()
    {
        return "<rsb:info title='[rss:attr | " + FormatterUtil.getName(this) + "([ifnum][, ifnotnum])]" +
               "' desc='Returns true (or ifnum) if all characters in the attribute value are digits and there is at least one character, false (or ifnotnum) otherwise.'>" +
               "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
               "<input name='ifnum' desc='The optional value returned if the attribute value is numeric.' default= 'true' />" +
               "<input name='ifnotnum' desc='The optional value returned if the attribute value is not numeric.' default= 'false' />" +
               "<output desc='The string true/false or ifnum/ifnotnum as described.'/>" +
               "</rsb:info>";
    }
}
