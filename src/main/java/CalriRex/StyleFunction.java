package CalriRex;

public class StyleFunction extends FormatterBase
    implements AttributeFormatter
{

    public StyleFunction()
    {
    }

    public String getDescription()
    {
        return (new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append("<rsb:info title='[rss:attr | ").append(FormatterUtil.getName(this)).append("(style)]' desc='Adds style to the string represented by the attribute value.'>").toString()).append("<ns prefix=HTML             name=http://www.formatters.example/formatters/html />").toString()).append("<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />").toString()).append("<output desc='The string after the style was added.' />").toString()).append("</rsb:info>").toString();
    }

    @Override
    public String evaluate(String value, String params[])
        throws SchemaException
    {
        if (params.length < 1)
        {
            throw new SchemaException(FormatterUtil.getName(this), "You must set one parameter.");
        } else
        {
            return (new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append("<span style=\"").append(params[0]).toString()).append("\">").toString()).append(value).toString()).append("</span>").toString();
        }
    }
}
