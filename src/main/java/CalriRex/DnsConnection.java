package CalriRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sends DNS queries to a DNS server over UDP or TCP, collects the
 * returned records by section and reports the results to the listener.
 */
public class DnsConnection extends UdpComponent {

	// -------------- member variables --------------

	// name to query
	private String queryName = "";

	// record type to query (100 requests a reverse lookup)
	private int queryType = 1;

	// recursive flag
	private boolean recursionDesired = true;

	// reset to 1 on every query
	private int queryCounter = 1;

	// section whose records are returned (0 answers, 1 authority, 2 additional)
	private int recordSource = 0;

	// query status
	private int responseCode = 0;

	// query status description
	private String status = "";

	// byte buffer containing the response
	private ByteBuffer responseBuffer = new ByteBuffer();

	// flag: is there a query result pending?
	private boolean answerPending = false;

	// protocol log enabled?
	private boolean logEnabled = false;

	// protocol log data
	private StringBuffer logBuffer = new StringBuffer();

	// listener for query results
	private DnsEventSink listener = null;

	// transport connection & transport handler
	private TcpTransport transport = null;
	/**
	 * Stream handler used for TCP queries; it is attached to transport in the constructor and gets
	 * the query bytes when useTcp is set.
	 */
	private DnsStreamHandler transportHandler = null;

	// use udp or tcp?
	private boolean useTcp = false;
	// 0: retry over TCP when the answer is truncated, 1: UDP, 2: TCP
	private int connectionMode = 1;

	// these Vectors contain the record answers, sorted by section
	private Vector recordSections[] = new Vector[3];

	// -------------- public interface --------------

	/**
	 * Constructors: call the constructor of the base classes and
	 * initialize the member variables.
	 */
	public DnsConnection(Object listener, Object log) {
		super(listener, log);

		// initialize
		transport = new TcpTransport(null, log);
		// The handler and the transport refer to each other, so the handler is built after the
		// transport and then attached to it.
		transportHandler = new DnsStreamHandler(this, transport);
		transport.setHandler(transportHandler);
		if( listener instanceof DnsEventSink )
			this.listener = (DnsEventSink) listener;
		for( int i=0; i<recordSections.length; i++ )
			recordSections[i] = new Vector();
		setRecursionDesired(true);
		resetState();
		// A failure to enable the port is ignored here; the object is still constructed.
		try {
			setEnabled(true);
		}
		catch(ComponentException uee) { }
	}

	/**
	 * Reset the object state to it's original values.
	 */
	private void resetState() {
		// Called before every query, so records, status and counter from the previous query are
		// discarded; the protocol log is cleared only while logging is on.
		responseCode = 0;
		status = "";
		queryCounter = 1;
		for( int i=0; i<recordSections.length; i++ )
			recordSections[i].clear();
		if( logEnabled )
			logBuffer.setLength(0);
	}


    /**
     * Sets the DNS server address; an active port is deactivated first.
     */
    @Override
    public void setRemoteHost(String host) throws ComponentException {
		// An active UDP port is closed first so that the next query reopens it toward the new
		// host.
		if( isActive() )
			setActive(false);
		super.setRemoteHost(host);
    }


	/**
	 * Retrieve all DNS records returned by the last query.
	 */
	public Vector getRecords() {
		// Returns the live Vector of the selected section, not a copy; the next query clears it.
		return recordSections[recordSource];
	}

	/**
	 * Retrieve a piece of information from one of the records returned
	 * by the last query.
	 */
	public String getRecordValue(int recordNumber, String infoDesc) {
		Vector records = getRecords();
		// The index must lie in 0..size-1 of the selected section; anything else raises code 220.
		if( recordNumber >= 0 && recordNumber < records.size() ) {
			DnsRecord record = (DnsRecord) records.elementAt(recordNumber);
			return CharsetBase.toText(record.getField(infoDesc));
		}
		else {
			throw new ComponentException(220, "Invalid record index (out of range).");
		}
	}

	/**
	 * Sets the record type to query; 100 requests a reverse lookup.
	 */
	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	/**
	 * Retrieves the query type.
	 */
	public int getQueryType() {
		return queryType;
	}

