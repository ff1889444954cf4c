/*
 * Builds a 12-byte target-specific command with code 7 in byte 0 and sends it, taking a hex
 * address and then a hex data word from the parameter tokens. The method returns the result of the
 * send.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class RpmArm7GinzaPmicWrite extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
		int value;
		byte[] command;

		// Bytes 1 to 3 are never set and stay zero.
		command=new byte[12];
    command[0]=7;

    ParameterTokens.nextToken();
    value = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
    // reverseBytes followed by low-byte-first packing stores the value most significant byte
    // first; for example, 0x12345678 lands in bytes 4 to 7 as 12 34 56 78.
    value=Integer.reverseBytes(value);//address
    command[4]=(byte) (value & 0xff);
    command[5]=(byte) ((value >> 8) & 0xff);
    command[6]=(byte) ((value >> 16) & 0xff);
    command[7]=(byte) ((value >> 24) & 0xff);

    ParameterTokens.nextToken();
    value = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
    // The data word goes into bytes 8 to 11 with the same byte order as the address.
    value=Integer.reverseBytes(value);//data
    command[8]=(byte) (value & 0xff);
    command[9]=(byte) ((value >> 8) & 0xff);
    command[10]=(byte) ((value >> 16) & 0xff);
    command[11]=(byte) ((value >> 24) & 0xff);

    return_value =  APIJni.TargetSpecific(command);

		return return_value;
	}
}
