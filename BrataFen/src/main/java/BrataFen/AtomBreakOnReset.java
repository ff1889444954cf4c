/*
 * Parses one hex parameter and passes it to the Atom break-on-reset call. It returns that call's
 * result and prints nothing.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomBreakOnReset extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
	
		ParameterTokens.nextToken();
		// The parsed value goes to the API as given, with no range check here.
		int  break_on_reset = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
		
		return_value = APIJni.tsATOM_BreakOnReset(break_on_reset);
		
		return return_value;
	}
}
