/*
 * Takes a register address (parsed with UnsignedNumber.StringToInt) and a hex value from the next
 * two tokens, and passes both to tsATOM_WriteMSR.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomWriteMSR extends APIAction {

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		ParameterTokens.nextToken();
		int register_address = UnsignedNumber.StringToInt(ParameterTokens.sval);
		ParameterTokens.nextToken();
		long value = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		// The write call's result is returned unchanged, and nothing is appended to the response
		// area on success or failure.
		return_value = APIJni.tsATOM_WriteMSR(register_address, value);

		return return_value;
	}

}
