/*
 * Holds a DER element that may be absent, tag 49 by default, as raw content bytes: decode copies
 * the bytes from ofs up to contentEnd, and encode wraps them again under the current tag, which
 * setTag can change.
 */
package CalriRex;

import java.util.Arrays;

/**
 * A SET that may be left out, kept as the bytes of its content.
 */
class OptionalSet extends Asn1Object {

	byte[] content = new byte[0];

	public OptionalSet() {
		tag = 49;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		DerBuffer own = new DerBuffer();
		own.append(content);
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		content = Arrays.copyOfRange(buff, ofs, contentEnd);
		return contentEnd;
	}
}
