package CalriRex;

class BracketUnescaper
{

    static String unescapeBrackets(String s)
    {
        int depth = 0;
        String result = "";
        int k;
        for (k = 1; k < s.length(); k++)
        {
            char current = s.charAt(k - 1);
            char next = s.charAt(k);
            if (current == '[')
            {
                if (next == '[')
                {
                    String opened = (new StringBuilder()).append(result).append('[').toString();
                    result = opened;
                    k++;
                    if (depth++ != 0)
                    {
                        result = (new StringBuilder()).append(opened).append('[').toString();
                    }
                } else
                {
                    result = (new StringBuilder()).append((new StringBuilder()).append(result).append('\\').toString()).append('[').toString();
                }
            } else
            if (current == ']')
            {
                if (next == ']')
                {
                    String closed = (new StringBuilder()).append(result).append(']').toString();
                    result = closed;
                    k++;
                    int previousDepth = depth;
                    depth--;
                    if (previousDepth != 1)
                    {
                        result = (new StringBuilder()).append(closed).append(']').toString();
                    }
                } else
                {
                    result = (new StringBuilder()).append((new StringBuilder()).append(result).append('\\').toString()).append(']').toString();
                }
            } else
            {
                result = (new StringBuilder()).append(result).append(current).toString();
            }
        }

        if (k == s.length())
        {
            return (new StringBuilder()).append(result).append(s.charAt(s.length() - 1)).toString();
        } else
        {
            return result;
        }
    }

    BracketUnescaper()
    {
    }
}
