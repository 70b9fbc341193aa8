package CalriRex;

/**
 * SEQUENCE of an object identifier, its [0]-tagged content and an
 * optional SET (tag 49).
 */
class EncryptedContentHandler extends Asn1Object {

	OidValue contentType = new OidValue();
	/**
	 * Tag 160 (0xA0) is the context-specific, constructed [0] wrapper around the content.
	 */
	TaggedValue encryptedContent = new TaggedValue(160);

	// optional SET (tag 49) following the content
	OptionalSet attributes = new OptionalSet();
	// marks that the data has already been checked for the tag 49 of the optional SET
	private boolean attributesChecked = false;

	public EncryptedContentHandler() {
		// 48 (0x30) is the DER SEQUENCE tag.
		tag = 48;
	}

	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		DerBuffer content = new DerBuffer();
		contentType.encode(content);
		encryptedContent.encode(content);
		if( attributes.isPresent() ) {
			// The optional part is written as a SET (tag 49, 0x31), and only when it is present.
			attributes.setTag(49);
			attributes.encode(content);
		}
		content.wrap(tag);
		buffer.append(content.toByteArray());
	}

	@Override
	protected int decode(byte[] buffer, int offset) {
		int newOffset = contentType.parse(buffer, offset);
		// Without an object identifier nothing else is read.
		if( !contentType.present )
			return newOffset;
		AsnException contentException = null;

		// parse the content for the recognized object identifiers
		if( contentType.oid.equals("1.2.840.113549.1.12.10.1.2") ) {
			newOffset = encryptedContent.parseContent(buffer, newOffset, new LegacyRecord());
			if( !encryptedContent.present )
				return newOffset;
		}
		else if( contentType.oid.equals("1.2.840.113549.1.12.10.1.3") ) {
			newOffset = encryptedContent.parseContent(buffer, newOffset, new CertBag());
			if( !encryptedContent.present )
				return newOffset;
		}
		else {
			contentException = new AsnException(224, "Unrecognized Content-Type object identifier " + contentType.oid);
		}
		// check if we have more data in the buffer
		if( newOffset < buffer.length ) {
			// if not already checked - check for the 49 tag of the optional SET
			if( !attributesChecked )
				checkAttributesPresent(buffer, newOffset);
			// if the optional SET is present, parse it
			if( attributes.isPresent() )
				newOffset = attributes.parse(buffer, newOffset);
		}
		newOffset = finishDecode(buffer, newOffset);
		if( contentException != null )
			throw contentException;
		return newOffset;
	}

	// checks for tag == 49 and marks the optional SET as present or not;
	// done only once
	private void checkAttributesPresent(byte[] buffer, int offset) {
		int t = peekTag(buffer, offset);
		if( t == 49 )
			attributes.setPresent(true);
		else
			attributes.setPresent(false);
		// this flag marks that the check for tag == 49 has been made
		attributesChecked = true;
	}
}
