/*
 * Formatter that parses the attribute value as a date, with an optional input format, and returns
 * the English weekday name. Any failure is reported as a SchemaException that carries the
 * formatter's name.
 */
package CalriRex;

public class DayOfWeekFunction extends FormatterBase
    implements AttributeFormatter
{

    public DayOfWeekFunction()
    {
    }

    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | " + FormatterUtil.getName(this) + "([inputformat])]' desc='Returns the day of week for the date represented by the attribute value.'>" +
               "<ns prefix='Date'           name=http://www.formatters.example/formatters/date />" +
               "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
               "<output desc='The day of the week.' />" +
               "</rsb:info>";
    }

    @Override
    public String evaluate(String value, String params[])
        throws SchemaException
    {
        try
        {
            String inputFormat = null;
            // A null or empty params array leaves the format null, and the parse call receives it
            // as is.
            if (params != null && params.length > 0)
            {
                inputFormat = params[0];
            }
            // Subtracting one maps a day value of 1 to index 0 (Monday). A value of 0 gives -1,
            // which is folded onto 6 (Sunday), as is a value of 7.
            int day = FormatterUtil.parseDate(value, DateSettings.getDefault(), inputFormat).getDayOfWeek() - 1;
            if (day < 0)
            {
                day = 6;
            }
            switch (day)
            {
            default:
                throw new SchemaException(FormatterUtil.getName(this), "Unknown day of week.");

            case 0:
                return "Monday";

            case 1:
                return "Tuesday";

            case 2:
                return "Wednesday";

            case 3:
                return "Thursday";

            case 4:
                return "Friday";

            case 5:
                return "Saturday";

            case 6:
                return "Sunday";
            }
        }
        catch (Exception exception)
        {
            // This also catches the SchemaException thrown by the default case, so that error
            // reaches the caller rewrapped with the message FormatterUtil.getMessage extracts.
            throw new SchemaException(FormatterUtil.getName(this), FormatterUtil.getMessage(exception));
        }
    }
}
