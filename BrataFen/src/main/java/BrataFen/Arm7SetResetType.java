/*
 * Reads one decimal parameter, treats any nonzero value as a hard reset and zero as a soft reset,
 * and applies that through the ARM7 reset-type call. It echoes the choice only when the call
 * succeeds.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm7SetResetType extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
	
		ParameterTokens.nextToken();
		// "1" or "-3" select hard and "0" selects soft; a missing or non-numeric token makes
		// Integer.parseInt throw NumberFormatException to the caller.
		boolean hardreset = Integer.parseInt(ParameterTokens.sval) != 0;
				
		if (return_value = APIJni.tsARM7TDMI_SetResetType(hardreset))
			RespjTextArea.append("Set Reset Type = " + (hardreset ? "hard" : "soft") + '\n');
		return return_value;
	}
}
