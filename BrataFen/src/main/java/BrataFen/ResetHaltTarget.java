/*
 * Resets the target and leaves it halted through one API call, ignoring any parameters and
 * returning that call's success flag.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ResetHaltTarget extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;

		return_value= APIJni.ResetHaltTarget();

		return return_value;
	}

}
