package ImageFileReaderPkg;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a load image file whole (ELF, Motorola S-records or Intel HEX, known from the content)
 * and hands its data out as runs of contiguous bytes, with the image's start address.
 */
public class ImageFileReader
{
	// Populated on a failure, returned by ErrorTextString
	private String error_text = "";
	private boolean file_is_open = false;
	private long file_size = 0;
	// -1 when the file names no start address
	private long start_address = -1;

	// All data bytes in file order. Block i starts at image offset block_offset[i] and target
	// address block_address[i] and runs to the next block's offset.
	private ByteArrayOutputStream image_data = new ByteArrayOutputStream();
	private byte[] image = new byte[0];
	private ArrayList<Long> block_address = new ArrayList<Long>();
	private ArrayList<Integer> block_offset = new ArrayList<Integer>();
	// Position of the next GetBuffer call
	private int next_block = 0;
	private int next_offset = 0;

	/**
	 * Opens and reads the image file. The int option is not used.
	 */
	public ImageFileReader(String filename, int option)
	{
		byte[] file;

		try (FileInputStream input = new FileInputStream(filename))
		{
			file = input.readAllBytes();
		}
		catch (FileNotFoundException e)
		{
			error_text = "File not found: " + filename;
			return;
		}
		catch (IOException e)
		{
			error_text = "Cannot read file: " + filename;
			return;
		}
		file_size = file.length;

		// ELF by its magic number, otherwise text records by the first character that is not
		// white space
		String text = new String(file, StandardCharsets.ISO_8859_1);
		String first = text.trim();
		if (file.length >= 4 && file[0] == 0x7F && file[1] == 'E' && file[2] == 'L' && file[3] == 'F')
			file_is_open = ReadElf(file);
		else if (first.startsWith("S"))
			file_is_open = ReadSRecords(text.split("\r\n|\r|\n"));
		else if (first.startsWith(":"))
			file_is_open = ReadIntelHex(text.split("\r\n|\r|\n"));
		else
			error_text = "Unknown image format: " + filename;
		image = image_data.toByteArray();
	}

	/**
	 * True when the file was read as an image.
	 */
	public boolean ImageFileIsOpen()
	{
		return file_is_open;
	}

	/**
	 * Why the file could not be read, "" when all is well.
	 */
	public String ErrorTextString()
	{
		return error_text;
	}

	/**
	 * The file's size in bytes.
	 */
	public long GetFileSize()
	{
		return file_size;
	}

	/**
	 * The image's start address, -1 when the file names none.
	 */
	public long GetStartAddress()
	{
		return start_address;
	}

	/**
	 * Copies the next run of contiguous bytes, at most buffer.length of them, into buffer and
	 * sets address[0] to its first address and count[0] to its length. False when no data remain.
	 */
	public boolean GetBuffer(long[] address, int[] count, byte[] buffer)
	{
		if (!file_is_open || next_block >= block_address.size())
			return false;

		int block_start = block_offset.get(next_block);
		int block_end = (next_block + 1 < block_offset.size()) ? block_offset.get(next_block + 1) : image.length;
		int length = Math.min(buffer.length, block_end - next_offset);

		address[0] = block_address.get(next_block) + (next_offset - block_start);
		count[0] = length;
		System.arraycopy(image, next_offset, buffer, 0, length);
		next_offset += length;
		if (next_offset == block_end)
			next_block++;
		return true;
	}

	/**
	 * Adds data at address, joining the last block when it continues it.
	 */
	private void AddData(long address, byte[] data, int offset, int length)
	{
		if (length == 0)
			return;
		int last = block_address.size() - 1;
		if (last < 0 || address != block_address.get(last) + (image_data.size() - block_offset.get(last)))
		{
			block_address.add(address);
			block_offset.add(image_data.size());
		}
		image_data.write(data, offset, length);
	}