	/**
	 * Sets to true to enable recursion on the server.
	 */
	public void setRecursionDesired(boolean flag) {
		recursionDesired = flag;
	}

	/**
	 * Returns true if recursion on the server is desired.
	 */
	public boolean isRecursionDesired() {
		return recursionDesired;
	}

	/**
	 * Retrieves the status code of the last operation.
	 */
	@Override
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Retrieves a description of the current status.
	 */
	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * Returns the section of records returned on result.
	 */
	public int getRecordSource() {
		return recordSource;
	}

	/**
	 * Sets the section of records to return on result.
	 */
	public void setRecordSource(int source) throws ComponentException {
		// Valid sources are 0 (answers), 1 (authority) and 2 (additional); anything else raises
		// code 222 and keeps the old value.
		if( source >= 0 && source < recordSections.length )
			recordSource = source;
		else
			throw new ComponentException(222, "Invalid record source.");
	}

	@Override
	public void disconnect() throws ComponentException {
		closeSocket();
		// The UDP socket is always closed; the TCP transport only when the last query used TCP.
		if( useTcp && transport.isConnected() )
			transport.disconnect();
	}

	@Override
	void setRetryTimeout(int timeout) throws ComponentException {
		super.setRetryTimeout(timeout);
		transport.setRetryTimeout(timeout);
	}

	private void connectIfNeeded() {
		// Clears an error left by a previous TCP exchange before the transport is reused.
		transport.setError(null);
		if( useTcp ) {
			if( !transport.isConnected() ) {
				// Timeout, server, local host and port are copied only when a new TCP connection is
				// opened; an open one keeps its earlier settings.
				transport.setTimeout(getTimeout());
				transport.setRemoteHost(getRemoteHost());
				transport.setLocalHost(getLocalHost());
				transport.setRemotePort(getRemotePort());
				transport.setConnected(true, true);
			}
		}
		else {
			if( !isActive() )
				setActive(true);
		}
	}

	private void resetConnection() {
		setActive(false);
		transport.setConnected(false, true);
	}

	/**
	 * Builds and sends one query, first waiting while a previous response is still being
	 * delivered. A blank name only closes the connection and sends nothing; an empty server
	 * address raises code 224. With a timeout above zero it blocks until the response has been
	 * handled.
	 */
	private void sendQuery(String queryName) {
		synchronized( lock ) {
			while( answerPending )
				doEvents();
			resetState();
			// check argument
			this.queryName = CharsetBase.trim(queryName);
			if( this.queryName.length() == 0 ) {
				resetConnection();
				return;
			}
			if( getRemoteHost().length() == 0 )
				throw new ComponentException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
			connectIfNeeded();
			// check query type
			int queryType = this.queryType;
			// Only the local copy changes, so the queryType property stays 100 for the next
			// reverse lookup while PTR (12) goes on the wire.
			switch( queryType ) {
				case 100:					// reverse lookup
					this.queryName = toReverseLookupName(this.queryName);
					queryType = 12;			// PTR
					break;
			}
			// request header: id, flags, then the question, answer,
			// authority and additional record counts (two bytes each),
			// followed by the question: length-prefixed labels, a zero
			// byte, the type and the class (IN=1)
			ByteBuffer query = new ByteBuffer();
			// The id sent is the value before the increment below.
			query.append((byte) ((requestId & 0xff00)>>8));	// id
			query.append((byte) (requestId & 0x00ff));
			// RD is the lowest bit of the first flags byte (0x0100 of the 16-bit flags); all other
			// flag bits are sent as zero.
			query.append((byte) (recursionDesired?1:0));	// query flags
			query.append((byte) 0);
			query.append((byte) 0);					// questions
			query.append((byte) 1);
			query.append((byte) 0);					// answer records
			query.append((byte) 0);
			query.append((byte) 0);					// authority records
			query.append((byte) 0);
			query.append((byte) 0);					// additional records
			query.append((byte) 0);
			// turn string into length-labels
			byte queryNameBuffer[] = CharsetBase.toBytes(this.queryName);
			int start, stop;
			stop = 0;
			while( stop < queryNameBuffer.length ) {
				start = stop;
				while( stop < queryNameBuffer.length && queryNameBuffer[stop] != '.' )
					stop++;
				query.append((byte) (stop-start));
				query.appendRange(queryNameBuffer, start, stop);
				if( stop < queryNameBuffer.length )
					stop++;
			}
			query.append((byte) 0);					// end of list
			// query type
			query.append((byte) 0);
			// Only the low byte is sent and the high byte is always zero, so types must be 0..255.
			query.append((byte) queryType);
			// class
			query.append((byte) 0);
			query.append((byte) 1);
			// keep the request id within 15 bits
			requestId++;
			// Example: 0x7fff + 1 = 0x8000, which masks to 0.
			requestId = requestId & (0x7fff);
			// send the query
			prepareWait();
			transport.prepareWait();
			sendBytes(query.toByteArray());
			// With a timeout of zero the call returns right after sending, and the result arrives
			// only through the listener.
			if( getTimeout() > 0 ) {
				while( status.length() == 0 || answerPending )
					doEvents();
			}
		}
	}

