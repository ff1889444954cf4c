/*
 * Parses two decimal tokens, pulse then settle, and passes them to the ARM7TDMI reset-time call,
 * returning its result without printing anything.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm7SetResetTimes extends APIAction
{
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;

		ParameterTokens.nextToken();
		int pulse = Integer.parseInt(ParameterTokens.sval);
		ParameterTokens.nextToken();
		// If the second token is missing, nextToken leaves sval null, so parseInt throws
		// NumberFormatException.
		int settle = Integer.parseInt(ParameterTokens.sval);
		return_value = APIJni.tsARM7TDMI_SetResetTimes(pulse, settle);
		return return_value;
	}
}
