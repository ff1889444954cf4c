/*
 * Reads one decimal parameter, maps nonzero to a hard reset and zero to a soft reset, and applies
 * it through the ARM9 reset-type call. It echoes "hard" or "soft" only on success.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm9SetResetType extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
	
		ParameterTokens.nextToken();
		boolean hardreset = Integer.parseInt(ParameterTokens.sval) != 0;
				
		// The assignment inside the condition keeps the API result as the return value whether or
		// not text is appended.
		if (return_value = APIJni.tsARM9_SetResetType(hardreset))
			RespjTextArea.append("ARM9 Set Reset Type = " + (hardreset ? "hard" : "soft") + '\n');
		return return_value;
	}
}