	private void sendBytes(byte data[]) {
		if( useTcp )
			transportHandler.send(data);
		else
			sendDatagram(data);
	}

	/**
	 * Retrieves the DNS information for a domain name.
	 */
	public void lookupName(String domainName) throws ComponentException {
		// Mode 2 always uses TCP; modes 0 and 1 start on UDP, and mode 0 may switch to TCP in
		// handleResponse.
		useTcp = false;
		if( connectionMode == 2 )
			useTcp = true;
		sendQuery(domainName);
	}

	private String toReverseLookupName(String address) throws ComponentException {
		String prefix = "";
		StringTokenizer t = new StringTokenizer(address, ".");
		try {
			for( int counter=0; counter<4; counter++ )
				prefix = CharsetBase.parseInt(t.nextToken()) + "." + prefix;
			prefix += "in-addr.arpa";
		}
		catch(Exception e) {
			prefix = "";
		}
		if( prefix.length() == 0 ) {
			String tokens[] = CharsetBase.split(address, ":", true, true);
			try {
				int filledTokens = 0;
				for( int counter=0; counter<tokens.length; counter++ )
					if( tokens[counter].length() > 0 )
						filledTokens++;
				for( int counter=0; counter<tokens.length; counter++ ) {
					String value = tokens[counter];
					if( value.length() == 0 ) {
						// An empty inner token expands to (8 - filled tokens) zero groups; an
						// empty first or last token adds nothing.
						if( counter != 0 && counter < tokens.length-1 )
							for( int z = 0; z<8-filledTokens; z++ )
								prefix = "0.0.0.0." + prefix;
					}
					else {
						// Each group is padded to four digits and reversed, e.g. "db8" gives
						// "8.b.d.0."; digits keep their case.
						for( int z=4-value.length(); z>0; z-- )
							prefix = "0." + prefix;
						for( int z=0; z<value.length(); z++ )
							prefix = value.charAt(z) + "." + prefix;
					}
				}
				prefix += "ip6.arpa";
			}
			catch(Exception e) {
				prefix = "";
			}
		}

		if( prefix.length() == 0 )
			throw new ComponentException(225, "Could not parse address <" + address + ">.");
		return prefix;
	}

	// -------------- protocol handling --------------

