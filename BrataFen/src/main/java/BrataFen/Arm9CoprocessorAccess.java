/*
 * Performs one ARM9 coprocessor register access, chosen by how many parameters follow. A hex
 * opcode alone reads the register, and an opcode followed by a hex value writes it. Single-element
 * arrays carry the opcode and the register value to and from the API, and a response line is
 * printed only when the API call returns true.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm9CoprocessorAccess extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
		// Arrays of length one let the API take the opcode and, on a read, store the register
		// value back into registers[0].
		int[]  opcode = new int[1];
		long[] registers = new long[1];
		
		ParameterTokens.nextToken();
		opcode[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
		
		// A second token selects the write path, so "0F 1234" writes 1234 with opcode 0F, while
		// "0F" alone reads.
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
		{	registers[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			if (return_value = APIJni.tsARM9_WriteCoprocessorRegisters(opcode, registers))
			{	RespjTextArea.append("ARM9 WriteCoprocReg( " + UnsignedNumber.IntToHexString(opcode[0]) + "  "+ UnsignedNumber.LongToHexString(registers[0]) +")\n");
			}
		}
		else
		{	if (return_value = APIJni.tsARM9_ReadCoprocessorRegisters(opcode, registers))
			{	RespjTextArea.append("ARM9 ReadCoprocReg( " + UnsignedNumber.IntToHexString(opcode[0]) + ") =  "+ UnsignedNumber.LongToHexString(registers[0]) +"\n");
			}
		}

		return return_value;
	}
}
