/*
 * Parses two decimal parameters, a pulse value and then a settle value, and passes both to the
 * ARM9 reset-times call. It returns that call's result and writes no response text.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Arm9SetResetTimes extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
	
		ParameterTokens.nextToken();
		int  pulse = Integer.parseInt(ParameterTokens.sval);
				
		ParameterTokens.nextToken();
		// Token order is fixed: the first is always taken as pulse and the second as settle, and a
		// missing token makes Integer.parseInt throw.
		int  settle = Integer.parseInt(ParameterTokens.sval);
		
		return_value = APIJni.tsARM9_SetResetTimes(pulse, settle);
		
		return return_value;
	}
}