	/**
	 * Handles a response byte array.
	 */
	@Override
	public void handleResponse(byte buffer[], String remoteAddress, int remotePort) {
		// Parses one response into the three record sections, writes the protocol log and notifies
		// the listener. A message shorter than the 12-byte header is dropped without notifying,
		// but the finally block still runs.
		try {
			// vars
			int offset = 0;
			// Set before any parsing so that the wait in sendQuery, which needs a non-empty
			// status, also ends for a dropped message.
			status = "OK";
			ByteBuffer name = new ByteBuffer();
			// check length of buffer
			if( buffer.length < 12 )
				return;
			// extract unique response Id
			appendLog("Got answer:").appendLog("\r\n");
			appendLog("\tHEADER:").appendLog("\r\n");
			// Header fields are big-endian, e.g. bytes 0x12 0x34 give 0x1234 (4660).
			int responseId = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			int headerFlags = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			// AA is bit 0x0400; the rcode is the low four bits.
			int isAuthoritative = (headerFlags & 0x0400)>>10;
			responseCode = (headerFlags & 0x000f);

			// switch to TCP when the answer is truncated
			if( connectionMode == 0 ) {
				// TC is bit 0x0200. In mode 0 a truncated answer makes the finally block resend
				// the same query over TCP, and an untruncated one switches back to UDP.
				if( (headerFlags & 0x200) != 0 )
					useTcp = true;
				else
					useTcp = false;
			}

			appendLog("\t\topcode = ").appendLog(opcodeName((headerFlags & 0x7800)>>11));
			appendLog(", id = ").appendLog("" + responseId);
			appendLog(", rcode = ").appendLog(rcodeName(responseCode)).appendLog("\r\n");
			appendLog("\t\theader flags: ").appendLog(headerFlagsText(headerFlags)).appendLog("\r\n");
			// get number of questions
			int questionCount = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			// retrieve 'lengths' of other record blocks
			int answerCount = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			int authorityCount = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			int additionalCount = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
			appendLog("\t\tquestions = ").appendLog("" + questionCount);
			appendLog(", answers = ").appendLog("" + answerCount);
			appendLog(", authority records = ").appendLog("" + authorityCount);
			appendLog(", additional = ").appendLog("" + additionalCount).appendLog("\r\n").appendLog("\r\n");
			int counts[] = {answerCount, authorityCount, additionalCount};

			// set up the response buffer in case we have to retrieve domain
			// names with compressed data.
			responseBuffer.setData(buffer, buffer.length);

			// retrieve query
			for( int queryIndex=0; queryIndex<questionCount; queryIndex++ ) {
				// name is reused, so after the loop it holds the last question's name, and that is
				// what the listener receives.
				offset = readDomainName(responseBuffer, offset, name);
				int type = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
				int typeClass = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
				if( queryIndex == 0 )
					appendLog("\tQUESTIONS:").appendLog("\r\n");
				appendLog("\t\t").appendLog(name.toString()).appendLog(", type = ").appendLog(recordTypeName(type));
				appendLog(", class = ").appendLog(recordClassName(typeClass)).appendLog("\r\n");
			}

			// retrieve error code
			if( responseCode != 0 ) {
				status = rcodeName(responseCode);
			}

			// do we have any records?
			if( answerCount + authorityCount == 0 ) {
				// With no answer or authority records the code becomes 100, overriding any server
				// rcode and its status; additional records are still read.
				responseCode = 100;
				status = "No records were found.";
			}

			// retrieve records
			int recSec = 0;
			// At most 256 records are read, whatever the header counts say.
			int maxRecords = 256;
			for( int recordIndex=0; recordIndex<answerCount+authorityCount+additionalCount && recordIndex < maxRecords; recordIndex++ ) {
				ByteBuffer recordNameBuffer = new ByteBuffer();
				offset = readDomainName(responseBuffer, offset, recordNameBuffer);
				int recordType = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
				long recordClass = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
				// The 32-bit TTL is held in an int, so values of 2^31 or more come out negative;
				// e.g. 00 00 0E 10 gives 3600.
				int recordTTL = (buffer[offset++]&0xff)*256*256*256 + (buffer[offset++]&0xff)*256*256 + (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);
				int recordLength = (buffer[offset++]&0xff)*256 + (buffer[offset++]&0xff);

				// Records follow the header counts in order: answers, then authority, then
				// additional.
				if( recordIndex < answerCount )
					recSec = 0;
				else if( recordIndex < answerCount + authorityCount )
					recSec = 1;
				else if( recordIndex < answerCount + authorityCount + additionalCount )
					recSec = 2;

				recordSections[recSec].add(new DnsRecord(buffer, offset, recordLength, recordNameBuffer.toString(), recordTTL, recordType));

				offset += recordLength;
			}

			// print debug output: dump type and value
			for( int recSecPtr = 0; recSecPtr<recordSections.length; recSecPtr++ ) {
				if( logEnabled ) {
					if( recordSections[recSecPtr].size() > 0 ) {
						if( recSecPtr == 0 )
							appendLog("\tANSWERS:").appendLog("\r\n");
						else if( recSecPtr == 1 )
							appendLog("\tAUTHORITY RECORDS:").appendLog("\r\n");
						else if( recSecPtr == 2 )
							appendLog("\tADDITIONAL RECORDS:").appendLog("\r\n");
						for( int recordSecRecIndex = 0; recordSecRecIndex<recordSections[recSecPtr].size(); recordSecRecIndex++ )
							logRecord((DnsRecord) recordSections[recSecPtr].get(recordSecRecIndex));
					}
				}
			}

			// notify listener, possibly with the no-records code
			answerPending = true;
			notifyResult(responseId, name.toString(), responseCode, status, isAuthoritative != 0);
		}
		finally {
			// The connection is closed after each response only in blocking mode (timeout above
			// zero).
			if( timeout > 0 && status.length() > 0 ) {
				try {
					resetConnection();
				}
				catch(ComponentException uee) {
				}
			}
			// Must be cleared before the TCP retry below, because sendQuery waits while it is set.
			answerPending = false;
			// The retry runs the full sendQuery, which discards the records parsed from the
			// truncated answer.
			if( connectionMode == 0 && useTcp ) {
				try {
					sendQuery(queryName);
				}
				catch(ComponentException uee) {
					reportError(uee);
				}
			}
			Monitors.wakeAll(lock);
		}
	}

