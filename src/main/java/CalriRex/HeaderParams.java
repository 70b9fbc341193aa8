/*
 * Splits a header parameter string into name and value pairs in one pass. Each round reads a name
 * up to '=' or the separator, then either a quoted value with backslash escapes or a bare value up
 * to the separator. getValue then finds a value by name in any case.
 */
package CalriRex;

import java.util.Vector;

/**
 * A list of name=value parameters such as an authentication challenge. Values may be quoted,
 * with a backslash escaping the next char; separators inside quotes belong to the value.
 * Each entry of the parsed Vector is a String[] { name, value }.
 */
class HeaderParams
{
    /**
     * Example: realm="a,b", nonce=x with separator ',' gives realm a,b and nonce x.
     */
    static Vector parse(String s, char separator)
    {
        Vector params = new Vector();
        int i = 0;
        int n = s.length();
        while (i < n)
        {
            int eq = -1;
            int start = i;
            StringBuilder value = new StringBuilder();
            // the name runs to '=' or the separator
            while (i < n && s.charAt(i) != '=' && s.charAt(i) != separator)
                i++;
            String name = s.substring(start, i).trim();
            if (i < n && s.charAt(i) == '=')
            {
                eq = i++;
                while (i < n && (s.charAt(i) == ' ' || s.charAt(i) == '\t'))
                    i++;
                if (i < n && s.charAt(i) == '"')
                {
                    // An unclosed quote takes the rest of the string as the value.
                    for (i++; i < n && s.charAt(i) != '"'; i++)
                    {
                        if (s.charAt(i) == '\\' && i + 1 < n)
                            i++;
                        value.append(s.charAt(i));
                    }
                    // skip the closing quote and anything up to the separator
                    while (i < n && s.charAt(i) != separator)
                        i++;
                }
                else
                {
                    int valueStart = i;
                    while (i < n && s.charAt(i) != separator)
                        i++;
                    value.append(s.substring(valueStart, i).trim());
                }
            }
            // Steps over the separator that ended this parameter, or past the end.
            i++;
            // Empty names, as from two separators in a row, are dropped; a name with no = gets an
            // empty value.
            if (name.length() > 0)
                params.addElement(new String[] { name, (eq == -1) ? "" : value.toString() });
        }
        return params;
    }

    // The value of the first parameter of that name (any case), "" when there is none.
    static String getValue(Vector params, String name)
    {
        for (int i = 0; i < params.size(); i++)
        {
            String[] param = (String[]) params.elementAt(i);
            if (param[0].equalsIgnoreCase(name))
                return param[1];
        }
        return "";
    }
}
