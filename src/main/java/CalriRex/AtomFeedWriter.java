/*
 * Builds a JSON response of the form { "d": { "results": [ ... ] } } in a shared buffer and writes
 * it to the request's output stream. initFromRequest must run first, because it sets the entity
 * and container names and the column set that writeEntry and endFeed read. writeEntry opens the
 * envelope on first use, appends one object per entry and flushes every 151 entries through
 * writeResponse, which empties the buffer after each write. endFeed closes the envelope and sends
 * what remains, and writeError writes a single error object with status 400.
 */
package CalriRex;

import java.io.OutputStream;

public class AtomFeedWriter implements FeedWriter
{
	static public final String DATA_SERVICES_NAMESPACE  = "http://schemas.microsoft.com/ado/2007/08/dataservices";    //NON-NLS
	static public final String DATA_SERVICES_METADATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static final String TITLE_KEY = "odata:title";
	private static final String CONTAINER_KEY = "odata:container";
	public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	/**
	 * Also used as a threshold in writeResponse: a status already at or above this value is never
	 * replaced.
	 */
	static private final int ERROR_STATUS = 400;
	static private final int NO_CONTENT_STATUS = 204;
	static private final int OK_STATUS = 200;
	
	static private String INDENT="  ";
	static private String DOUBLE_INDENT=INDENT + INDENT;	
	static private String TRIPLE_INDENT=DOUBLE_INDENT + INDENT;
	
    /**
     * Holds only the text appended since the last successful writeResponse, which resets its
     * length to zero.
     */
    private StringBuffer output = new StringBuffer();  
    /**
     * Set by the first writeEntry so that endFeed knows whether the opening braces and results
     * array were already written, possibly in an earlier flush.
     */
    private boolean headerWritten = false;
    private EntitySet entitySet = null;
    private String entityName = "";
    private String containerName = "";
    /**
     * Counts entries since the last batch flush and drives the flush threshold in writeEntry.
     */
    private int entriesInBatch = 0;
    /**
     * Total entries written. It decides whether a comma goes before the next entry, so separators
     * stay correct across batch flushes.
     */
    private int entryCount=0;
    
    public void writeError(ResponseWriter writer, IOException2 e) throws IOException2
    {
    	// Code and message are escaped before being placed between quotes, and the lang field is
    	// always en-US.
    	String errorCodeName = JsonUtil.escape(e.getCode());
    	String errorMessage = JsonUtil.escape(e.getMessage());	
    	output.append("{ \"error\": { \"code\":\"" + errorCodeName + "\", \"message\":{ \"lang\":\"en-US\", \"value\":\"" + errorMessage + "\" } } }");
    	writeResponse(writer,ERROR_STATUS);
    }

    public void endFeed(ResponseWriter writer) throws IOException2
    {
    	// Closes, in order, the results array, the "d" object and the outer object that
    	// writeEntry opened; with no entry, they are written whole around an empty array.
    	if (headerWritten) 
    		output.append("\r\n" + DOUBLE_INDENT + "]\r\n" + INDENT + "}\r\n}");
    	else if (this.entitySet.columns.size() > 0)
    		output.append("{\r\n" + INDENT + "\"d\" : {\r\n" + DOUBLE_INDENT + "\"results\": [\r\n" + DOUBLE_INDENT + "]\r\n" + INDENT + "}\r\n}");
    	// An entity set with no columns is answered with status 204; otherwise flush sends the
    	// remaining text with status 200.
    	if (this.entitySet.columns.size() <= 0)
    		writeResponse(writer,NO_CONTENT_STATUS);
    	else
    		this.flush(writer);
    }

