/*
 * Reads or sets the target's program counter under the register name the API reports for the CPU:
 * with no parameter token it prints the value in hex, otherwise it parses the token and writes it.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ReadWriteProgramCounter extends APIAction{

	StringBuffer error_text = new StringBuffer(200);
	
	//	This method should always overridden in APIAction Derivitives
	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea) throws NumberFormatException, IOException {

		boolean return_value;
		long[] register_list = new long[1];
		
		String program_counter_name = APIJni.GetProgramCounterName();
		error_text.setLength(0);
		// An empty name means the CPU has no known program counter register; only this case fills
		// error_text.
		if (program_counter_name.length() == 0) {
			error_text.append("CPU Type Does Not Have Program Counter Name");
			return_value = false;
		} else if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) {
			if (return_value = APIJni.ReadRegister(program_counter_name,register_list))
				RespjTextArea.append("PC = 0x" + UnsignedNumber.LongToHexString(register_list[0]) + "\n"); 
		} else {
			register_list[0] = UnsignedNumber.StringToLong(ParameterTokens.sval);
			return_value = APIJni.WriteRegister(program_counter_name, register_list);
		}
		
		return return_value;
	}
	

	@Override
	String ErrorText() {
		return error_text.toString();
	}

}
