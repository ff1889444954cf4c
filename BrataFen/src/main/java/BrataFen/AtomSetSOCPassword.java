/*
 * Collects up to eight hex byte parameters into an eight-byte password and passes it to the Atom
 * SOC password call. It returns that call's result without printing.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomSetSOCPassword extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
		byte[]  password = new byte[8];
		
		ParameterTokens.nextToken();
		
		// Stops at the end of the parameters or after eight bytes; positions without a token keep
		// the array's initial value, and extra tokens are ignored.
		for (int  i=0; ParameterTokens.ttype != StreamTokenizer.TT_EOF && i<8; ++i)
		{	password[i] = UnsignedNumber.HexStringToByte(ParameterTokens.sval);
			ParameterTokens.nextToken();
		}
		
		return_value = APIJni.tsATOM_SetSOCPassword(password);
		
		return return_value;
	}
}