    //================================
    // Method: initFromRequest
    // Description: initializes the writer for the current request
    //================================
   public void initFromRequest(ResponseWriter writer) throws IOException2
   {
       EventData requestData = writer.getRequestData();                        // get request data
       // Either early return leaves entityName and containerName empty and entitySet unset.
       if (requestData == null)  return;                                   // incomplete data
       if (requestData.getValue(TITLE_KEY) == null) return;                       // incomplete data

       this.entityName = requestData.getValue(TITLE_KEY);                      // get entity name
       this.containerName = requestData.getValue(CONTAINER_KEY);   // get container name
	   // If the broker has entity groups, the group returned by peek supplies the entity set.
	   // Otherwise the set is looked up in the broker's operations map under the request's _opname
	   // value.
	   if (writer.broker.entityGroups.size() > 0)
       {
	       EntityGroup currentEntityGroup =  (EntityGroup) writer.broker.entityGroups.peek();
	       if( currentEntityGroup != null) this.entitySet = currentEntityGroup.getEntitySet();      // retrieve mapped entity set
       }
       else
       {
      	   String operation = requestData.findValue("_opname", false);
      	   if (operation != null)
      		   this.entitySet = (EntitySet)writer.broker.operations.get(operation);
       }
    }

   

    //================================
    // Method: writeEntry
    // Description: appends one entry to the output and flushes it in batches
    //================================
   public void writeEntry(ResponseWriter writer, EventData entry) throws IOException2
   { 
       if( !headerWritten ) 
       {                            
           output.append("{\r\n");
           output.append(INDENT + "\"d\" : {\r\n");
           output.append(DOUBLE_INDENT + "\"results\": [\r\n");
           headerWritten = true;
       }
       
       // For example, container Sales and entity Order give the quoted type
       // "InternalSalesSchema.OrderOutput".
       String metaType= "\"Internal" + this.containerName + "Schema." + this.entityName + "Output\"";
       if (entryCount > 0)
    	   output.append(",\r\n");

       output.append(TRIPLE_INDENT +"{ ");
       output.append("\"__metadata\":{ \"type\":" + metaType + " }");
       // Keys follow the order of the entity set's columns. A present value is always written as
       // an escaped JSON string, and a missing value becomes a bare null.
       for (int i=0; i < this.entitySet.columns.size(); i++)
       {
    	   Column column = (Column) this.entitySet.columns.get(i);
    	   String name = column.name;
    	   String value = entry.getValue(name);
    	   output.append(", \""+name+"\":");
    	   if (value != null)
    		   output.append("\"" + JsonUtil.escape(value) + "\"");           
    	   else
    		   output.append("null");
       }
       output.append(" }");

       entryCount++;
       entriesInBatch++;
       
       // The check runs after the increment, so the first flush happens on the 151st entry and the
       // counter then starts again from zero.
       if (entriesInBatch > 150)
       {
    	   this.flush(writer);
    	   entriesInBatch = 0; 
       }
    }
  
    protected void flush(ResponseWriter writer) throws IOException2
    {
    	writeResponse(writer, OK_STATUS);
    }
    
    protected void writeResponse (ResponseWriter writer, int status) throws IOException2
    {
    	try
        {
	       	FileLocation request = Platform.currentRequest();                                                  // retrieve request handler
	       	// A status of 400 or higher set earlier, for example by writeError, survives later
	       	// calls that pass 200 or 204.
	       	if( request != null && request.getResponse().getStatus() < ERROR_STATUS) request.getResponse().setStatus(status);   // set the status code unless an error status is already set
	       	
	       	// write data to output stream
	       	OutputStream outputStream = writer.outputStream;
	       	byte[] responseBytes = TextCodec.toBytes(output.toString());
	    	if (outputStream != null)
	    	{
		       	outputStream.write(responseBytes);
		       	outputStream.flush();
	    	}

	       	// The buffer is cleared only after a successful write. If the write throws, its text
	       	// stays for the next call.
	       	output.setLength(0);   // clear response buffer
		}
	    catch ( Exception e )
	    {	        
	    	// Any exception, including one thrown while setting the status, is rethrown as
	    	// IOException2 with code rsb:ds_response and the original error's description.
	    	throw new IOException2(  "rsb:ds_response", "Unable to write an ATOM feed to the response stream." +
	            "The write failed because of the following error." +
	           ExceptionUtil.describe(e) );
	    }
   }
}
