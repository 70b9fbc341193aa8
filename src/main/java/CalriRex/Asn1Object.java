/*
 * Maps the PKCS #12 method names onto EncodedElement: encode writes into a private DerBuffer
 * before appending its bytes, parse is decodeAt and finishDecode is decodeContent.
 */
package CalriRex;

/**
 * The DER element under the names the PKCS #12 structures use.
 */
abstract class Asn1Object extends EncodedElement {

	public abstract void encode(DerBuffer buffer) throws AsnException;

	@Override
	public void encode(EncodingBuffer buffer) {
		DerBuffer own = new DerBuffer();
		encode(own);
		buffer.append(own.toByteArray());
	}

	public int parse(byte[] buffer, int offset) {
		return decodeAt(buffer, offset);
	}

	protected int finishDecode(byte[] buffer, int offset) {
		return decodeContent(buffer, offset);
	}
}
