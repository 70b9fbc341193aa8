/*
 * Tests DER encoding and decoding of the ASN.1 structures: composite blocks, bags, object
 * identifiers and SET OF attribute values. Each structure is decoded from known bytes, checked
 * field by field and encoded back to the same bytes. decodeAt returns how many bytes it read. The
 * hex helper turns a hex string into bytes, two digits per byte. The code helper returns the code
 * of the ComponentException a call throws, failing when none is thrown.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

public class DerStructuresTest {

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static int code(Runnable r) {
		try {
			r.run();
		} catch (ComponentException e) {
			return e.getCode();
		}
		fail("no error");
		return 0;
	}

	@Test
	public void compositeBlockRoundTripAndMissingPart() {
		CompositeBlock block = new CompositeBlock();
		block.firstPart = new EncodedValue(2, hex("05"));
		block.secondPart = new EncodedValue(4, new byte[200]); // long-form lengths
		block.thirdPart = new EncodedValue(5, new byte[0]);
		EncodingBuffer out = new EncodingBuffer();
		block.encode(out);
		byte[] der = out.toByteArray();
		assertArrayEquals(hex("3081d0020105"), Arrays.copyOf(der, 6));
		// The content takes 3 bytes for the first part, 203 for the 200-byte part (tag, two length
		// bytes, value) and 2 for the empty part, 208 in all; a three-byte outer header makes 211.
		assertEquals(211, der.length);

		CompositeBlock back = new CompositeBlock();
		// Decoding from offset 0 reads the whole array.
		assertEquals(der.length, back.decodeAt(der, 0));
		assertEquals(4, back.secondPart.tag);
		assertEquals(200, back.secondPart.value.length);
		assertEquals(5, back.thirdPart.tag);

		byte[] two = hex("3007020105040201029999");
		back = new CompositeBlock();
		// The array holds 11 bytes but the outer element ends after 9, so the trailing bytes are
		// not counted; the optional third part is absent from it.
		assertEquals(9, back.decodeAt(two, 0));
		assertTrue(back.secondPart.present);
		assertFalse(back.thirdPart.present);
		// a length past the data
		assertEquals(221, code(() -> new CompositeBlock().decodeAt(hex("300502010504"), 0)));
	}

	@Test
	public void certBagDecodedAndEncodedBack() throws Exception {
		byte[] der;
		try (InputStream in = getClass().getResourceAsStream("certbag.der")) {
			// The resource is read as exactly 472 bytes; readFully throws if it holds fewer.
			der = new byte[472];
			new DataInputStream(in).readFully(der);
		}
		EncryptedContentHandler bag = new EncryptedContentHandler();
		assertEquals(der.length, bag.decodeAt(der, 0));
		assertEquals("1.2.840.113549.1.12.10.1.3", bag.contentType.oid);
		CertBag cert = (CertBag) bag.encryptedContent.inner;
		assertEquals("1.2.840.113549.1.9.22.1", cert.type.oid);
		// The bag's data has to parse as an X.509 certificate with the JDK's factory.
		X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(cert.data));
		assertEquals("CN=t", x.getSubjectX500Principal().getName());
		assertTrue(bag.attributes.isPresent());

		DerBuffer out = new DerBuffer();
		bag.encode(out);
		// Encoding the decoded bag must give back the original bytes exactly.
		assertArrayEquals(der, out.toByteArray());

		byte[] unknown = der.clone();
		unknown[16] = 5; // crlBag
		assertEquals(224, code(() -> new EncryptedContentHandler().decodeAt(unknown, 0)));
	}

	@Test
	public void shroudedKeyBagKeepsAlgorithmParameters() {
		byte[] der = hex("302f060b2a864886f70d010c0a0102a020301e3016060a2a864886f70d010c0103"
				+ "300804020aab02020800040401020304");
		EncryptedContentHandler bag = new EncryptedContentHandler();
		assertEquals(der.length, bag.decodeAt(der, 0));
		LegacyRecord key = (LegacyRecord) bag.encryptedContent.inner;
		assertEquals("1.2.840.113549.1.12.1.3", key.type.oid);
		assertArrayEquals(hex("01020304"), key.data);
		// The bytes carry no attribute set, so attributes is marked absent, and the round trip
		// keeps it out.
		assertFalse(bag.attributes.isPresent());
		DerBuffer out = new DerBuffer();
		bag.encode(out);
		assertArrayEquals(der, out.toByteArray());
	}

	@Test
	public void objectIdentifierRules() {
		// X.690's example: arc 2 takes second arcs of 40 and over
		OidValue oid = new OidValue();
		oid.oid = "2.999.3";
		DerBuffer out = new DerBuffer();
		oid.encode(out);
		assertArrayEquals(hex("0603883703"), out.toByteArray());
		OidValue back = new OidValue();
		back.parse(out.toByteArray(), 0);
		assertEquals("2.999.3", back.oid);

		// Each one is refused with 225: a second arc of 40 under arc 1, a first arc above 2, a
		// single arc, and a part that is not a number.
		for (String bad : new String[] { "1.40", "3.1", "1", "1.2.x" }) {
			oid.oid = bad;
			assertEquals(bad, 225, code(() -> oid.encode(new DerBuffer())));
		}
		// the last byte may not ask for more
		assertEquals(225, code(() -> new OidValue().parse(hex("06022a86"), 0)));
	}

	@Test
	public void setOfAttributeValues() {
		SetOfAttributeValuesType set = new SetOfAttributeValuesType();
		for (String v : new String[] { "0c026162", "04020102" }) {
			AttributeValueType value = new AttributeValueType();
			value.encoded = hex(v);
			set.elements.add(value);
		}
		Asn1Writer out = new Asn1Writer();
		set.encodeTo(out);
		byte[] der = out.toByteArray();
		// The elements come out in the order they were added, under one SET header.
		assertArrayEquals(hex("31080c02616204020102"), der);

		SetOfAttributeValuesType back = new SetOfAttributeValuesType();
		assertEquals(der.length, back.decodeAt(der, 0));
		assertEquals(2, back.elements.size());
		assertArrayEquals(hex("04020102"), ((AttributeValueType) back.elements.get(1)).encoded);

		set.elements.add(new EncodedValue(4, hex("01")));
		// An element that is not an AttributeValueType makes encoding fail with 222.
		assertEquals(222, code(() -> set.encodeTo(new Asn1Writer())));
	}
}
