package CalriRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class BinaryAttachmentTest
{
	// setData keeps a copy, so the caller's later changes do not reach the attachment or its clone.
	@Test
	public void setDataCopiesTheArray() throws Exception
	{
		byte[] data = { 1, 2 };
		BinaryAttachment a = new BinaryAttachment("a.bin", new byte[0], true);
		a.setData(data);
		data[0] = 9;
		BinaryAttachment c = (BinaryAttachment) a.clone();
		assertArrayEquals(new byte[] { 1, 2 }, c.getData());
		assertEquals("a.bin", c.getName());
	}
}
