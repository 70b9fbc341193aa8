/*
 * Rewrites bracket markup in a string: a doubled "[[" or "]]" becomes a literal bracket, and a
 * lone bracket is emitted backslash-escaped. depth counts the open "[[" pairs, so only the
 * outermost pair collapses to one bracket and nested pairs stay doubled.
 */
package CalriRex;

class BracketUnescaper
{

    static String unescapeBrackets(String s)
    {
        int depth = 0;
        String result = "";
        int k;
        // Each pass inspects the pair at k-1 and k. A doubled bracket also advances k, so its
        // second bracket is not read again.
        for (k = 1; k < s.length(); k++)
        {
            char current = s.charAt(k - 1);
            char next = s.charAt(k);
            if (current == '[')
            {
                if (next == '[')
                {
                    result += '[';
                    k++;
                    if (depth++ != 0)
                    {
                        result += '[';
                    }
                } else
                {
                    result += "\\[";
                }
            } else
            if (current == ']')
            {
                if (next == ']')
                {
                    result += ']';
                    k++;
                    if (depth-- != 1)
                    {
                        result += ']';
                    }
                } else
                {
                    result += "\\]";
                }
            } else
            {
                result += current;
            }
        }

        // k equals the length only when the last character was not consumed as part of a pair, so
        // that character is appended as is. For example, "[[a]]" ends with k past the end and
        // returns "[a]".
        if (k == s.length())
        {
            return result + s.charAt(s.length() - 1);
        } else
        {
            return result;
        }
    }

    BracketUnescaper()
    {
    }
}
