package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class FillMemory extends APIAction {
	StringBuffer error_text = new StringBuffer(200);

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		long start_address;
		long value;
		int count, size;
		boolean verify = false;
		int address_space;
		int max_count;
		int remaining;

		// parse start address
		ParameterTokens.nextToken();
		start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		// parse value
		ParameterTokens.nextToken();
		value = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		// parse count
		ParameterTokens.nextToken();
		count = UnsignedNumber.StringToInt(ParameterTokens.sval);
		// parse size
		ParameterTokens.nextToken();
		size = Integer.parseInt(ParameterTokens.sval);

		// Size is the divisor of the chunk limit below, so zero has to be rejected before that
		// division.
		if (size == 0) {
			error_text.append("Invalid Parameter: size 0");
			return false;
		}
		// An optional fifth token turns on verify only when it is "t", in either case.
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) // if there are more parameters
		{
			verify = ParameterTokens.sval.equalsIgnoreCase("t");
		}
		address_space = AddressSpace.Index(APIJni.GetActiveDevice());

		// for a large fill, the Command Transport buffer limitation of 8K can cause
		// the fill to abort
		// so break up the fill dynamically to make sure it works
		max_count = 8192 / size;
		// Example: size 4 gives max_count 2048, so count 5000 is sent as 2048, 2048 and 904 items,
		// each chunk starting 8192 bytes past the previous one.
		remaining = count;
		// Stops at the first failed chunk; a count of zero still makes one call with zero items.
		do {
			return_value = APIJni.FillMemory(start_address, value, remaining <= max_count ? remaining : max_count, size,
					verify, address_space);
			remaining -= max_count;
			start_address += max_count * size;
		} while (return_value && remaining > 0);
		return return_value;
	}

	// This error text is used only for the parameter validation errors
	// the in case where an API function fails the last error text in the
	// APIJni should be used.
	String ErrorText() {
		return error_text.toString();
	}

}
