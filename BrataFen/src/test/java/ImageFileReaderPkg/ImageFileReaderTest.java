package ImageFileReaderPkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFileReaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * S-records: S0 skipped, S1 then S3 records that continue each other make one block, a gap
	 * starts a new one, S9 gives the start.
	 */
	@Test
	public void SRecordsMergeUntilAGap() throws IOException
	{
		ImageFileReader reader = Open("S0", "0000", "S1", "100001020304", "S3", "0000100405060708",
				"S1", "2000AABB", "S9", "1004");
		assertEquals("1000:0102030405060708 2000:AABB", Blocks(reader, 16));
		assertEquals(0x1004, reader.GetStartAddress());
		assertEquals("", reader.ErrorTextString());
	}

	/**
	 * Intel HEX: 04 and 02 bases, 05 or 03 start, nothing read after 01; a run longer than the
	 * buffer is split at its length.
	 */
	@Test
	public void IntelHexBasesAndSplitAtTheBufferLength() throws IOException
	{
		ImageFileReader reader = Open(Hex(4, 0, "0001"), Hex(0, 0x10, "0102030405"), Hex(0, 0x15, "0607"),
				Hex(2, 0, "1000"), Hex(0, 4, "AA"), Hex(5, 0, "00010010"), Hex(1, 0, ""), Hex(0, 0, "FF"));
		assertEquals("10010:01020304 10014:050607 10004:AA", Blocks(reader, 4));
		assertEquals(0x10010, reader.GetStartAddress());

		reader = Open(Hex(3, 0, "12340010"));
		assertEquals("", Blocks(reader, 4));
		assertEquals(0x12350, reader.GetStartAddress());
	}

	/**
	 * ELF, 32-bit little endian and 64-bit big endian: each PT_LOAD segment's file bytes at its
	 * physical address, other segments skipped, start = e_entry.
	 */
	@Test
	public void ElfLoadSegmentsAtTheirPhysicalAddress() throws IOException
	{
		for (boolean is64 : new boolean[] { false, true })
		{
			File file = folder.newFile();
			Files.write(file.toPath(), Elf(is64, is64 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN));
			ImageFileReader reader = new ImageFileReader(file.getPath(), 1);
			assertEquals("8000:11223344 A000:55667788", Blocks(reader, 16));
			assertEquals(0x8004, reader.GetStartAddress());
		}
	}

	@Test
	public void BadFilesGiveTheirError() throws IOException
	{
		ImageFileReader reader = Open("S1", "100001020304", "S9030000FF");
		assertFalse(reader.ImageFileIsOpen());
		assertEquals("Bad checksum at line 2", reader.ErrorTextString());
		assertFalse(reader.GetBuffer(new long[1], new int[1], new byte[16]));

		assertEquals("Bad record at line 1", Open(":0G00000000").ErrorTextString());

		File file = folder.newFile();
		Files.write(file.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
		reader = new ImageFileReader(file.getPath(), 1);
		assertFalse(reader.ImageFileIsOpen());
		assertEquals("Unknown image format: " + file.getPath(), reader.ErrorTextString());

		String missing = new File(folder.getRoot(), "missing.elf").getPath();
		reader = new ImageFileReader(missing, 1);
		assertFalse(reader.ImageFileIsOpen());
		assertEquals("File not found: " + missing, reader.ErrorTextString());
	}

	/**
	 * Writes lines to a file and opens it. An "Sn" followed by its address and data becomes one
	 * S-record with count and checksum; other strings are written as they are.
	 */
	private ImageFileReader Open(String... parts) throws IOException
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() == 2 && parts[i].charAt(0) == 'S')
			{
				String body = String.format("%02X", parts[++i].length() / 2 + 1) + parts[i];
				text.append(parts[i - 1]).append(body).append(String.format("%02X", ~Sum(body) & 0xFF));
			}
			else
				text.append(parts[i]);
			text.append("\r\n");
		}
		File file = folder.newFile();
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
		return new ImageFileReader(file.getPath(), 1);
	}

	/** An Intel HEX record with its checksum. */
	private static String Hex(int type, int address, String data)
	{
		String body = String.format("%02X%04X%02X", data.length() / 2, address, type) + data;
		return ":" + body + String.format("%02X", -Sum(body) & 0xFF);
	}

	private static int Sum(String hex)
	{
		int sum = 0;
		for (int i = 0; i < hex.length(); i += 2)
			sum += Integer.parseInt(hex.substring(i, i + 2), 16);
		return sum;
	}

	/** All blocks as "address:bytes" in hex, read with a buffer of size bytes. */
	private static String Blocks(ImageFileReader reader, int size)
	{
		StringBuilder blocks = new StringBuilder();
		long[] address = new long[1];
		int[] count = new int[1];
		byte[] buffer = new byte[size];
		while (reader.GetBuffer(address, count, buffer))
		{
			blocks.append(blocks.length() > 0 ? " " : "").append(Long.toHexString(address[0]).toUpperCase()).append(':');
			for (int i = 0; i < count[0]; i++)
				blocks.append(String.format("%02X", buffer[i]));
		}
		return blocks.toString();
	}

	/**
	 * An ELF file: PT_LOAD at 0x8000, a PT_NOTE at 0x9000, PT_LOAD at 0xA000 (4 file bytes each,
	 * virtual address 0x7000), entry 0x8004.
	 */
	private static byte[] Elf(boolean is64, ByteOrder order)
	{
		int header = is64 ? 64 : 52;
		int ph = is64 ? 56 : 32;
		int data = header + 3 * ph;
		ByteBuffer elf = ByteBuffer.allocate(data + 8).order(order);
		elf.put(new byte[] { 0x7F, 'E', 'L', 'F', (byte) (is64 ? 2 : 1), (byte) (order == ByteOrder.LITTLE_ENDIAN ? 1 : 2), 1 });
		Put(elf, is64, 0x18, 0x8004);
		Put(elf, is64, is64 ? 0x20 : 0x1C, header);
		elf.putShort(is64 ? 0x36 : 0x2A, (short) ph).putShort(is64 ? 0x38 : 0x2C, (short) 3);
		long[][] segments = { { 1, data, 0x8000 }, { 4, data, 0x9000 }, { 1, data + 4, 0xA000 } };
		for (int i = 0; i < 3; i++)
		{
			int p = header + i * ph;
			elf.putInt(p, (int) segments[i][0]);
			Put(elf, is64, p + (is64 ? 8 : 4), segments[i][1]);
			Put(elf, is64, p + (is64 ? 16 : 8), 0x7000);
			Put(elf, is64, p + (is64 ? 24 : 12), segments[i][2]);
			Put(elf, is64, p + (is64 ? 32 : 16), 4);
		}
		elf.position(data);
		elf.put(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88 });
		return elf.array();
	}

	private static void Put(ByteBuffer elf, boolean is64, int at, long value)
	{
		if (is64)
			elf.putLong(at, value);
		else
			elf.putInt(at, (int) value);
	}
}
