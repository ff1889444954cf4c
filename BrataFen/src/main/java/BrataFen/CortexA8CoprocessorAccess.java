/*
 * Reads or writes one Cortex-A8 coprocessor register selected by a hex opcode. With a second hex
 * token it writes that value; without one it reads the register and prints it. Each successful
 * access is echoed to the response area.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class CortexA8CoprocessorAccess extends APIAction {

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		// The opcode and the value are passed in one-element arrays, and the read call fills
		// registers[0].
		int[] opcode = new int[1];
		long[] registers = new long[1];
		ParameterTokens.nextToken();
		opcode[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
		// The presence of a second token alone decides between writing and reading.
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
		{
			registers[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			if (return_value = APIJni.tsCortexA8_WriteCoprocessorRegister(opcode, registers))
				RespjTextArea.append("CortexA8 WriteCoprocReg( " + UnsignedNumber.IntToHexString(opcode[0]) + "  " + UnsignedNumber.LongToHexString(registers[0]) + ")\n");
		}
		else
			if (return_value = APIJni.tsCortexA8_ReadCoprocessorRegister(opcode, registers))
				RespjTextArea.append("CortexA8 ReadCoprocReg( " + UnsignedNumber.IntToHexString(opcode[0]) + ") =  " + UnsignedNumber.LongToHexString(registers[0]) + "\n");
					
			
		return return_value;
	}

}
