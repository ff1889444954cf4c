/*
 * Reads or writes one ARM11 coprocessor register. The first token is a hex opcode, and a second
 * hex token makes the call a write of that value; without it the call is a read. Single-element
 * arrays carry the opcode and the register value to and from the API, and the result is echoed
 * only when the call succeeds.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm11CoprocessorAccess extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;
		int[] opcode = new int[1];
		long[] registers = new long[1];

		// The opcode token is taken as hex without checking the token type.
		ParameterTokens.nextToken();
		opcode[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

		if(ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)   // Parameter entered - write
		{
			registers[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);

			if(return_value = APIJni.tsARM11_WriteCoprocessorRegister(opcode, registers))
			{
				RespjTextArea.append("ARM11 WriteCoprocReg( "+UnsignedNumber.IntToHexString(opcode[0])
					+"  "+UnsignedNumber.LongToHexString(registers[0])+")\n");
			}
		}
		else  // No parameter specified - read
		{
			if(return_value = APIJni.tsARM11_ReadCoprocessorRegister(opcode, registers))
			{
				RespjTextArea.append("ARM11 ReadCoprocReg( "+UnsignedNumber.IntToHexString(opcode[0])
					+") =  "+UnsignedNumber.LongToHexString(registers[0])+"\n");
			}
		}

		return return_value;
	}
}
