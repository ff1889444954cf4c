/*
 * Checks UnsignedNumber's static conversions between hex or decimal text and the signed Java
 * integer types, its hex and ASCII row builders, and its byte-order packing. Zero fill is static
 * state that changes every hex result, so the @After hook turns it off again.
 */
package UnsignedNumberPkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class UnsignedNumberTest
{
	// Zero fill is one shared switch, so no test leaves it on for the next.
	@After
	public void ZeroFillOff()
	{
		UnsignedNumber.ZeroFill(false);
	}

	@Test
	public void HexStringsAreUnsignedUpperCaseAndPaddedOnlyWithZeroFill()
	{
		// Without zero fill, leading zeros are dropped and a negative value prints as its unsigned
		// bits, so (byte) -1 gives "FF", not a sign-extended string.
		assertEquals("A", UnsignedNumber.ByteToHexString((byte) 0x0A));
		assertEquals("FF", UnsignedNumber.ByteToHexString((byte) -1));
		assertEquals("FFFF", UnsignedNumber.ShortToHexString((short) -1));
		assertEquals("FFFFFFFF", UnsignedNumber.IntToHexString(-1));
		assertEquals("ABC", UnsignedNumber.LongToHexString(0xABCL));

		// With zero fill each type pads to its full width: 2, 4, 8 and 16 digits.
		UnsignedNumber.ZeroFill(true);
		assertEquals("0A", UnsignedNumber.ByteToHexString((byte) 0x0A));
		assertEquals("000A", UnsignedNumber.ShortToHexString((short) 0x0A));
		assertEquals("0000000A", UnsignedNumber.IntToHexString(0x0A));
		assertEquals("000000000000000A", UnsignedNumber.LongToHexString(0x0AL));
		// The bit count sets the width: 32 bits give 8 digits.
		assertEquals("0000000A", UnsignedNumber.LongToHexString(0x0AL, 32));
	}

	@Test
	public void LongToHexStringCutsTheValueToBits()
	{
		// Only the low 16 bits are kept: 0x12345 becomes 0x2345.
		assertEquals("2345", UnsignedNumber.LongToHexString(0x12345L, 16));
		assertEquals("FFFFFFFF", UnsignedNumber.LongToHexString(-1L, 32));
		assertEquals("FFFFFFFFFFFFFFFF", UnsignedNumber.LongToHexString(-1L, 64));
	}

	@Test
	public void ParsingCoversTheWholeUnsignedRangeWithOrWithoutPrefix()
	{
		// Results are signed Java types, so "ff" comes back as (byte) -1.
		assertEquals((byte) -1, UnsignedNumber.HexStringToByte("ff"));
		// A leading zero is accepted as long as the value still fits: 0x0FF has three digits but
		// fits a byte.
		assertEquals((byte) -1, UnsignedNumber.HexStringToByte("0x0FF"));
		assertEquals((short) -1, UnsignedNumber.HexStringToShort("0XFFFF"));
		assertEquals(-1, UnsignedNumber.HexStringToInt("FFFFFFFF"));
		assertEquals(-1L, UnsignedNumber.HexStringToLong("0xFFFFFFFFFFFFFFFF"));
		assertEquals(10, UnsignedNumber.StringToInt("10"));
		assertEquals(16, UnsignedNumber.StringToInt("0x10"));
		assertEquals(4294967296L, UnsignedNumber.StringToLong("4294967296"));
		assertEquals(-1L, UnsignedNumber.StringToLong("0XFFFFFFFFFFFFFFFF"));
	}

	@Test
	public void BadInputThrowsNumberFormatException()
	{
		// Covers null, empty, prefix-only, bad digit, signed, and values just past each type's
		// range.
		ThrowingRunnable[] bad_inputs = {
			() -> UnsignedNumber.HexStringToInt(null),
			() -> UnsignedNumber.HexStringToInt(""),
			() -> UnsignedNumber.HexStringToInt("0x"),
			() -> UnsignedNumber.HexStringToInt("0xG"),
			() -> UnsignedNumber.HexStringToLong("-1"),
			() -> UnsignedNumber.HexStringToByte("100"),
			() -> UnsignedNumber.HexStringToShort("10000"),
			() -> UnsignedNumber.HexStringToInt("1FFFFFFFF"),
			() -> UnsignedNumber.HexStringToLong("10000000000000000"),
			() -> UnsignedNumber.StringToInt("12A"),
			() -> UnsignedNumber.StringToLong(null),
			() -> UnsignedNumber.StringToInt("0x1FFFFFFFF") };
		for (ThrowingRunnable bad_input : bad_inputs)
			assertThrows(NumberFormatException.class, bad_input);
	}

	@Test
	public void RowsStopAtTheArrayEnd()
	{
		UnsignedNumber.ZeroFill(true);
		int[] words = { 1, 2, 3, 4, 5, -1 };
		// The arguments are start index 1 and count 2, giving elements 1 and 2.
		assertEquals("00000002 00000003", UnsignedNumber.IntArrayToHexRow(words, 1, 2, " "));
		// Count 4 from index 4 stops after the two elements left.
		assertEquals("00000005 FFFFFFFF", UnsignedNumber.IntArrayToHexRow(words, 4, 4, " "));
		assertEquals("", UnsignedNumber.IntArrayToHexRow(words, 8, 4, " "));
		// An empty separator joins the digits with no gap.
		assertEquals("0102FF", UnsignedNumber.ByteArrayToHexRow(new byte[] { 1, 2, -1 }, 0, 16, ""));
		assertEquals("0001-FFFF", UnsignedNumber.ShortArrayToHexRow(new short[] { 1, -1 }, 0, 8, "-"));
		assertEquals("0000000000000001", UnsignedNumber.LongArrayToHexRow(new long[] { 1 }, 0, 2, " "));
		// Printable ASCII stays as it is; 0x0A, 0x7F and 0x80 each become '.'.
		assertEquals("A z . . .", UnsignedNumber.ByteArrayToAsciiRow(new byte[] { 'A', 'z', 0x0A, 0x7F, (byte) 0x80 }, 0, 16, " "));
	}

	@Test
	public void ByteArraysFollowTheByteOrder()
	{
		byte[] bytes = { (byte) 0x80, 0x02, 0x03, 0x04 };
		// BIG makes the first byte the most significant; the long has room, so 0x80 does not make
		// the result negative.
		assertEquals(0x80020304L, UnsignedNumber.ByteArrayToLong("BIG", bytes));
		assertEquals(0x04030280L, UnsignedNumber.ByteArrayToLong("LITTLE", bytes));

		byte[] written = new byte[4];
		UnsignedNumber.LongToByteArray("BIG", 0x80020304L, written);
		assertArrayEquals(bytes, written);
		// LITTLE writes the low byte first, so 0x04030280 gives the same 80 02 03 04.
		UnsignedNumber.LongToByteArray("LITTLE", 0x04030280L, written);
		assertArrayEquals(bytes, written);
	}
}
