/*
 * Writes and reads an element inside an explicit context tag. encode writes the inner element into
 * a buffer of its own, wraps that with the tag and appends it. decode reads the inner element,
 * requires it to be present and then finishes the tag's content. parseContent sets the expected
 * element; otherwise a plain EncodedValue is read.
 */
package CalriRex;

/**
 * An explicit context tag around one inner element.
 */
class TaggedValue extends Asn1Object {

	EncodedElement inner;

	public TaggedValue(int tag) {
		this.tag = tag;
	}

	// nothing is written while there is no inner element
	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		if( inner == null )
			return;
		DerBuffer own = new DerBuffer();
		inner.encode(own);
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	/**
	 * Reads the tag at offset and, inside it, the given element.
	 */
	public int parseContent(byte[] buff, int ofs, EncodedElement element) {
		inner = element;
		return decodeAt(buff, ofs);
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		if( inner == null )
			inner = new EncodedValue();
		int new_ofs = inner.decodeAt(buff, ofs);
		// an explicit tag always holds its element
		if( !inner.present )
			throw new AsnException(223, "Tag " + tag + " does not hold the expected element");
		return decodeContent(buff, new_ofs);
	}
}
