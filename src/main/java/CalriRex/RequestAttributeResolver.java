/*
 * Resolves "_request" attributes against the HTTP request of the platform context captured when
 * the resolver is built. Names take the form container:key, where the container (qstring or
 * querystring, form, server, auth, other) is matched case-insensitively. A name without a colon
 * reads the body or a general request value. listAttributes enumerates names for wildcard
 * matching, and setAttribute accepts only transfer.
 */
package CalriRex;

import java.io.IOException;
import java.util.Vector;

class RequestAttributeResolver extends AttributeResolverBase
{
  public static final String REQUEST_PREFIX = "_request";
  /**
   * Taken once in the constructor. When it is null, every lookup returns null and listing returns
   * an empty Vector.
   */
  private FileLocation context = null;

   public RequestAttributeResolver()
  {
    context = Platform.getCurrentContext();
    prefix = REQUEST_PREFIX;
  }

  @Override
  public EventData newInstance(String handle, boolean readOnly)
  {
    // handle and readOnly are ignored; the new resolver captures whatever context is current at
    // this call.
    return new RequestAttributeResolver();
  }

  @Override
  public String getAttribute(String attr, boolean refreshValueCache) throws SchemaException
  {
    String container = "";
    String key = attr;
    String val = null;

    // Only the first colon splits the name, so "form:a:b" looks up the form key "a:b". The key
    // keeps its case.
    int pos = attr.indexOf(':');
    if (pos != -1)
    {
      container = attr.substring(0, pos).toLowerCase();
      key = attr.substring(pos + 1);
    }
    if (context != null)
    {
      RequestData request = context.getRequest();
      if (container.equals(""))
      {
        // The whole name is compared, so "BODY" reads the body, while any other colon-free name
        // goes to request.getValue.
        if (attr.toLowerCase().equals("body"))
        {

          try
          {
            val = request.getBody();
          }
          catch(IOException ioe)
          {
            throw new SchemaException(REQUEST_PREFIX+".body", "Could not read request body." + StackTrace.describe(ioe));
          }
        }
        else
          val = request.getValue(key);
      }
      else if (container.equals("qstring") || container.equals("querystring"))
      {
        val = request.getQueryParam(key);
        // An exact lookup is tried first. On a miss, the first name equal ignoring case wins; for
        // example, key "id" finds a parameter named "ID". If nothing matches, the result is null.
        if (val == null)
        {
          String params[] = request.getQueryParamNames();
          for (int i = 0; i < params.length; i++)
            if (key.equalsIgnoreCase(params[i]))
              return request.getQueryParam(params[i]);
        }
      }
      else if (container.equals("form"))
      {
        val = request.getFormParam(key);
        if (val == null)
        {
          String params[] = request.getFormParamNames();
          for (int i = 0; i < params.length; i++)
            if (key.equalsIgnoreCase(params[i]))
              return request.getFormParam(params[i]);
        }
      }
      else if (container.equals("server"))
      {
        val = request.getServerVariable(key);
        if (val == null)
        {
          String params[] = request.getServerVariableNames();
          for (int i = 0; i < params.length; i++)
            if (key.equalsIgnoreCase(params[i]))
              return request.getServerVariable(params[i]);
        }
      }
      else if (container.equals("auth"))
      {
        // Yields "true" or "false" as text. Other keys under auth or other resolve to null, as do
        // unknown containers.
        if (key.toLowerCase().equals("isauthenticated"))
          val = "" + request.isAuthenticated();
      }
      else if (container.equals("other"))
      {
        if (key.toLowerCase().equals("applicationpath"))
          val = "" + request.getApplicationPath();
      }
    }


    return val;
  }

  @Override
  public Vector listAttributes(String pattern, boolean refreshValueCache)
  {
    if (pattern == null)
      pattern = "*";
    Vector result = new Vector();

    String attrs[] =
    {
      "body"
    };
    if (context != null)
    {
      String param[] = context.getRequest().getQueryParamNames();
      for (int i = 0; i < param.length; i++)
      {
        // Names use the qstring prefix, though getAttribute also accepts querystring.
        String e = "qstring:" + param[i];
        if (Wildcard.matches(e, pattern))
          result.add(e);
      }
      param = context.getRequest().getFormParamNames();
      for (int i = 0; i < param.length; i++)
      {
        String e = "form:" + param[i];
        if (Wildcard.matches(e, pattern))
          result.add(e);
      }
      param = context.getRequest().getServerVariableNames();
      for (int i = 0; i < param.length; i++)
      {
        String e = "server:" + param[i];
        if (Wildcard.matches(e, pattern))
          result.add(e);
      }
      // body is listed last and, like the rest, only when a context exists.
      for (int i = 0; i < attrs.length; i++)
      {
        String e = attrs[i];
        if (Wildcard.matches(e, pattern))
          result.add(e);
      }
    }
    return result;
  }

  @Override
  public void setAttribute(String attr, String value) throws SchemaException
  {
    String container = "";
    String key = attr;

    int pos = attr.indexOf(':');
    if (pos != -1)
    {
      container = attr.substring(0, pos).toLowerCase();
      key = attr.substring(pos + 1);
    }
    // Only a key of exactly "transfer" is accepted, whatever container precedes the colon. It is
    // dropped silently without a context, and every other name throws.
    if (key.equals("transfer"))
    {
      if (context != null)
        context.getRequest().setTransfer(value);
    }
    else
      throw new SchemaException("rsb:item", "You cannot set this attribute of the http request.");
  }
}
