/*
 * Encodes and decodes a DER OBJECT IDENTIFIER, converting between dotted text such as 1.2.840 and
 * base-128 arcs. encode checks that every arc is a plain non-negative decimal, merges the first
 * two arcs into one value and wraps the content under tag 6. decode walks the content bytes up to
 * contentEnd and rebuilds the dotted text.
 */
package CalriRex;

import java.io.ByteArrayOutputStream;

/**
 * OBJECT IDENTIFIER (tag 6), kept as dotted text.
 */
class OidValue extends Asn1Object {

	String oid;

	public OidValue() {
		tag = 6;
	}

	@Override
	public void encode(DerBuffer buffer) throws AsnException {
		String arcs[] = oid == null ? new String[0] : oid.split("\\.", -1);
		if( arcs.length < 2 )
			throw new AsnException(225, "Bad object identifier " + oid);
		long first = arc(arcs[0]);
		long second = arc(arcs[1]);
		// the first two arcs share one subidentifier: 0 and 1 take second arcs below 40
		if( first > 2 || (first < 2 && second >= 40) || second > Long.MAX_VALUE - 80 )
			throw new AsnException(225, "Bad object identifier " + oid);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: 1.2.840 gives a first value of 42, written as the byte 0x2A, and 840 becomes
		// 0x86 0x48.
		writeArc(out, first * 40 + second);
		for( int i = 2; i < arcs.length; i++ )
			writeArc(out, arc(arcs[i]));
		DerBuffer own = new DerBuffer();
		own.append(out.toByteArray());
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	private long arc(String text) {
		try {
			long v = Long.parseLong(text);
			// A leading plus, which parseLong accepts, is rejected, and so are negatives; an empty
			// arc makes parseLong throw and is reported the same way.
			if( v >= 0 && text.charAt(0) != '+' )
				return v;
		}
		catch( NumberFormatException e ) {
		}
		throw new AsnException(225, "Bad object identifier " + oid);
	}

	// base 128, high bit set on all but the last byte
	private static void writeArc(ByteArrayOutputStream out, long v) {
		int shift = 0;
		// Finds the highest non-zero 7-bit group; for example, 840 stops at shift 7, so it needs
		// two bytes.
		while( (v >>> (shift + 7)) != 0 )
			shift += 7;
		for( ; shift > 0; shift -= 7 )
			out.write((int) (0x80 | (v >>> shift) & 0x7F));
		out.write((int) (v & 0x7F));
	}

	@Override
	protected int decode(byte[] buff, int ofs) {
		// Empty content, or a last byte with its continuation bit set, means an unfinished arc.
		if( ofs == contentEnd || (buff[contentEnd - 1] & 0x80) != 0 )
			throw new AsnException(225, "Bad object identifier at offset " + ofs);
		StringBuilder text = new StringBuilder();
		long v = 0;
		for( int i = ofs; i < contentEnd; i++ ) {
			// A value at or above 2^56 would overflow when shifted left by 7 more bits, so it is
			// refused.
			if( (v >>> 56) != 0 )
				throw new AsnException(225, "Object identifier arc too large at offset " + i);
			v = (v << 7) | (buff[i] & 0x7F);
			if( (buff[i] & 0x80) != 0 )
				continue;
			if( text.length() == 0 ) {
				// Values below 80 split into a first arc of 0 or 1, and from 80 up the first arc
				// is 2; for example, 42 gives 1.2 and 100 gives 2.20.
				long first = v < 80 ? v / 40 : 2;
				text.append(first).append('.').append(v - first * 40);
			}
			else
				text.append('.').append(v);
			v = 0;
		}
		oid = text.toString();
		return contentEnd;
	}
}
