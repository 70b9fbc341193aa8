/*
 * encode builds the inner SEQUENCE from type and parameters, appends data as an OCTET STRING and
 * wraps everything under tag 48. decode reverses these steps, checking each tag and failing with
 * code 223 when a part is missing.
 */
package CalriRex;

/**
 * The content of a PKCS #12 SafeBag as a type and its bytes. Read and written here as an
 * EncryptedPrivateKeyInfo: SEQUENCE of the algorithm identifier (the algorithm's object
 * identifier and its parameters) and an OCTET STRING of the encrypted key.
 */
class RecordBase extends Asn1Object {

	// the algorithm, or the certificate type of a CertBag
	OidValue type = new OidValue();
	// the algorithm's parameters as they are; never set where there are none
	EncodedValue parameters = new EncodedValue();
	// the encrypted key, or the certificate of a CertBag
	byte[] data;

	public RecordBase() {
		tag = 48;
	}

	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		// Without data there is nothing to put in the OCTET STRING, so writing fails before any
		// bytes reach the buffer.
		if( data == null )
			throw new AsnException(223, "No encrypted data to write");
		DerBuffer identifier = new DerBuffer();
		type.encode(identifier);
		parameters.encode(identifier);
		identifier.wrap(48);
		DerBuffer own = new DerBuffer();
		own.append(identifier.toByteArray());
		new EncodedValue(4, data).encode(own);
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		EncodedValue identifier = new EncodedValue();
		// new_ofs is where the algorithm identifier ends in buff, which is where the OCTET STRING
		// must start.
		int new_ofs = identifier.decodeAt(buff, ofs);
		if( !identifier.present || identifier.tag != 48 )
			throw new AsnException(223, "No algorithm identifier at offset " + ofs);
		// read from the identifier's own bytes, so the parameters end where it ends
		int at = type.parse(identifier.value, 0);
		if( !type.present )
			throw new AsnException(223, "No algorithm in the algorithm identifier");
		// A fresh value each time, so parameters from an earlier decode don't linger when this
		// identifier has none.
		parameters = new EncodedValue();
		parameters.decodeAt(identifier.value, at);
		EncodedValue encrypted = new EncodedValue();
		new_ofs = encrypted.decodeAt(buff, new_ofs);
		if( !encrypted.present || encrypted.tag != 4 )
			throw new AsnException(223, "No encrypted data at offset " + new_ofs);
		data = encrypted.value;
		return finishDecode(buff, new_ofs);
	}
}
