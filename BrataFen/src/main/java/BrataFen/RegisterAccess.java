package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Forms: no argument prints all general purpose registers; NAME prints one; NAME = HEX writes one;
 * NAME COUNT prints COUNT registers starting at NAME.
 */
class RegisterAccess extends APIAction {

	//	This method should always overridden in APIAction Derivitives
	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea) throws NumberFormatException, IOException {

		boolean return_value = false;
		
		ParameterTokens.nextToken(); 					// nextToken will have no affect if no parameters exist in command line.
		
		if (ParameterTokens.ttype == StreamTokenizer.TT_EOF) {	//	display all gp registers
			
			long register_values[] = new long[APIJni.GeneralPurposeRegisterListCount()];

			if (return_value = APIJni.ReadGeneralPurposeRegisters(register_values)) {
	
				UnsignedNumber.ZeroFill(true);
				for(int i = 0; i < register_values.length; i++) {
					// Two registers per line.
					if ((i%2 == 0) && (i != 0)) RespjTextArea.append("\n");
					// Values are zero-filled to the CPU width.
					RespjTextArea.append(APIJni.GeneralPurposeRegisterNameList(i) + " : 0x" + UnsignedNumber.LongToHexString(register_values[i],APIJni.GetCpuSize()) + "  ");
				}
				UnsignedNumber.ZeroFill(false);
				RespjTextArea.append("\n");
				return return_value;
			}
			return return_value;

		}

		// More than no arguments at all, this should be at least 1 argument
		// Either proceed to "=" token if necessary to set property
		// or display all the requested registers, or register if exists (params == 1)
		String starting_register_name = ParameterTokens.sval;
		ParameterTokens.nextToken(); 					// nextToken will have no affect if no parameters exist in command line.
		
		if (ParameterTokens.ttype == StreamTokenizer.TT_EOF) {	//	unqualified - should be only 1 register
			long register_values[] = new long[1];
			
			if (return_value = APIJni.ReadRegister(starting_register_name, register_values)) {
				UnsignedNumber.ZeroFill(true);
				RespjTextArea.append(starting_register_name + " : 0x" + UnsignedNumber.LongToHexString(register_values[0],APIJni.GetCpuSize()) + "\n");
				UnsignedNumber.ZeroFill(false);
			} // have return value test to see if it exists.	
			return return_value;
		}
		
		// Set register value if the token after the register name is "="
		if (ParameterTokens.sval.equalsIgnoreCase("=")) {
			ParameterTokens.nextToken();
			long [] value = new long[1];
			// The value is read as hex.
			value[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			return_value = APIJni.WriteRegister(starting_register_name, value);
		} else {
			// Here display register name list beginning at offset of the argument token (and proceed for next "count" registers)
			int count = UnsignedNumber.StringToInt(ParameterTokens.sval);
			int reg_name_index;
			// One slot per register, filled by a single ReadRegister call.
			long [] register_values = new long[count];

			if (return_value = APIJni.ReadRegister(starting_register_name, register_values)) {
				
				// Finds the index of NAME so the following list names label the values. It stops
				// only on a match; the successful read is taken to mean NAME is listed.
				for (reg_name_index = 0; !APIJni.RegisterNameList(reg_name_index).equalsIgnoreCase(starting_register_name); reg_name_index++);	//	match found, index is within list
					
				UnsignedNumber.ZeroFill(true);
				for(int i = 0; i < count; i++) {
					if ((i%2 == 0) && (i != 0)) RespjTextArea.append("\n");
					// Labels come from the indices after NAME, in list order.
					RespjTextArea.append(APIJni.RegisterNameList(reg_name_index+i) + ": 0x" + UnsignedNumber.LongToHexString(register_values[i],APIJni.GetCpuSize()) + " ");					
				}
				
				UnsignedNumber.ZeroFill(false);
				RespjTextArea.append("\n");
			} // have return value test to see if it exists.
		}

		return return_value;
	}

}
