/*
 * Parses one resource record's RDATA, chosen by its numeric type, into an ordered list of named
 * string fields. Names inside the data are read against the whole message, because compression
 * pointers refer to offsets in it. readName follows those pointers, while skipName only measures a
 * name where it lies. Callers read fields by name with getField, or by index through selectField
 * followed by getFieldName and getFieldValue.
 */
package CalriRex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One resource record of a DNS response: its name, type and TTL, and the fields read from its
 * RDATA, each with a name. Types without a layout of their own keep their data as hex in "Data".
 */
public class DnsRecord {

	private String name;
	private int type;
	private int ttl;

	// field names and their values, in RDATA order
	private Vector fieldNames = new Vector();
	/**
	 * Kept in step with fieldNames: the same index holds a field's name and its value.
	 */
	private Vector fieldValues = new Vector();
	/**
	 * Starts at the first field, so getFieldName reads field 0 until selectField is called.
	 */
	private int selectedField = 0;

	/**
	 * Reads the RDATA at offset, length bytes long, out of the whole message, which names inside
	 * the data may point into.
	 */
	public DnsRecord(byte message[], int offset, int length, String name, int ttl, int type) {
		this.name = name;
		this.ttl = ttl;
		this.type = type;
		// One past the RDATA; the TXT loop and hex both stop here.
		int end = offset + length;
		switch( type ) {
			case 1:		// A
			case 28:	// AAAA
				byte address[] = new byte[length];
				System.arraycopy(message, offset, address, 0, length);
				try {
					addField("Address", InetAddress.getByAddress(address).getHostAddress());
				}
				catch(UnknownHostException e) {
					// not 4 or 16 bytes long
					addField("Data", hex(message, offset, end));
				}
				break;
			case 2:		// NS
				addField("NameServer", readName(message, offset));
				break;
			case 5:		// CNAME
				addField("CanonicalName", readName(message, offset));
				break;
			case 12:	// PTR
				addField("DomainName", readName(message, offset));
				break;
			case 39:	// DNAME
				addField("Target", readName(message, offset));
				break;
			case 15:	// MX
				addField("Preference", "" + readShort(message, offset));
				addField("Exchange", readName(message, offset + 2));
				break;
			case 16:	// TXT: length-prefixed strings
				for( int position = offset; position < end; ) {
					// Bytes 03 'a' 'b' 'c' 02 'd' 'e' give two Text fields, "abc" and "de"; a
					// string whose length runs past end is cut at end.
					int stringLength = message[position] & 0xff;
					int stop = Math.min(position + 1 + stringLength, end);
					addField("Text", new String(message, position + 1, stop - position - 1, StandardCharsets.UTF_8));
					position = stop;
				}
				break;
			case 6:		// SOA
				int position = offset;
				addField("PrimaryServer", readName(message, position));
				// The second name starts right after the first one; skipName finds that point
				// without following pointers.
				position = skipName(message, position);
				addField("Responsible", readName(message, position));
				position = skipName(message, position);
				String numbers[] = {"Serial", "Refresh", "Retry", "Expire", "Minimum"};
				for( int i=0; i<numbers.length; i++, position += 4 )
					addField(numbers[i], "" + (((long) readShort(message, position) << 16) | readShort(message, position + 2)));
				break;
			case 33:	// SRV
				// Three shorts come first, then the target name, which starts 6 bytes in.
				addField("Priority", "" + readShort(message, offset));
				addField("Weight", "" + readShort(message, offset + 2));
				addField("Port", "" + readShort(message, offset + 4));
				addField("Target", readName(message, offset + 6));
				break;
			default:
				addField("Data", hex(message, offset, end));
		}
	}

	private void addField(String fieldName, String value) {
		fieldNames.addElement(fieldName);
		fieldValues.addElement(value);
	}

	private static int readShort(byte message[], int offset) {
		// Big-endian: the bytes 0x01 0x02 give 258.
		return (message[offset] & 0xff) * 256 + (message[offset + 1] & 0xff);
	}

	/**
	 * Reads a name, following compression pointers. A pointer must lead back before the last one
	 * followed, so a loop ends the name as read so far.
	 */
	private static String readName(byte message[], int offset) {
		StringBuffer result = new StringBuffer();
		int position = offset;
		int limit = offset;
		while( position >= 0 && position < message.length ) {
			int labelLength = message[position] & 0xff;
			if( labelLength == 0 )
				break;
			// A length byte with its top two bits set marks a pointer; its low 6 bits and the next
			// byte form a 14-bit offset.
			if( (labelLength & 0xc0) != 0 ) {
				if( position + 1 >= message.length )
					break;
				int target = (labelLength & 0x3f) * 256 + (message[position + 1] & 0xff);
				// limit starts at the name's own offset. A name at 40 pointing to 12 is followed,
				// but a pointer found at 12 that leads to 30 is not, since 30 is not before 12.
				if( target >= limit )
					break;
				limit = target;
				position = target;
			}
			else {
				if( result.length() > 0 )
					result.append('.');
				// A label running past the end of the message is cut there.
				int stop = Math.min(position + 1 + labelLength, message.length);
				// one byte per char, as names are sent
				result.append(new String(message, position + 1, stop - position - 1, StandardCharsets.ISO_8859_1));
				position = stop;
			}
		}
		return result.toString();
	}

	/**
	 * The offset just past the name at offset: after its zero byte or its first pointer.
	 */
	private static int skipName(byte message[], int offset) {
		int position = offset;
		while( position < message.length ) {
			int labelLength = message[position] & 0xff;
			if( labelLength == 0 )
				return position + 1;
			// A pointer always ends a name, and it takes two bytes.
			if( (labelLength & 0xc0) != 0 )
				return position + 2;
			position += 1 + labelLength;
		}
		return position;
	}

	private static String hex(byte data[], int start, int end) {
		StringBuffer result = new StringBuffer();
		for( int i=start; i<end; i++ ) {
			// Digits are lower case, so byte 0xAB gives "ab"; the & 0x0f drops the sign bits that
			// the shift brings in.
			result.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
			result.append(Character.forDigit(data[i] & 0x0f, 16));
		}
		return result.toString();
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getTtl() {
		return ttl;
	}

	/**
	 * The value of the first field of that name (any case), or null where the record has none.
	 */
	public String getField(String fieldName) {
		for( int i=0; i<fieldNames.size(); i++ )
			if( ((String) fieldNames.elementAt(i)).equalsIgnoreCase(fieldName) )
				return (String) fieldValues.elementAt(i);
		return null;
	}

	public int getFieldCount() {
		return fieldNames.size();
	}

	/**
	 * Selects the field that getFieldName and getFieldValue return.
	 */
	public void selectField(int index) throws ComponentException {
		// The index must lie between 0 and getFieldCount() - 1; otherwise code 221 is thrown and
		// the selection stays as it was.
		if( index < 0 || index >= fieldNames.size() )
			throw new ComponentException(221, "Invalid field index.");
		selectedField = index;
	}

	public String getFieldName() {
		return (String) fieldNames.elementAt(selectedField);
	}

	public String getFieldValue() {
		return (String) fieldValues.elementAt(selectedField);
	}
}
