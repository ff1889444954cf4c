/*
 * Parses one parameter as a hex long address and hands it to the API's register buffer address
 * setter, returning that call's success flag. A token with only decimal digits is still read as
 * hex.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SetRegisterBufferAddress extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
		long buffer_address;

		ParameterTokens.nextToken();
		buffer_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		return_value = APIJni.SetRegisterBufferAddress(buffer_address);

		return return_value;
	}

}
