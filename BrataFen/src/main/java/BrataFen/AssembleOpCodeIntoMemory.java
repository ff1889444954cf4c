/*
 * Assembles one instruction and writes its bytes into target memory. The parameters are a hex
 * address, one skipped word, and then the instruction text, whose tokens are joined with spaces.
 * An AsmDasm assembler is configured from three inputs: the active device's assembly language
 * type, the instruction-set modifier at that address, and the current endianness. The assembled
 * bytes are written at the masked address, and on success the address and opcode are echoed.
 * Failure reasons are appended to error_text, which ErrorText hands to the caller.
 */
package BrataFen;

import AsmDasmPkg.AsmDasm;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AssembleOpCodeIntoMemory extends APIAction
{	StringBuffer  error_text = new StringBuffer(200);
	
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	long     address = 0;
		String   assembly_language_line = "";
		// Scratch buffer that receives the assembled bytes and is later reused for the
		// byte-reversed display copy.
		byte[]   opcode_bytes = new byte[20];
		boolean  rtn_value = false;
		
		error_text.append("");
		
		// With no parameters at all the method returns false and appends nothing to error_text.
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)	// get address
		{	address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			
			ParameterTokens.nextToken();	// skip "to"
			
			// get assembly language lines
			while (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
			{	assembly_language_line = assembly_language_line.concat(ParameterTokens.sval);
				// Tokens "mov", "r0," and "r1" become "mov r0, r1 ", with a trailing space.
				assembly_language_line = assembly_language_line.concat(" ");
			}
			
			// An empty language type string means the active device has no assembler support.
			if ( APIJni.GetAssemblyLanguageType( APIJni.GetActiveDevice() ).length() > 0 )	// assembly is supported
			{	long[]   address_mask = new long[1];
				AsmDasm  Assembler = new AsmDasm();
				
				// GetInstructionSetModifier also fills address_mask[0], which is ANDed with the
				// address before the write.
				if ( Assembler.SetCpu( APIJni.GetAssemblyLanguageType( APIJni.GetActiveDevice() ),
								       APIJni.GetInstructionSetModifier( address, address_mask ),
								       APIJni.CurrentEndian() ) )	// assembler type assigned
				{	int byte_count;
					if ( ( byte_count = Assembler.Assemble(assembly_language_line, opcode_bytes) ) > 0) // assemble successful
					{	byte[]  opcodes = new byte[byte_count];
						// Copies only the assembled bytes, so WriteMemory receives an array of
						// exactly byte_count entries.
						System.arraycopy(opcode_bytes, 0, opcodes, 0, byte_count);
						
						if (APIJni.WriteMemory( address & address_mask[0], 1, AddressSpace.Index( APIJni.GetActiveDevice() ), true, opcodes ))
						{	RespjTextArea.append("    0x" + UnsignedNumber.LongToHexString(address, APIJni.GetCpuSize()));
							
							UnsignedNumber.ZeroFill(true);
							
							// flip opcode bytes back if API changed endirness
							if (APIJni.CurrentEndian().equalsIgnoreCase("LITTLE"))
								for (int i=0; i<byte_count; i++)
									opcode_bytes[i] = opcodes[byte_count - 1 - i];
							
							// On little-endian targets, bytes 01 02 03 04 written to memory are
							// displayed as "0x04030201".
							RespjTextArea.append(" = 0x" + UnsignedNumber.ByteArrayToHexRow(opcode_bytes, 0, byte_count, "") + "\n");
							UnsignedNumber.ZeroFill(false);
							rtn_value = true;
						}
					}
					else error_text.append(Assembler.ErrorText());
				}
				else error_text.append(Assembler.ErrorText());
			}
			else error_text.append("Assemble command not supported for this CPU type.");
		}
		
		return rtn_value;
	}
	
	/**
	 * Gives callers every message collected in error_text.
	 */
	String ErrorText() { return error_text.toString(); }
}