	/**
	 * Read a domain name from the given ByteBuffer at position offset.
	 */
	private int readDomainName(ByteBuffer byteBuffer, int offset, ByteBuffer name) {
		name.clear();
		return readNameLabels(byteBuffer, offset, name);
	}

	/**
	 * Reads a possibly compressed name and returns the offset just past it: after the terminating
	 * zero, or after the first pointer. Each pointer must target an offset below the previous
	 * target (or the start), so a forward or looping pointer ends the name as read so far. Running
	 * past the data returns the data length.
	 */
	private int readNameLabels(ByteBuffer byteBuffer, int offset, ByteBuffer nameBuffer) {
		byte buffer[] = byteBuffer.toByteArray();
		int length = Math.min(byteBuffer.length(), buffer.length);
		int position = offset;
		// compression pointers must point before the labels read so far
		int limit = offset;
		// offset following the first compression pointer, if any
		int next = -1;
		while( true ) {
			if( position < 0 || position >= length )
				return next >= 0 ? next : length;
			// Any label byte with either top bit set is treated as a pointer.
			int labelLength = buffer[position] & 0xff;
			if( labelLength == 0 )
				return next >= 0 ? next : position + 1;
			else if( (labelLength & 0xc0) != 0 ) {
				// compressed name: follow the pointer
				if( position + 1 >= length )
					return next >= 0 ? next : length;
				// The pointer is the low 14 bits of two bytes; e.g. 0xC0 0x0C points to offset 12.
				int target = (labelLength & 63)*256 + (buffer[position+1]&0xff);
				if( next < 0 )
					next = position + 2;
				if( target >= limit )
					return next;
				limit = target;
				position = target;
			}
			else {
				if( nameBuffer.length() > 0 )
					nameBuffer.append((byte) '.');
				// A label running past the data is cut at its end.
				int end = Math.min(position+1+labelLength, length);
				nameBuffer.appendRange(buffer, position+1, end);
				position = position+1+labelLength;
			}
		}
	}

	/**
	 * Notify the listener of a result.
	 */
	public void notifyResult(int id, String name, int rcode, String description, boolean isAuthoritative) {
		if( listener != null )
			listener.fireResponse(id, name, rcode, description, isAuthoritative);
	}

	@Override
	public void notifyError(int code, String description) {
		if( listener != null )
			listener.fireError(code, description);
	}


	// -------------- internally used functions --------------

	/**
	 * Handles the DNSProtocolLog and ConnectionMode settings; all others
	 * go to the base class.
	 */
	@Override
	protected String getConfigValue(ConfigRequest configurationRecord) throws ComponentException {
		// Setting a value returns an empty string. ConnectionMode 0 is UDP with TCP on truncation,
		// 1 is UDP and 2 is TCP; the value is stored unchecked.
		if( configurationRecord.hasName("DNSProtocolLog") ) {
			if( configurationRecord.isGet() )
				return logBuffer.toString();
			else
				logEnabled = configurationRecord.getBoolean();
		}
		else if( configurationRecord.hasName("ConnectionMode") ) {
			if( configurationRecord.isGet() )
				return "" + connectionMode;
			else
				connectionMode = configurationRecord.getInt();
		}
		else
			return super.getConfigValue(configurationRecord);
		return "";
	}

