package BrataFen;

import AsmDasmPkg.AsmDasm;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class GetDasm extends APIAction {
	StringBuffer error_text = new StringBuffer(100);
	/**
	 * Kept across commands so a bare "dasm" right after another one resumes where it stopped; -1
	 * whenever it does not apply.
	 */
	static long end_address = -1;
	static int instruction_set_modifier = 0;

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = true;
		error_text.append("");

		long[] start_address = new long[1];
		long[] address_mask = new long[1];
		String asm_lang_type = APIJni.GetAssemblyLanguageType(APIJni.GetActiveDevice());

		if (asm_lang_type.length() == 0) {
			error_text.append("Disassembly command not available for this CPU type.");
			return_value = false;
		} else {
			final AsmDasm Disassembler = new AsmDasm();
			// parse addr
			if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) // if there are no more parameters
			{
				// use end address from last disassemble command
				// or get current program counter from target
				if (MainCommanderFrame.ApiCommandHistory.LastCommand().contains("dasm")) {
					// Continues from the first byte the previous disassembly did not show.
					start_address[0] = end_address;
				} else {
					return_value = APIJni.ReadRegister(APIJni.GetProgramCounterName(), start_address);
					end_address = -1;
				}
			} else {
				start_address[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
				// set next end addrss to -1 since starting address
				// is specified
				end_address = -1;
			}
			if (return_value) {
				int cpu_size = APIJni.GetCpuSize();

				// if this is an MP chip that supports both 32- and 64-bit modes, need
				// to know what mode it's in, to know how far to disassemble
				if (APIJni.GetDeviceName(APIJni.GetActiveDevice()).equalsIgnoreCase("ATOM")) {
					long[] efer = new long[1];
					long[] csarbyte = new long[1];
					final long EFER_LMA_IA32E = 0x0400;
					final long CSARBYTE_L_64BIT = 0x2000;

					// If either register read fails, return_value stays false and nothing is
					// disassembled.
					if ((return_value = APIJni.ReadRegister("efer", efer)) == true) {
						if ((return_value = APIJni.ReadRegister("csarbyte", csarbyte)) == true) {
							// if EFER.LMA is set and CSAR.L is set, we're in 64-bit mode
							cpu_size = (((efer[0] & EFER_LMA_IA32E) == EFER_LMA_IA32E)
									&& ((csarbyte[0] & CSARBYTE_L_64BIT) == CSARBYTE_L_64BIT)) ? 64 : 32;
						}
					}
				}

				int buffer_size;
				// Reads at most 16 bytes and never past the top of the address space; e.g. a
				// 32-bit start of 0xFFFFFFF8 gives 8 bytes.
				if (cpu_size == 32) // don't want to attempt to read beyond 2^32
				{
					buffer_size = (int) ((Math.abs(0xFFFFFFFFL - start_address[0]) < 16)
							? Math.abs(0xFFFFFFFFL - start_address[0]) + 1
							: 16);
				} else {
					buffer_size = (int) ((Math.abs(0xFFFFFFFFFFFFFFFFL - start_address[0]) < 16)
							? Math.abs(0xFFFFFFFFFFFFFFFFL - start_address[0]) + 1
							: 16);
				}

				// The modifier selects the instruction set for SetCpu; the mask then strips the
				// mode bits from the address.
				instruction_set_modifier = APIJni.GetInstructionSetModifier(start_address[0], address_mask);
				// for disassembly, want only the address, not the mode bits
				start_address[0] &= address_mask[0];

				// this initializes the disassembler for the current CPU endianness
				if (Disassembler.SetCpu(asm_lang_type, instruction_set_modifier, APIJni.CurrentEndian()) == false)
				{
					error_text.append("Disassembly command not available for this CPU type.");
				} else {
					int opcode_size = Disassembler.SmallestOpcodeSize();
					int opcode_starts_at = 0;
					int mneumonics_disassembled_len = 1;
					byte[] raw_opcodes = new byte[buffer_size];
					byte[] opcode = new byte[buffer_size];

					// read the first instructions from the target memory
					return_value = APIJni.ReadMemory(start_address[0], 1, AddressSpace.Index(APIJni.GetActiveDevice()),
							raw_opcodes);
					// Each pass decodes one instruction at opcode_starts_at; it ends when the
					// buffer is used up, an instruction cannot be decoded, or the read failed.
					while ((opcode_starts_at + opcode_size <= raw_opcodes.length) && (mneumonics_disassembled_len > 0)
							&& return_value) {
						int opcode_length = opcode_size;
						System.arraycopy(raw_opcodes, opcode_starts_at, opcode, 0, opcode_length);
						mneumonics_disassembled_len = 0;
						// Grows the candidate by the smallest opcode size until the decoder
						// returns text or the candidate would reach the buffer end.
						while (((opcode_starts_at + opcode_length) < raw_opcodes.length)
								&& (mneumonics_disassembled_len = Disassembler.Disassemble(opcode_length, opcode)
										.length()) == 0) {
							opcode_length += opcode_size;
							System.arraycopy(raw_opcodes, opcode_starts_at, opcode, 0, opcode_length);
						}
						if (mneumonics_disassembled_len > 0) {
							String mneumonic = Disassembler.Disassemble(opcode_length, opcode);

							RespjTextArea
									.append("0x" + UnsignedNumber.LongToHexString(start_address[0] + opcode_starts_at,
											cpu_size) + " : " + mneumonic + "\n");
							opcode_starts_at += opcode_length;
						}
					}
					// Example: start 0x1000 with 12 bytes decoded stores 0x100C for the next bare
					// "dasm".
					end_address = start_address[0] + opcode_starts_at;
				}
			}
		}

		return return_value;
	}

	// This error text is used only for the parameter validation errors
	// the in case where an API function fails the last error text in the
	// APIJni should be used.
	String ErrorText() {
		return error_text.toString();
	}

}
