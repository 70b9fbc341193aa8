package CalriRex;

/**
 * CertBag of PKCS #12: SEQUENCE of the certificate type and, under an explicit [0], an OCTET
 * STRING of the certificate.
 */
class CertBag extends RecordBase {

	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		if( data == null )
			throw new AsnException(223, "No certificate to write");
		DerBuffer own = new DerBuffer();
		type.encode(own);
		TaggedValue value = new TaggedValue(160);
		value.inner = new EncodedValue(4, data);
		value.encode(own);
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		int new_ofs = type.parse(buff, ofs);
		if( !type.present )
			throw new AsnException(223, "No certificate type at offset " + ofs);
		TaggedValue value = new TaggedValue(160);
		EncodedValue certificate = new EncodedValue();
		new_ofs = value.parseContent(buff, new_ofs, certificate);
		if( !value.present || certificate.tag != 4 )
			throw new AsnException(223, "No certificate at offset " + new_ofs);
		data = certificate.value;
		return finishDecode(buff, new_ofs);
	}
}