	/**
	 * Reads the file bytes of each PT_LOAD segment at its physical address; start is e_entry.
	 */
	private boolean ReadElf(byte[] file)
	{
		// e_ident: class 1 = 32-bit, 2 = 64-bit; data 1 = little endian, 2 = big endian
		boolean is64 = file.length > 5 && file[4] == 2;
		if (file.length < (is64 ? 64 : 52) || (file[4] != 1 && file[4] != 2) || (file[5] != 1 && file[5] != 2))
		{
			error_text = "Bad ELF header";
			return false;
		}
		ByteBuffer elf = ByteBuffer.wrap(file).order(file[5] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int header_size = is64 ? 56 : 32;

		start_address = Word(elf, is64, 0x18);
		long phoff = Word(elf, is64, is64 ? 0x20 : 0x1C);
		int phentsize = Short.toUnsignedInt(elf.getShort(is64 ? 0x36 : 0x2A));
		int phnum = Short.toUnsignedInt(elf.getShort(is64 ? 0x38 : 0x2C));

		for (int i = 0; i < phnum; i++)
		{
			long header = phoff + (long) i * phentsize;
			if (header < 0 || header > file.length - header_size)
			{
				error_text = "Bad ELF program header " + i;
				return false;
			}
			int p = (int) header;
			// PT_LOAD
			if (elf.getInt(p) != 1)
				continue;
			long offset = Word(elf, is64, p + (is64 ? 8 : 4));
			long paddr = Word(elf, is64, p + (is64 ? 24 : 12));
			long filesz = Word(elf, is64, p + (is64 ? 32 : 16));
			if (offset < 0 || filesz < 0 || offset > file.length - filesz)
			{
				error_text = "Bad ELF segment " + i;
				return false;
			}
			AddData(paddr, file, (int) offset, (int) filesz);
		}
		return true;
	}

	/**
	 * An address sized field: 8 bytes in a 64-bit ELF, otherwise 4 unsigned bytes.
	 */
	private static long Word(ByteBuffer elf, boolean is64, int at)
	{
		return is64 ? elf.getLong(at) : Integer.toUnsignedLong(elf.getInt(at));
	}

	/**
	 * Reads S1/S2/S3 data and the S7/S8/S9 start address; S0, S5 and S6 are skipped.
	 */
	private boolean ReadSRecords(String[] lines)
	{
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0)
				continue;
			// After "Sn": count, address, data, checksum; count covers the bytes after it
			byte[] record = line.length() >= 2 && line.charAt(0) == 'S' ? HexBytes(line, 2) : null;
			if (record == null || record.length < 2 || (record[0] & 0xFF) != record.length - 1)
				return BadLine("Bad record", i);
			if ((Sum(record) & 0xFF) != 0xFF)
				return BadLine("Bad checksum", i);

			char type = line.charAt(1);
			if (type == '0' || type == '5' || type == '6')
				continue;
			int address_size = "19".indexOf(type) >= 0 ? 2 : "28".indexOf(type) >= 0 ? 3 : "37".indexOf(type) >= 0 ? 4 : 0;
			if (address_size == 0 || record.length < address_size + 2)
				return BadLine("Bad record", i);

			long address = BigEndian(record, 1, address_size);
			if (type <= '3')
				AddData(address, record, 1 + address_size, record.length - address_size - 2);
			else
				start_address = address;
		}
		return true;
	}

	/**
	 * Reads 00 data, 02 and 04 extended addresses, 03 and 05 start addresses, up to the 01 end.
	 */
	private boolean ReadIntelHex(String[] lines)
	{
		long base = 0;

		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0)
				continue;
			// After ":": length, 2 address bytes, type, data, checksum
			byte[] record = line.charAt(0) == ':' ? HexBytes(line, 1) : null;
			if (record == null || record.length < 5 || record.length != (record[0] & 0xFF) + 5)
				return BadLine("Bad record", i);
			if ((Sum(record) & 0xFF) != 0)
				return BadLine("Bad checksum", i);

			int length = record[0] & 0xFF;
			long offset = BigEndian(record, 1, 2);
			int type = record[3];
			if (((type == 2 || type == 4) && length != 2) || ((type == 3 || type == 5) && length != 4))
				return BadLine("Bad record", i);

			if (type == 0)
				AddData(base + offset, record, 4, length);
			else if (type == 1)
				break;
			else if (type == 2)
				base = BigEndian(record, 4, 2) << 4;
			else if (type == 4)
				base = BigEndian(record, 4, 2) << 16;
			else if (type == 3)
				start_address = (BigEndian(record, 4, 2) << 4) + BigEndian(record, 6, 2);
			else if (type == 5)
				start_address = BigEndian(record, 4, 4);
			else
				return BadLine("Bad record", i);
		}
		return true;
	}

	/**
	 * Sets the error text for a line, index i counted from 0, and returns false.
	 */
	private boolean BadLine(String text, int i)
	{
		error_text = text + " at line " + (i + 1);
		return false;
	}

	/**
	 * The hex pairs of line from index from on, null when not all hex pairs.
	 */
	private static byte[] HexBytes(String line, int from)
	{
		if ((line.length() - from) % 2 != 0)
			return null;
		byte[] bytes = new byte[(line.length() - from) / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(line.charAt(from + 2 * i), 16);
			int low = Character.digit(line.charAt(from + 2 * i + 1), 16);
			if (high < 0 || low < 0)
				return null;
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	private static int Sum(byte[] bytes)
	{
		int sum = 0;
		for (byte b : bytes)
			sum += b & 0xFF;
		return sum;
	}

	private static long BigEndian(byte[] bytes, int from, int count)
	{
		long value = 0;
		for (int i = 0; i < count; i++)
			value = (value << 8) | (bytes[from + i] & 0xFF);
		return value;
	}
}