	/**
	 * Appends the given String to the protocol log.
	 */
	private DnsConnection appendLog(String s) {
		// Records nothing unless DNSProtocolLog is enabled; returns this for chaining.
		if( logEnabled )
			logBuffer.append(s);
		return this;
	}

	private DnsConnection logRecord(DnsRecord record) {
		appendLog("\t->\t").appendLog(record.getName()).appendLog("\r\n");
		appendLog("\t\ttype\t= ").appendLog("" + record.getType()).appendLog("\r\n");
		appendLog("\t\tttl\t= ").appendLog("" + record.getTtl()).appendLog("\r\n");
		for( int counter=0; counter<record.getFieldCount(); counter++ ) {
			// This changes the record's selected field, so the loop leaves the last field
			// selected.
			record.selectField(counter);
			appendLog("\t\t").appendLog(record.getFieldName()).appendLog("\t= ");
			appendLog(record.getFieldValue()).appendLog("\r\n");
		}
		return this;
	}

	/**
	 * Returns a String describing the given opcode.
	 */
	private static String opcodeName(int code) {
		switch( code ) {
			case 0:
				return "QUERY";
			case 1:
				return "IQUERY";
			case 2:
				return "STATUS";
		}
		return "UNKNOWN";
	}

	/**
	 * Returns a String describing the given query result error code.
	 */
	private static String rcodeName(int code) {
		switch( code ) {
			case 0:
				return "No error";
			case 1:
				return "Format error";
			case 2:
				return "Server failure";
			case 3:
				return "Name error";
			case 4:
				return "Not implemented";
			case 5:
				return "Refused";
		}
		return "Unknown Error";
	}

	private static String headerFlagsText(int headerFlags) {
		String flag = "";
		// Example: 0x8180 gives "response, recursion desired, recursion available."
		if( (headerFlags & 0x8000) != 0 )
			flag = "response";
		else
			flag = "query";
		if( (headerFlags & 0x0400) != 0 )
			flag += ", authoritative answer";
		if( (headerFlags & 0x0200) != 0 )
			flag += ", truncation";
		if( (headerFlags & 0x0100) != 0 )
			flag += ", recursion desired";
		if( (headerFlags & 0x0080) != 0 )
			flag += ", recursion available";
		flag += ".";
		return flag;
	}

	/**
	 * Returns a String describing the given resource record type.
	 */
	private static String recordTypeName(int type) {
		switch( type ) {
			case 1:
				return "A";
			case 2:
				return "NS";
			case 3:
				return "MD";
			case 4:
				return "MF";
			case 5:
				return "CNAME";
			case 6:
				return "SOA";
			case 7:
				return "MB";
			case 8:
				return "MG";
			case 9:
				return "MR";
			case 10:
				return "NULL";
			case 11:
				return "WKS";
			case 12:
				return "PTR";
			case 13:
				return "HINFO";
			case 14:
				return "MINFO";
			case 15:
				return "MX";
			case 16:
				return "TXT";
			case 17:
				return "RP";
			case 18:
				return "AFSDB";
			case 19:
				return "X25";
			case 20:
				return "ISDN";
			case 21:
				return "RT";
			case 28:
				return "AAAA";
			case 33:
				return "SRV";
			case 35:
				return "NAPTR";
			case 37:
				return "CERT";
			case 38:
				return "A6";
			case 39:
				return "DNAME";
			case 252:
				return "AXFR";
			case 253:
				return "MAILB";
			case 254:
				return "MAILA";
			case 255:
				return "*";
		}
		return "UNKNOWN";
	}

	/**
	 * Returns a descriptive string for the given RR class.
	 */
	private static String recordClassName(int type) {
		switch( type ) {
			case 1:
				return "IN";
			case 2:
				return "CS";
			case 3:
				return "CH";
			case 4:
				return "HS";
			case 255:
				return "*";
		}
		return "UNKNOWN";
	}

}
