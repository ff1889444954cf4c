package BrataFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Memory, register, download/upload and assembler commands run through the command window on an
 * ARM926T (little endian, 32 bits).
 */
public class CommandWindowMemoryTest extends CommandWindowTestBase
{
	/** Each width writes one element and reads it back; a byte count read shows the word's layout. */
	@Test
	public void EachWidthWritesAndReadsBack() throws IOException
	{
		Connect("ARM", "ARM926T");
		assertTrue(Run("byte 1000 = A5").contains("Byte 1000 = A5"));
		assertTrue(Run("byte 1000").contains("00001000: A5\n"));
		assertTrue(Run("half 1010 = BEEF").contains("Half 1010 = BEEF"));
		assertTrue(Run("half 1010 2").contains("00001010: BEEF 0000\n"));
		assertTrue(Run("word 1020 = 12345678").contains("Word 1020 = 12345678"));
		assertTrue(Run("word 1020").contains("00001020: 12345678\n"));
		assertTrue(Run("byte 1020 4").contains("00001020: 78 56 34 12\n"));
		assertTrue(Run("dword 1030 = 1122334455667788").contains("DWord 1030 = 1122334455667788"));
		assertTrue(Run("dword 1030").contains("00001030: 1122334455667788\n"));
	}

	/** fill writes count elements, ascii shows them, move copies bytes; a fill of size 0 is refused. */
	@Test
	public void FillAsciiAndMoveWriteShowAndCopy() throws IOException
	{
		Connect("ARM", "ARM926T");
		Run("fill 2000 41 5 1");
		assertTrue(Run("ascii 2000 6").contains("Ascii Bytes Starting At 0x2000:\n00002000: A A A A A .\n"));
		Run("move 2000 3000 3");
		assertTrue(Run("byte 3000 4").contains("00003000: 41 41 41 00\n"));
		assertTrue(Run("fill 2000 41 5 0").contains("Error: Invalid Parameter: size 0"));
	}

	/** space picks the space later commands use; endian shows, sets and refuses. */
	@Test
	public void SpaceAndEndianApplyToLaterCommands() throws IOException
	{
		Connect("ARM", "ARM926T");
		try
		{
			assertTrue(Run("space physical").contains("Address Space = physical"));
			Run("byte 1000 = 7");
		}
		finally
		{
			Run("space VIRTUAL");
		}
		byte[] physical = new byte[1];
		byte[] virtual = new byte[1];
		api.ReadMemory(0x1000, 1, physical);
		api.ReadMemory(0x1000, 0, virtual);
		assertEquals(7, physical[0]);
		assertEquals(0, virtual[0]);
		assertTrue(Run("space NOWHERE").contains("Error: Invalid Address Space Name : NOWHERE"));

		assertTrue(Run("endian").contains("CurrentEndian = LITTLE"));
		assertTrue(Run("endian big").contains("SetEndian = BIG"));
		Run("word 1040 = 11223344");
		assertTrue(Run("byte 1040 4").contains("00001040: 11 22 33 44\n"));
		assertTrue(Run("endian middle").contains("Error: INVALID PARAMETER : middle"));
	}

	@Test
	public void RegistersAreWrittenAndListed() throws IOException
	{
		Connect("ARM", "ARM926T");
		Run("reg R1 = 12");
		Run("reg R2 = ABCD");
		assertTrue(Run("reg R1").contains("R1 : 0x00000012\n"));
		assertTrue(Run("reg R1 2").contains("R1: 0x00000012 R2: 0x0000ABCD \n"));
		String registers = Run("gpr");
		assertTrue(registers.contains("R0 : 0x00000000  R1 : 0x00000012  \nR2 : 0x0000ABCD"));
		assertTrue(registers.contains("LR : 0x00000000  \n"));
		assertTrue(Run("regnames").contains(" control cpsr ctrl lr pc r0\n r1 "));
		Run("pc 0x300000");
		assertTrue(Run("pc").contains("PC = 0x300000\n"));
		Run("word 300000 = E3A01000");
		String state = Run("cpustate");
		assertTrue(state.contains("PC: 0x00300000  CPSR: 0x00000000"));
		assertTrue(state.contains("0x300000 : .word 0xE3A01000\n"));
	}

