package CalriRex;

/**
 * SEQUENCE of an object identifier, its [0]-tagged content and an
 * optional SET (tag 49).
 */
class EncryptedContentHandler extends Asn1Object {

	OidValue contentInfo = new OidValue();
	/**
	 * Tag 160 (0xA0) is the context-specific, constructed [0] wrapper around the content.
	 */
	TaggedValue encryptedContent = new TaggedValue(160);

	// optional SET (tag 49) following the content
	OptionalSet integrityCheck = new OptionalSet();
	// marks that the data has already been checked for the tag 49 of the optional SET
	private boolean integrityChecked = false;

	public EncryptedContentHandler() {
		// 48 (0x30) is the DER SEQUENCE tag.
		tag = 48;
	}

	@Override
	public void encode(DerBuffer theByteBuffer) throws AsnException {
		DerBuffer localBB = new DerBuffer();
		contentInfo.encode(localBB);
		encryptedContent.encode(localBB);
		if( integrityCheck.isPresent() ) {
			// The optional part is written as a SET (tag 49, 0x31), and only when it is present.
			integrityCheck.setTag(49);
			integrityCheck.encode(localBB);
		}
		localBB.wrap(tag);
		theByteBuffer.append(localBB.toByteArray());
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		int new_ofs = contentInfo.parse(buff, ofs);
		// Without an object identifier nothing else is read.
		if( !contentInfo.present )
			return new_ofs;
		AsnException contentException = null;

		// parse the content for the recognized object identifiers
		if( contentInfo.oid.equals("1.2.840.113549.1.12.10.1.2") ) {
			new_ofs = encryptedContent.parseContent(buff, new_ofs, new LegacyRecord());
			if( !encryptedContent.present )
				return new_ofs;
		}
		else if( contentInfo.oid.equals("1.2.840.113549.1.12.10.1.3") ) {
			new_ofs = encryptedContent.parseContent(buff, new_ofs, new CertBag());
			if( !encryptedContent.present )
				return new_ofs;
		}
		else {
			contentException = new AsnException(224, "Unrecognized Content-Type object identifier " + contentInfo.oid);
		}
		// check if we have more data in the buffer
		if( new_ofs < buff.length ) {
			// if not already checked - check for the 49 tag of the optional SET
			if( !integrityChecked )
				checkIntegrityFlag(buff, new_ofs);
			// if the optional SET is present, parse it
			if( integrityCheck.isPresent() )
				new_ofs = integrityCheck.parse(buff, new_ofs);
		}
		new_ofs = finishDecode(buff, new_ofs);
		if( contentException != null )
			throw contentException;
		return new_ofs;
	}

	// checks for tag == 49 and marks the optional SET as present or not;
	// done only once
	private void checkIntegrityFlag(byte[] buff, int ofs) {
		int t = peekTag(buff, ofs);
		if( t == 49 )
			integrityCheck.setPresent(true);
		else
			integrityCheck.setPresent(false);
		// this flag marks that the check for tag == 49 has been made
		integrityChecked = true;
	}
}
