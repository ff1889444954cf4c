/*
 * Parses a decimal thread number and selects that thread through the Atom set-thread call. On
 * success it echoes the new current thread.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomSetThread extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
	
		ParameterTokens.nextToken();
		// A missing or non-numeric token makes Integer.parseInt throw NumberFormatException to the
		// caller.
		int  thread_number = Integer.parseInt(ParameterTokens.sval);

		if (return_value = APIJni.tsATOM_SetThread(thread_number))
			RespjTextArea.append("Atom current thread = " + thread_number + '\n');
		return return_value;
	}
}
