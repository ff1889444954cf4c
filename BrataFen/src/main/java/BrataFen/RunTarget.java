/*
 * Starts the target running from a hex address when one is given, or else from its current program
 * counter, and returns the API call's result.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class RunTarget extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
		long from_address;

		ParameterTokens.nextToken();
    // An absent address token selects the run-from-PC call instead of parsing an address.
    if(ParameterTokens.ttype !=StreamTokenizer.TT_EOF)
    {
    	from_address=UnsignedNumber.HexStringToLong(ParameterTokens.sval);
    	return_value =  APIJni.RunTargetFromAddress(from_address);
    }
		else
			return_value=APIJni.RunTargetFromPC();

		return return_value;
	}

}
