/*
 * Builds a SOAP envelope from a method name, method namespace, optional header and parameter list,
 * sends it through the HTTP support inherited from HttpBase, and parses the reply back into the
 * same parameter list. Every public action goes through performAction, which lets only one
 * operation run at a time, using the state field under lock, and reports failures through setError
 * and raiseError. The XPathParser is shared: its namespaces are written into the outgoing
 * envelope, and it later holds the parsed response. Reading response or fault fields therefore
 * moves its current XPath.
 */
package CalriRex;

import java.util.Vector;

public class SoapRequest
    extends HttpBase
{

    
    public Vector getNamespaces()
    {
        return parser.getNamespaces();
    }

    public Vector getParameters()
    {
        return param;
    }

    public String getXmlSubTree()
    {
        return parser.getSubTree();
    }

    public String getXmlValue(String xpath)
    {
        return parser.getAttributeValue(xpath);
    }

    public boolean hasXmlNode(String xpath)
    {
        return parser.hasNode(xpath);
    }

    /**
     * After parseResponseEnvelope, the first parameter is the first child of the response's method
     * element. Returns "" when the list is empty or its first slot is null.
     */
    public String getReturnValue()
    {
        if(param.size() == 0)
        {
            return "";
        } else
        {
            SoapParameter p = (SoapParameter)param.elementAt(0);
            return p != null ? p.getValue() : "";
        }
    }

    public String getEncodingStyle()
    {
        return encstyle;
    }

    public void setEncodingStyle(String value)
        throws ComponentException
    {
        if(value != null)
        {
            encstyle = value;
        } else
        {
            encstyle = "";
        }
    }

    public String getSoapHeader()
    {
        return header;
    }

    public void setSoapHeader(String header)
        throws ComponentException
    {
        if(header != null)
        {
            this.header = header;
        } else
        {
            this.header = "";
        }
    }

    /**
     * Prefers the response bytes. When they are empty, it decodes the post data, which is where
     * execute and send copy an XML error response before parsing it.
     */
    public String getRawMessage()
    {
        byte data[];
        
        data = getResponseData();
        if(data.length != 0)
            return CharsetBase.decode(data);
        data = getPostData();
        return CharsetBase.decode(data);
    }

    public void setMessage(String value)
        throws ComponentException
    {
        if(value != null)
            setPostData(CharsetBase.encode(value));
        else
            setPostData(EMPTY_BYTES);
    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(int value)
        throws ComponentException
    {
        format = value;
    }

    public Vector getXmlAttributes()
    {
        return parser.getAttributes();
    }

    public int getNodeCount()
    {
        return parser.getChildren().size();
    }

    public String getElementName()
    {
        return parser.getElementName();
    }

    public String getNamespacePrefix()
    {
        return parser.getPrefix();
    }

    public String getNamespaceUri()
    {
        return parser.getNamespaceUri();
    }

    public String getXmlText()
    {
        return parser.getXmlText();
    }

    public void setXPath(String value)
        throws ComponentException
    {
        parser.setXPath(value);
    }

    public String getNodeValue()
    {
        return parser.getNodeValue();
    }

    /**
     * Format 0 returns the element text XML-escaped, format 1 returns it raw, format 2 returns it
     * wrapped in its element, and any other value returns "".
     */
    public String getBody()
    {
        String result = "";
        switch(format)
        {
        case 0:
            result = escapeXml(parser.getText(), false);
            break;

        case 1:
            result = parser.getText();
            break;

        case 2:
            result = getXmlElement();
            break;
        }
        return result;
    }

    public String getXmlElement()
    {
        String result = "";
        // For element result with text 5 this gives <result>5</result>, and with empty text
        // <result/>. The text is not escaped.
        if(parser.getText().length() > 0)
            result = "<" + parser.getElementName() + ">" + parser.getText() + "</" + parser.getElementName() + ">";
        else
            result = "<" + parser.getElementName() + "/>";
        return result;
    }

    public String getEnvelopeNamespace()
    {
        String result = "";
        // Version 1 selects the SOAP 1.2 envelope namespace; 0 and every other value select SOAP
        // 1.1.
        switch(getSoapVersion())
        {
        case 1:
            result = "http://www.w3.org/2003/05/soap-envelope";
            break;

        case 0:
        default:
            result = "http://schemas.xmlsoap.org/soap/envelope/";
            break;
        }
        return result;
    }

    public String getContentType()
    {
        String result = "";
        switch(getSoapVersion())
        {
        case 1:
            // For version 1 the action travels in the content type, quoted, while for other
            // versions addHeaders sends it as a separate SOAPAction header.
            result = "application/soap+xml; action=\"" + soapact + "\";charset=UTF-8";
            break;

        case 0:
        default:
            result = "text/xml;charset=UTF-8";
            break;
        }
        return result;
    }

    /**
     * Escapes <, > and &, and escapes the double quote only when attr is true. Whitespace, single
     * quotes and every other character pass through unchanged, so a<"b"&c becomes a&lt;"b"&amp;c
     * with attr false.
     */
    private static String escapeXml(String xml, boolean attr)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < xml.length(); i++)
        {
            char c = xml.charAt(i);
            switch(c)
            {
            case '<':
                sb.append("&lt;");
                break;

            case '>':
                sb.append("&gt;");
                break;

            case '"':
                if(attr)
                    sb.append("&quot;");
                else
                    sb.append(c);
                break;

            case '&':
                sb.append("&amp;");
                break;

            case '\t':
            case '\n':
            case '\r':
            case ' ':
                sb.append(c);
                break;

            default:
                sb.append(c);
                break;
            }
        }

        return sb.toString();
    }

    public String getSoapAction()
    {
        return soapact;
    }

    public void setSoapAction(String value)
        throws ComponentException
    {
        soapact = value != null ? value : "";
    }

    public String getMethodName()
    {
        return method;
    }

    public void setMethodName(String name)
        throws ComponentException
    {
        // Rebuilds soapact as namespace#method, replacing any value from setSoapAction. For
        // example, urn:x with Add gives urn:x#Add. When both parts are empty, soapact is left
        // unchanged, so a custom action has to be set after the method name and namespace.
        method = name != null ? name : "";
        if(meth_uri.length() > 0 || method.length() > 0)
            soapact = meth_uri + "#" + method;
    }

    public String getMethodNamespace()
    {
        return meth_uri;
    }

    public void setMethodNamespace(String value)
        throws ComponentException
    {
        meth_uri = value != null ? value : "";
        if(meth_uri.length() > 0 || method.length() > 0)
            soapact = meth_uri + "#" + method;
    }

    public int getSoapVersion()
    {
        return soapver;
    }

    /**
     * The public actions map to performAction codes: 0 interrupt, 1 execute, 2 reset, 3
     * buildRequest, 4 send and 5 parseResponse.
     */
    @Override
    public void interrupt()
        throws ComponentException
    {
        performAction(0);
    }

    public void buildRequest()
        throws ComponentException
    {
        performAction(3);
    }

    public void send()
        throws ComponentException
    {
        performAction(4);
    }

    public void parseResponse()
        throws ComponentException
    {
        performAction(5);
    }

    public void reset()
        throws ComponentException
    {
        performAction(2);
    }

    public void execute()
        throws ComponentException
    {
        performAction(1);
    }

    /**
     * Linear search that returns the first parameter whose name matches exactly, or throws error
     * 174.
     */
    public String getParameterValue(String name)
        throws ComponentException
    {
        for(int i = 0; i < param.size(); i++)
        {
            SoapParameter p = (SoapParameter)param.elementAt(i);
            if(p.getName().equals(name))
                return p.getValue();
        }
        throw new ComponentException(174, "The requested parameter was not found.");
    }

    public void addNamespace(String prefix, String url)
        throws ComponentException
    {
        parser.getNamespaces().add(new XmlNamespace(url, prefix));
    }

    public void addParameter(String name, String value)
        throws ComponentException
    {
        param.add(new SoapParameter(name, value));
    }

    /**
     * The owner receives events only if it implements SoapEventListener. The parser is set to
     * build a DOM and cache content, and an exception from that setup, or from clearing the
     * parameters, is swallowed. The request starts with format 2, SOAP version 0, SOAP encoding
     * style, no header and redirects turned off.
     */
    public SoapRequest(Object owner, Object wrapper)
    {
        super(owner, wrapper);
        state = 0;
        format = 2; // XML element format
        encstyle = "http://schemas.xmlsoap.org/soap/encoding/";
        header = "";
        method = "";
        meth_uri = "";
        soapact = "";
        soapver = 0; // SOAP 1.1
        param = new Vector();
        method_prefix = "m";
        encstyle_attr_name = "encodingStyle";
        method_attrs = "";
        parser = null;
        listener = null;
        parse_response = true;
        if(owner instanceof SoapEventListener)
            listener = (SoapEventListener)owner;
        setTimeout(0L);
        parser = new XPathParser(null, wrapper);
        try
        {
            parser.setBuildDom(true);
            parser.setCacheContent(true);
            setParameterCount(0);
        }
        catch(ComponentException ignored) { }
        setFollowRedirects(false);
    }

    @Override
    protected String config(ConfigEntry e)
        throws ComponentException
    {
        // These four settings belong to the parser. Every other query returns the current value,
        // and a successful set returns "".
        if( e.hasName("IgnoreBadAttributePrefixes") ||
            e.hasName("IgnoreBadElementPrefixes") ||
            e.hasName("CacheContent") ||
            e.hasName("PreserveWhitespace") )
            return parser.config(e);
        if( e.hasName("MethodNamespacePrefix") )
        {
            if( e.isQuery() )         return method_prefix;
            method_prefix = e.getValue();
        } else
        if( e.hasName("EncodingStyleNamespacePrefix") )
        {
            if( e.isQuery() )         return encstyle_attr_name;
            encstyle_attr_name = e.getValue();
        } else
        if( e.hasName("XSubTree") && e.isQuery() )
        {
            return getXmlSubTree();
        } else
        if( e.hasName("RequestPacket") && e.isQuery() )
        {
            return getRequestPacket();
        } else
        if( e.hasName("MethodAttributes") )
        {
            if( e.isQuery() )         return method_attrs;
            method_attrs = e.getValue();
        } else
        if( e.hasName("ParseResponse") )
        {
            // Returned as the text true or false.
            if( e.isQuery() )         return parse_response+"";
            parse_response = e.getBooleanValue();
        } else
        {
            return super.config(e);
        }

        return "";
    }

    @Override
    protected void shutdown(boolean abort)
    {
        if(parser != null)
            parser.dispose();
        super.shutdown(abort);
    }

    public String getRequestPacket()
    {
        return CharsetBase.decode(getPostData());
    }

    @Override
    public void performAction(int action)
        throws ComponentException
    {
        // Interrupt skips the busy check, so it can run while another action holds state.
        if( action == 0 )
        {
            doInterrupt();
            return;
        }
        // Only one action may run at a time: a nonzero state makes a second call fail with error
        // 168. The previous error is cleared before the new action is recorded.
        synchronized (lock)
        {
            if (state != 0)
                throw new ComponentException(168, "Busy performing current operation.");
            clearError();
            state = action;
        }
        try
        {
            switch( action )
            {
            case 1:
                // Execute builds the envelope, then runs the inherited action 2, the same step
                // send uses. It parses the reply only when parse_response is true.
                buildEnvelope();
                try
                {
                    super.performAction(2);
                }
                catch( ComponentException e )
                {
                    // For error 151 with an XML content type, the response is copied into the post
                    // data and parsed so that fault fields can be read. If it holds a Fault, the
                    // 173 thrown by parsing propagates instead of the original exception.
                    if( e.getCode() == 151 )
                    {
                        String contentType = getResponseContentType();
                        if (contentType.indexOf("xml") >= 0)
                        {
                            setPostData(getResponseData());
                            parseResponseEnvelope();             // parse response
                        }
                    }
                    throw e;
                }

                // If successful, parse the response.
                if (parse_response)
                    parseResponseEnvelope();
                break;
            case 2:
                // Reset clears the request bytes, the parser and every parameter before running
                // the inherited action 4.
                setPostData(EMPTY_BYTES);
                parser.reset();
                setParameterCount(0);
                super.performAction(4);
                break;
            case 3:
                buildEnvelope();
                break;
            case 4:
                try
                {
                    super.performAction(2);
                }
                catch( ComponentException e )
                {
                    if( e.getCode() == 151 )
                    {
                        String contentType = getResponseContentType();
                        if (contentType.indexOf("xml") >= 0)
                        {
                            setPostData(getResponseData());
                            parseResponseEnvelope();               // parse response
                        }
                    }
                    throw e;
                }
                // Clearing the request bytes after a send makes getRawMessage and getRequestPacket
                // reflect the response rather than the outgoing envelope.
                setPostData(EMPTY_BYTES);      // clear the request data
                break;
            case 5:
                parseResponseEnvelope();
                break;
            }
        } catch (ComponentException e)
        {
            // On any failure, the request bytes are dropped and the exception is recorded. The
            // finally block then reports it.
            setPostData(EMPTY_BYTES);
            setError(e);

        } finally
        {
            synchronized (lock)
            {
                // State returns to 0 before the error is raised, so the next call is not refused
                // as busy. Error 201 also closes the connection.
                state = 0;
                if (lastError != null)
                {
                    if (lastError.getCode() == 201)
                        closeConnection();
                    raiseError();
                }
            }
        }
    }

    @Override
    protected void addHeaders(StringBuffer header)
    {
        // The header value is not quoted, for example SOAPAction: urn:x#Add.
        if( getSoapVersion() == 0 )
            header.append("SOAPAction: " + soapact + "\r\n");
    }

    /**
     * Uses the prefix of the first declared namespace whose URI matches the envelope namespace,
     * ignoring case. If none matches, it falls back to SOAP-ENV.
     */
    private String getEnvelopePrefix()
    {
        String envns;
        XmlNamespace ns;
        envns = getEnvelopeNamespace();
        for( int i = 0; i < getNamespaces().size(); i++ )
        {
            ns = (XmlNamespace)getNamespaces().get(i);
            if( envns.equalsIgnoreCase(ns.getUri()) )
                return ns.getPrefix();
        }

        return "SOAP-ENV";
    }

    private void setParameterCount(int count)
        throws ComponentException
    {
        // Vector.setSize truncates the list or pads it with null slots, so a count of 0 empties
        // it.
        if(count < 0)
            throw new ComponentException(202, "SOAPParamCount must be greater than or equal to 0.");
        param.setSize(count);
    }

    /**
     * Method name and namespace are required and are checked with errors 171 and 172. The request
     * content type is filled in only if it has not been set already. With default settings, method
     * Add in urn:x produces <SOAP-ENV:Body><m:Add xmlns:m="urn:x">…</m:Add></SOAP-ENV:Body> inside
     * the Envelope.
     */
    protected void buildEnvelope()
        throws ComponentException
    {
        if(method.length() == 0)
            throw new ComponentException(171, "No method name. Please specify a valid MethodName.");
        if(meth_uri.length() == 0)
            throw new ComponentException(172, "No method URI. Please specify a valid MethodURI.");
        if( CharsetBase.isNullOrEmpty(getRequestContentType()) )
            setRequestContentType(getContentType());
        String envpfx = getEnvelopePrefix();
        String envns = getEnvelopeNamespace();
        ByteBuilder m = new ByteBuilder();
        // UTF8 encoding for the bytes matches the utf-8 declared in the XML header.
        m.setEncoding( "UTF8" );
        m.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        m.append("<" + envpfx + ":Envelope xmlns:" + envpfx + "=\"" + envns + "\"");
        if( encstyle.length() > 0 )
            m.append(" " + envpfx + ":" + encstyle_attr_name + "=\"" + encstyle + "\"");

        // A namespace with the envelope URI is skipped because the Envelope tag already declares
        // it with envpfx.
        for( int i = 0; i < parser.getNamespaceCount(); i++ )
        {
            XmlNamespace n = parser.getNamespace(i);
            if( !n.isUri(envns) )
                m.append(" xmlns:" + n.getPrefix() + "=\"" + n.getUri() + "\"");
        }

        m.append(">");
        if( header.length() > 0 )
            m.append("<" + envpfx + ":Header>" + header + "</" + envpfx + ":Header>");
        m.append("<" + envpfx + ":Body>");
        m.append("<");
        if( method_prefix.length() > 0 )
            m.append(method_prefix + ":");
        m.append(method);
        if( meth_uri.length() > 0 )
        {
            m.append(" xmlns");
            if( method_prefix.length() > 0 )
                m.append(":" + method_prefix);
            m.append("=\"" + meth_uri + "\"");
        }
        if( method_attrs != null && method_attrs.length() > 0 )
        {
            // A leading space is added only when the attribute text lacks one, so the attributes
            // never run into the namespace declaration.
            if( !method_attrs.startsWith(" ") )
                m.append(" ");
            m.append(method_attrs);
        }
        m.append(">");
        for( int i = 0; i < param.size(); i++ )
        {
            SoapParameter v = (SoapParameter)param.elementAt(i);
            // Null slots, left by setSize padding, are skipped and produce no element.
            if( v != null )
            {
                String name = v.getName();
                if( name == null ) name = "";
                String attrs = v.getAttributes();
                if( attrs == null ) attrs = "";
                else if( attrs.length() > 0 )
                {
                    // Attributes are escaped only in format 1, keeping the quotes that delimit
                    // their values. Values are escaped only in format 0; formats 1 and 2 write
                    // them raw.
                    if (format == 1)
                        attrs = escapeXml(attrs, false);
                    attrs = " " + attrs;
                }

                m.append("<" + name + attrs + ">");
                int valueLength = v.getValueLength();
                if( valueLength == 0 ) m.append("");
                else if( format == 0 ) m.append(escapeXml(v.getValue(), false));
                else
                {
                    int start = 0;
                    int len = valueLength;
                    int segmentLength;
                    // append long values in 64 KB segments
                    while( len > 0 )
                    {
                        // For a 150000-character value, the parts have lengths 65536, 65536 and
                        // 18928 and start at 0, 65536 and 131072.
                        segmentLength = len > 65536 ? 65536 : len;
                        m.append(v.getValuePart(start, segmentLength));
                        len -= segmentLength;
                        start += segmentLength;
                    }
                }

                m.append("</" + name + ">");
            }
        }

        // The closing tag repeats the prefix choice made for the opening tag, so the two always
        // match.
        if( method_prefix.length() > 0 )
            m.append("</" + method_prefix + ":");
        else
            m.append("</");
        m.append(method + ">" + "</" + envpfx + ":Body>");
        m.append("</" + envpfx + ":Envelope>");
        setPostData(m.toBytes());

    }

    protected void loadResponse()
        throws ComponentException
    {
        String message = getRawMessage();
        parser.parse(message, false);
    }

    /**
     * A response without a Fault replaces the parameter list with one entry for each child of the
     * first Body element. Each entry holds the child's name, its text, and its attributes joined
     * as name="value" pairs separated by single spaces. A Fault leaves the parser positioned on
     * the Fault element and throws 173.
     */
    protected void parseResponseEnvelope()
        throws ComponentException
    {
        loadResponse();
        if( !parser.hasXPath( "/Envelope/Body/Fault" ) )
        {
            setParameterCount(0);
            parser.setXPath("/Envelope/Body/[1]");
            int count = parser.getChildren().size();
            StringBuffer b;
            for( int i = 1; i <= count; i++ )
            {
                // Child indexes in these paths start at 1, hence the loop from 1 to count.
                parser.setXPath("/Envelope/Body/[1]/[" + i + "]");
                b = new StringBuffer();
                boolean first = true;
                for( int a = 0; a < parser.elementAttributes.size(); a++ )
                {
                    XmlAttribute attr = (XmlAttribute)parser.elementAttributes.elementAt(a);
                    if( !first ) b.append(' ');
                    b.append(attr.getName()).append("=\"").append(attr.getValue()).append("\"");
                    first = false;
                }

                SoapParameter p = new SoapParameter(parser.getElementName(), parser.getText(), b.toString());
                param.add(p);
            }

        } else
        {
            parser.setXPath("/Envelope/Body/Fault");
            throw new ComponentException(173, "SOAP Fault. See the FaultCode or FaultString property for details.");
        }
    }

    /**
     * For version 1, the code combines Code/Value and, if present, Code/Subcode/Value with a
     * space, for example "Sender BadArg". Each call moves the parser's XPath.
     */
    public String getFaultCode()
    {
        String fc = "";
        switch( getSoapVersion() )
        {
        case 1:
            if( parser.hasXPath( "/Envelope/Body/Fault/Code/Value" ) )
            {
                parser.setXPath("/Envelope/Body/Fault/Code/Value");
                fc = parser.getText();
                if( parser.hasXPath("../Subcode/Value") )
                {
                    parser.setXPath("../Subcode/Value");
                    fc = fc + " " + parser.getText();
                }
            }
            break;

        case 0:
        default:
            if( parser.hasXPath("/Envelope/Body/Fault/faultcode") )
            {
                parser.setXPath("/Envelope/Body/Fault/faultcode");
                fc = parser.getText();
            }
            break;
        }
        return fc;
    }

    public String getFaultString()
    {
        String fs = "";
        switch( getSoapVersion() )
        {
        case 1:
            if( parser.hasXPath("/Envelope/Body/Fault/Reason/Text") )
            {
                parser.setXPath("/Envelope/Body/Fault/Reason/Text");
                fs = parser.getText();
            }
            break;

        case 0:
        default:
            if( parser.hasXPath("/Envelope/Body/Fault/faultstring") )
            {
                parser.setXPath("/Envelope/Body/Fault/faultstring");
                fs = parser.getText();
            }
            break;
        }
        return fs;
    }

    public String getFaultActor()
    {
        String fa = "";
        switch( getSoapVersion() )
        {
        case 1:
            if( parser.hasXPath("/Envelope/Body/Fault/Role") )
            {
                parser.setXPath("/Envelope/Body/Fault/Role");
                fa = parser.getText();
            }
            break;

        case 0:
        default:
            if( parser.hasXPath("/Envelope/Body/Fault/faultactor") )
            {
                parser.setXPath("/Envelope/Body/Fault/faultactor");
                fa = parser.getText();
            }
            break;
        }
        return fa;
    }

    @Override
    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
        if( listener != null )
            listener.fireSetCookie(name, value, expires, domain, path, secure);
    }

    @Override
    public void fireError(int stream, String description)
    {
        if( listener != null )
            listener.fireError(stream, description);
    }

    @Override
    public void fireStartTransfer(int stream)
    {
        // Only stream 1 is forwarded. Events for other streams are dropped here.
        if( stream == 1 && listener != null )
            listener.fireStartTransfer(stream);
    }

    @Override
    public void fireTransfer(int stream, long off, byte buf[])
    {
        // The listener receives the bytes held in transferBuffers for that stream from offset off,
        // not the buf argument.
        if( stream == 1 && listener != null )
            listener.fireTransfer(stream, off, transferBuffers[stream].getBytesFrom(off));
    }

    @Override
    public void fireEndTransfer(int stream)
    {
        if( stream == 1 && listener != null )
            listener.fireEndTransfer(stream);
    }

    @Override
    public void fireDisconnected(int stream, String description)
    {
        // Base disconnect handling runs before the listener is told.
        super.fireDisconnected(stream, description);
        if( listener != null )
            listener.fireDisconnected(stream, description);
    }

    @Override
    public void fireConnected(int stream, String description)
    {
        if( listener != null )
            listener.fireConnected(stream, description);
    }

    @Override
    public void fireStatus(String httpVersion, int statusCode, String description, String url)
    {
        // The url argument is not forwarded.
        if( listener != null )
            listener.fireStatus( httpVersion, statusCode, description );
    }

    @Override
    public void fireRedirect(String location, boolean accept[])
    {
        if( listener != null )
            listener.fireRedirect( location, accept );
    }

    @Override
    public void fireHeader(String name, String value)
    {
        if( listener != null )
            listener.fireHeader( name, value );
    }

    /**
     * 0 while idle; otherwise the code of the action currently running in performAction, read and
     * written only under lock.
     */
    private int state;
    /**
     * Selects how getBody renders text and how buildEnvelope escapes parameter attributes and
     * values (0, 1 or 2).
     */
    private int format;
    private String encstyle;
    private String header;
    private String method;
    private String meth_uri;
    private String soapact;
    private int soapver;
    private Vector param;
    private String method_prefix;
    private String encstyle_attr_name;
    private String method_attrs;
    private XPathParser parser;
    private SoapEventListener listener;
    /**
     * Consulted only by execute. Send and the fault path of execute do not check it.
     */
    protected boolean parse_response;


}
