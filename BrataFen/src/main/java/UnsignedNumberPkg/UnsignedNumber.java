package UnsignedNumberPkg;

/**
 * Unsigned hex formatting and parsing for the command window. Hex digits are upper case and carry
 * no "0x" prefix; the callers add it.
 */
public class UnsignedNumber
{
	// One switch shared by every caller: on pads hex output with leading zeros to the full width.
	private static boolean zero_fill = false;

	/** Turns zero padding of hex output on or off for every later call. */
	public static void ZeroFill(boolean on)
	{
		zero_fill = on;
	}

	public static String ByteToHexString(byte value)
	{
		return LongToHexString(value, 8);
	}

	public static String ShortToHexString(short value)
	{
		return LongToHexString(value, 16);
	}

	public static String IntToHexString(int value)
	{
		return LongToHexString(value, 32);
	}

	public static String LongToHexString(long value)
	{
		return LongToHexString(value, 64);
	}

	/**
	 * The value cut to its low bits, e.g. (0x12345, 16) gives "2345". With zero fill on the
	 * digits are padded to bits/4.
	 */
	public static String LongToHexString(long value, int bits)
	{
		if (bits < 64)
			value &= (1L << bits) - 1;
		StringBuilder hex_text = new StringBuilder(Long.toHexString(value).toUpperCase());
		if (zero_fill)
			while (hex_text.length() < bits / 4)
				hex_text.insert(0, '0');
		return hex_text.toString();
	}

	public static byte HexStringToByte(String text) throws NumberFormatException
	{
		return (byte) HexStringToBits(text, 8);
	}

	public static short HexStringToShort(String text) throws NumberFormatException
	{
		return (short) HexStringToBits(text, 16);
	}

	public static int HexStringToInt(String text) throws NumberFormatException
	{
		return (int) HexStringToBits(text, 32);
	}

	public static long HexStringToLong(String text) throws NumberFormatException
	{
		return HexStringToBits(text, 64);
	}

	/** Decimal, or hex when prefixed with 0x or 0X. */
	public static int StringToInt(String text) throws NumberFormatException
	{
		return HasHexPrefix(text) ? HexStringToInt(text) : Integer.parseInt(text);
	}

	/** Decimal, or hex when prefixed with 0x or 0X. */
	public static long StringToLong(String text) throws NumberFormatException
	{
		return HasHexPrefix(text) ? HexStringToLong(text) : Long.parseLong(text);
	}

	/** At most count elements from start, stopping at the array's end, joined with separator. */
	public static String ByteArrayToHexRow(byte[] bytes, int start, int count, String separator)
	{
		StringBuilder row = new StringBuilder();
		for (int i = start; i < RowEnd(bytes.length, start, count); i++)
			row.append(i > start ? separator : "").append(ByteToHexString(bytes[i]));
		return row.toString();
	}

	public static String ShortArrayToHexRow(short[] halves, int start, int count, String separator)
	{
		StringBuilder row = new StringBuilder();
		for (int i = start; i < RowEnd(halves.length, start, count); i++)
			row.append(i > start ? separator : "").append(ShortToHexString(halves[i]));
		return row.toString();
	}

	public static String IntArrayToHexRow(int[] words, int start, int count, String separator)
	{
		StringBuilder row = new StringBuilder();
		for (int i = start; i < RowEnd(words.length, start, count); i++)
			row.append(i > start ? separator : "").append(IntToHexString(words[i]));
		return row.toString();
	}

	public static String LongArrayToHexRow(long[] dwords, int start, int count, String separator)
	{
		StringBuilder row = new StringBuilder();
		for (int i = start; i < RowEnd(dwords.length, start, count); i++)
			row.append(i > start ? separator : "").append(LongToHexString(dwords[i]));
		return row.toString();
	}

	/** Like ByteArrayToHexRow, a printable ASCII byte shown as its character and others as '.'. */
	public static String ByteArrayToAsciiRow(byte[] bytes, int start, int count, String separator)
	{
		StringBuilder row = new StringBuilder();
		for (int i = start; i < RowEnd(bytes.length, start, count); i++)
			row.append(i > start ? separator : "")
				.append((bytes[i] >= 0x20 && bytes[i] < 0x7F) ? (char) bytes[i] : '.');
		return row.toString();
	}

	/** "BIG" reads the most significant byte first, any other endian reads it last. */
	public static long ByteArrayToLong(String endian, byte[] bytes)
	{
		long value = 0;
		for (int i = 0; i < bytes.length; i++)
			value = (value << 8) | (bytes["BIG".equals(endian) ? i : bytes.length - 1 - i] & 0xFFL);
		return value;
	}

	/** Fills bytes with the low bytes.length bytes of value in the given byte order. */
	public static void LongToByteArray(String endian, long value, byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			bytes["BIG".equals(endian) ? bytes.length - 1 - i : i] = (byte) value;
			value >>>= 8;
		}
	}

	private static boolean HasHexPrefix(String text)
	{
		return text != null && (text.startsWith("0x") || text.startsWith("0X"));
	}

	// One past the last element of a row, never past the array's end.
	private static int RowEnd(int length, int start, int count)
	{
		return start + Math.min(count, length - start);
	}

	// Hex digits with an optional 0x prefix, refused when wider than bits.
	private static long HexStringToBits(String text, int bits) throws NumberFormatException
	{
		if (text == null)
			throw new NumberFormatException("null hex number");
		String digits = HasHexPrefix(text) ? text.substring(2) : text;
		if (digits.length() == 0)
			throw new NumberFormatException("empty hex number: \"" + text + "\"");
		long value = 0;
		for (int i = 0; i < digits.length(); i++)
		{
			int digit = "0123456789ABCDEF".indexOf(Character.toUpperCase(digits.charAt(i)));
			if (digit < 0)
				throw new NumberFormatException("bad hex digit in \"" + text + "\"");
			if ((value >>> (bits - 4)) != 0)
				throw new NumberFormatException("hex number too wide for " + bits + " bits: \"" + text + "\"");
			value = (value << 4) | digit;
		}
		return value;
	}
}
