/*
 * Tests CipherSpec's cipher in CBC mode with padding: the sizes that follow from an 8-byte block,
 * a round trip with a generated key and IV, and the error codes for bad sizes and bad padding. The
 * code helper runs a call and returns the code of the CryptoException it throws, failing the test
 * when none is thrown.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CipherSpecTest {

	static int code(Runnable r) {
		try {
			r.run();
		} catch (CryptoException e) {
			return e.getCode();
		}
		fail("no error");
		return 0;
	}

	@Test
	public void publishedVector() {
		// in CBC with a zero IV the first block is the bare cipher of the zero block
		byte[] out = new CipherSpec().createEncryptor(new byte[16], new byte[8]).transformFinalBlock(new byte[8], 0, 8);
		// Eight bytes of text fill one block exactly, so the padding adds a whole block and 16
		// bytes come out.
		assertEquals(16, out.length);
		assertArrayEquals(DerStructuresTest.hex("ab043705808c5d57"), Arrays.copyOf(out, 8));
	}

	@Test
	public void cbcWithPaddingRoundTrip() {
		CipherSpec spec = new CipherSpec();
		spec.generateKey();
		spec.generateIv();
		byte[] text = "0123456701234567ab".getBytes();
		byte[] enc = spec.createEncryptor(spec.getKey(), spec.getIv()).transformFinalBlock(text, 0, text.length);
		// 18 bytes of text are padded up to the next multiple of 8, which gives 24.
		assertEquals(24, enc.length);
		// equal blocks of text are chained into different cipher blocks
		assertFalse(Arrays.equals(Arrays.copyOfRange(enc, 0, 8), Arrays.copyOfRange(enc, 8, 16)));
		assertArrayEquals(text, spec.createDecryptor(spec.getKey(), spec.getIv()).transformFinalBlock(enc, 0, enc.length));
	}

	@Test
	public void refusals() {
		CipherSpec spec = new CipherSpec();
		// Keys of 15 and 24 bytes are both refused with 101, while the 16-byte keys used elsewhere
		// in this class are accepted.
		assertEquals(101, code(() -> spec.setKey(new byte[15])));
		assertEquals(101, code(() -> spec.createEncryptor(new byte[24], new byte[8])));
		// Both a 16-byte IV and a null IV give 102.
		assertEquals(102, code(() -> spec.setIv(new byte[16])));
		assertEquals(102, code(() -> spec.createDecryptor(new byte[16], null)));

		CipherTransform dec = spec.createDecryptor(new byte[16], new byte[8]);
		// 12 bytes of cipher text are not a whole number of 8-byte blocks, which gives 104.
		assertEquals(104, code(() -> dec.transformFinalBlock(new byte[12], 0, 12)));
		// an empty text is one block of eights; a changed IV byte spoils the padding
		byte[] iv = new byte[8];
		byte[] enc = spec.createEncryptor(new byte[16], iv).transformFinalBlock(new byte[0], 0, 0);
		// In CBC the IV is XORed into the first decrypted block, so changing its last byte changes
		// the last plain byte, which holds the padding length.
		iv[7] = (byte) 0xF0;
		assertEquals(105, code(() -> spec.createDecryptor(new byte[16], iv).transformFinalBlock(enc, 0, 8)));
	}
}
