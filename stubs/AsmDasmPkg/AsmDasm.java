package AsmDasmPkg;

/**
 * A stand-in for the assembler/disassembler: simulated, no real instruction set and no
 * hardware. It knows data directives only: it assembles ".byte", ".half" and ".word" lines and
 * disassembles every opcode as ".word 0x........" (ARM, MIPS, PPC) or ".byte 0x.." (X86).
 */
public class AsmDasm
{
	String error_text = "";
	int smallest_opcode_size = 0;
	boolean little_endian = true;

	public AsmDasm()
	{
	}

	/** Returns false and sets the error text for an instruction set it does not know. */
	public boolean SetCpu(String assembly_language_type, int instruction_set_modifier, String endian)
	{
		error_text = "";
		little_endian = endian.equalsIgnoreCase("LITTLE");
		if (assembly_language_type.equals("ARM") || assembly_language_type.equals("MIPS")
				|| assembly_language_type.equals("PPC"))
			smallest_opcode_size = 4;
		else if (assembly_language_type.equals("X86"))
			smallest_opcode_size = 1;
		else
		{
			smallest_opcode_size = 0;
			error_text = "No assembler/disassembler for CPU type \"" + assembly_language_type + "\".";
			return false;
		}
		return true;
	}

	public int SmallestOpcodeSize()
	{
		return smallest_opcode_size;
	}

	/** Returns "" unless length is the smallest opcode size, e.g. ".word 0xE3A01000". */
	public String Disassemble(int length, byte[] opcode)
	{
		if (length != smallest_opcode_size)
			return "";
		if (length == 1)
			return String.format(".byte 0x%02X", opcode[0] & 0xFF);
		long value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 8) | (opcode[little_endian ? 3 - i : i] & 0xFF);
		return String.format(".word 0x%08X", value);
	}

	/** Writes the bytes of a ".byte V", ".half V" or ".word V" line (V hex) and returns their count; 0 on error. */
	public int Assemble(String line, byte[] opcode_bytes)
	{
		error_text = "";
		String[] words = line.trim().split("\\s+");
		int byte_count = 0;
		if (words.length == 2)
		{
			if (words[0].equalsIgnoreCase(".byte"))
				byte_count = 1;
			else if (words[0].equalsIgnoreCase(".half"))
				byte_count = 2;
			else if (words[0].equalsIgnoreCase(".word"))
				byte_count = 4;
		}
		long value = -1;
		if (byte_count > 0)
		{
			String digits = words[1].toLowerCase().startsWith("0x") ? words[1].substring(2) : words[1];
			try
			{
				value = Long.parseLong(digits, 16);
			}
			catch (NumberFormatException e)
			{
				value = -1;
			}
		}
		// the value must fit in the directive's size
		if (byte_count == 0 || value < 0 || (value >>> (8 * byte_count)) != 0)
		{
			error_text = "Cannot assemble \"" + line.trim() + "\": only .byte, .half and .word with a hex value are known.";
			return 0;
		}
		for (int i = 0; i < byte_count; i++)
			opcode_bytes[little_endian ? i : byte_count - 1 - i] = (byte) (value >>> (8 * i));
		return byte_count;
	}

	public String ErrorText()
	{
		return error_text;
	}
}
