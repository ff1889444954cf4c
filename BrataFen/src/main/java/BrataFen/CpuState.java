/*
 * Dumps all CPU state registers, then shows the instruction at the address held in the first
 * register. GetInstructionSetModifier supplies both the instruction set passed to the disassembler
 * and a mask applied to that address. If AsmDasm accepts the CPU, up to 16 bytes are read and
 * disassembled; otherwise a single int is read and shown in hex.
 */
package BrataFen;

import AsmDasmPkg.AsmDasm;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class CpuState extends APIAction
{

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		long [] register_values = new long[APIJni.CpuStateRegisterListCount()];
		int instruction_set_modifier = 0;
		
		String asm_family = APIJni.GetAssemblyLanguageType(APIJni.GetActiveDevice());
		
		boolean return_value;
		
		if (return_value = APIJni.ReadCpuStateRegisters(register_values))
		{
			UnsignedNumber.ZeroFill(true);
			for (int i = 0; i < APIJni.CpuStateRegisterListCount(); i++)
				RespjTextArea.append(APIJni.CpuStateRegisterNameList(i) + ": 0x" + UnsignedNumber.LongToHexString(register_values[i], APIJni.GetCpuSize()) + "  ");
			UnsignedNumber.ZeroFill(false);
			RespjTextArea.append("\n");
			AsmDasm Disassembler = new AsmDasm();
			long[] address_mask = new long[1];
			// The first register value serves as the instruction address, and the returned mask is
			// applied to it before any memory read.
			instruction_set_modifier = APIJni.GetInstructionSetModifier(register_values[0], address_mask);
			register_values[0] &= address_mask[0];
			// For example, on a 32-bit CPU at 0xfffffff8 the distance to the top is 7, so 8 bytes
			// are read; any lower address reads 16.
			int buffer_size;
			// read at most 16 bytes, without running past the end of the address range
			if (APIJni.GetCpuSize() == 32)
				buffer_size = (int)((Math.abs(0x0ffffffffL - register_values[0]) < 0x10) ? Math.abs(0x0ffffffffL - register_values[0]) + 1 : 0x10);
			else
				buffer_size = (int)((Math.abs(-1L - register_values[0]) < 0x10) ? Math.abs(-1L - register_values[0]) + 1 : 0x10);
			if (Disassembler.SetCpu(asm_family, instruction_set_modifier, APIJni.CurrentEndian()))
			{
				int opcode_size = Disassembler.SmallestOpcodeSize();
				byte[] opcode = new byte[buffer_size];
				StringBuffer mneumonic = new StringBuffer(200);
				mneumonic.insert(0, "<unknown opcode>");
				int len = 0;
				if (return_value = APIJni.ReadMemory(register_values[0], 1, AddressSpace.Index(APIJni.GetActiveDevice()), opcode))
				{
					int opcode_length = opcode_size;
					// This tries growing lengths in steps of the smallest opcode size until the
					// disassembler returns text or the buffer is used up; with 2-byte steps and 16
					// bytes it tries 2, 4 and so on up to 16. If nothing decodes, "<unknown
					// opcode>" is shown.
					while (opcode_length <= opcode.length && (len = Disassembler.Disassemble(opcode_length, opcode).length()) == 0)
						opcode_length += opcode_size;
					if (len > 0)
					{
						// The successful length is disassembled again to obtain the text.
						mneumonic.replace(0, mneumonic.length(), Disassembler.Disassemble(opcode_length, opcode));
					}
					RespjTextArea.append("0x" + UnsignedNumber.LongToHexString(register_values[0], APIJni.GetCpuSize()) + " : " + mneumonic + "\n");
				}
				return return_value;
			}
			else
			{
				// This fallback is used when AsmDasm rejects the CPU: the opcode is shown as raw
				// zero-filled hex instead of a mnemonic.
				int[] opcode = new int[1];
				int address_space = AddressSpace.Index(APIJni.GetActiveDevice());
				if (return_value = APIJni.ReadMemory(register_values[0], address_space, opcode))
				{
					RespjTextArea.append("0x" + UnsignedNumber.LongToHexString(register_values[0], APIJni.GetCpuSize()) + " : 0x");
					UnsignedNumber.ZeroFill(true);
					RespjTextArea.append(UnsignedNumber.IntToHexString(opcode[0]));
					UnsignedNumber.ZeroFill(false);
				}
				RespjTextArea.append("\n");
				return return_value;
			}
		}
		
		// This is reached only when reading the registers fails, so it returns false.
		return return_value;
	}
	
}
