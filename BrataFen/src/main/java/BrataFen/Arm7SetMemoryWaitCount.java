/*
 * Parses a decimal wait count from the first token and passes it to the ARM7TDMI wait-count call,
 * echoing the value on success.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm7SetMemoryWaitCount extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;

		// The API's current error text is printed before the call, whatever it holds.
		RespjTextArea.append(APIJni.ErrorText()+"\n");

		ParameterTokens.nextToken();
		int wait_count = Integer.parseInt(ParameterTokens.sval);

		if(return_value = APIJni.tsARM7TDMI_SetMemoryWaitCount(wait_count))
			RespjTextArea.append("Set Memory Wait Count = "+wait_count+"\n");
		
		return return_value;
	}
}
