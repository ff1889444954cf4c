/*
 * Parses one decimal parameter as the speed and passes it to the API, returning its result; a
 * non-numeric token throws NumberFormatException out of the method.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SetSpeed  extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
		int speed;

		ParameterTokens.nextToken();
		speed=Integer.parseInt(ParameterTokens.sval);
		return_value = APIJni.SetSpeed(speed);

		return return_value;
	}

}
