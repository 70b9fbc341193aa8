/*
 * Formatter that wraps the attribute value in an HTML span whose style attribute is the first
 * parameter.
 */
package CalriRex;

public class StyleFunction extends FormatterBase
    implements AttributeFormatter
{

    public StyleFunction()
    {
    }

    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | " + FormatterUtil.getName(this) + "(style)]' desc='Adds style to the string represented by the attribute value.'>" +
               "<ns prefix=HTML             name=http://www.formatters.example/formatters/html />" +
               "<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />" +
               "<output desc='The string after the style was added.' />" +
               "</rsb:info>";
    }

    @Override
    public String evaluate(String value, String params[])
        throws SchemaException
    {
        // Extra parameters are ignored, and value and style are inserted as given. For example,
        // "hi" with "color:red" gives <span style="color:red">hi</span>.
        if (params.length < 1)
        {
            throw new SchemaException(FormatterUtil.getName(this), "You must set one parameter.");
        } else
        {
            return "<span style=\"" + params[0] + "\">" + value + "</span>";
        }
    }
}