	/** An S-record file and a 32-bit little endian ELF: the data lands in memory, the PC at the start. */
	@Test(timeout = 30000)
	public void DownloadPutsTheImageInMemoryAndSetsThePc() throws IOException
	{
		Connect("ARM", "ARM926T");
		File srecords = WriteFile("image.s19", "S107200001020304CE", "S9032000DC");
		assertTrue(Run("download \"" + srecords.getPath() + "\"").contains("4 Bytes [0x2000 - 0x2003]  PC = 0x2000"));
		assertTrue(Run("pc").contains("PC = 0x2000\n"));
		assertTrue(Run("word 2000").contains("00002000: 04030201\n"));

		ByteBuffer elf = ByteBuffer.allocate(52 + 32 + 8).order(ByteOrder.LITTLE_ENDIAN);
		elf.put(new byte[] { 0x7F, 'E', 'L', 'F', 1, 1, 1 });
		elf.putShort(0x10, (short) 2).putShort(0x12, (short) 0x28).putInt(0x14, 1);
		elf.putInt(0x18, 0x8004).putInt(0x1C, 52);
		elf.putShort(0x28, (short) 52).putShort(0x2A, (short) 32).putShort(0x2C, (short) 1);
		// one PT_LOAD segment: offset, vaddr, paddr, filesz, memsz
		elf.putInt(52, 1).putInt(56, 84).putInt(60, 0x8000).putInt(64, 0x8000).putInt(68, 8).putInt(72, 8);
		elf.position(84);
		elf.put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		File elf_file = new File(folder.getRoot(), "image.elf");
		Files.write(elf_file.toPath(), elf.array());
		assertTrue(Run("download " + elf_file.getPath()).contains("8 Bytes [0x8000 - 0x8007]  PC = 0x8004"));
		assertTrue(Run("pc").contains("PC = 0x8004\n"));
		assertTrue(Run("byte 8000 8").contains("00008000: 01 02 03 04 05 06 07 08\n"));
	}

	/**
	 * upload hex and bin run on a worker; the files must end up holding memory's bytes (under Xvfb
	 * the lock keys cannot be set, which must not stop the upload).
	 */
	@Test(timeout = 30000)
	public void UploadHexAndBinHoldMemorysBytes() throws IOException, InterruptedException
	{
		Connect("ARM", "ARM926T");
		Run("word 4000 = 11223344");
		Run("word 4004 = 55667788");
		File hex = new File(folder.getRoot(), "upload.hex");
		File bin = new File(folder.getRoot(), "upload.bin");
		String hex_text = "44 33 22 11 88 77 66 55\n";
		Run("upload hex 1 4000 8 " + hex.getPath());
		Run("upload bin 4 4000 2 " + bin.getPath());
		for (int i = 0; i < 100 && (hex.length() < hex_text.length() || bin.length() < 8); i++)
		{
			Thread.sleep(100);
		}
		byte[] memory = new byte[8];
		api.ReadMemory(0x4000, 0, memory);
		assertEquals(hex_text, new String(Files.readAllBytes(hex.toPath())));
		assertArrayEquals(memory, Files.readAllBytes(bin.toPath()));
	}

	/** asm writes opcodes, dasm lists from an address, a bare dasm goes on, or starts at the PC. */
	@Test
	public void AsmWritesOpcodesThatDasmLists() throws IOException
	{
		Connect("ARM", "ARM926T");
		assertTrue(Run("asm 300000 to .word E3A01000").contains("0x300000 = 0xE3A01000\n"));
		Run("asm 300004 to .word E3A02001");
		assertTrue(Run("dasm 300000").contains("0x300000 : .word 0xE3A01000\n0x300004 : .word 0xE3A02001\n0x300008 : "));
		assertTrue(Run("dasm").startsWith("dasm\n0x30000C : "));
		Run("pc 0x300004");
		assertTrue(Run("dasm").startsWith("dasm\n0x300004 : .word 0xE3A02001\n"));
	}
}
