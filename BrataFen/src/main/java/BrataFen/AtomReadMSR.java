/*
 * Reads a model-specific register on an Atom target. The register number is parsed with
 * UnsignedNumber.StringToInt, and an optional decimal modifier defaults to 0. The 64-bit result is
 * printed as two zero-filled 32-bit hex halves, high word first.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomReadMSR extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
		long[]	value = new long[1];

		ParameterTokens.nextToken();
		int  register_address = UnsignedNumber.StringToInt(ParameterTokens.sval);
		int modifier;
		
		// Only a second token changes the modifier; without one, 0 is passed.
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
			modifier = Integer.parseInt(ParameterTokens.sval);
		else modifier = 0;

		if (return_value = APIJni.tsATOM_ReadMSR( register_address, modifier, value) )
		{	UnsignedNumber.ZeroFill(true);
			// For a value of 0x0000000112345678, the shift gives the high half 0x1 and the mask
			// gives the low half 0x12345678, printed in that order.
			RespjTextArea.append("    0x" + UnsignedNumber.IntToHexString((int)(value[0] >> 32)) + " " +
										 UnsignedNumber.IntToHexString((int)(value[0] & 0xFFFFFFFFL)) + "\n");
			UnsignedNumber.ZeroFill(false);
			return_value = true;
		}
		return return_value;
	}
}
