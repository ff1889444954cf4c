package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class RpmArm7KotoPmicWrite extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
		int value;
		byte[] command;

		// Byte 0 selects the operation (8 here) and bytes 1-3 stay zero. Bytes 4-7 hold the
		// address and bytes 8-11 the data.
		command=new byte[12];
    command[0]=8;

    ParameterTokens.nextToken();
    value = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
    // reverseBytes followed by low-byte-first extraction stores the most significant byte first,
    // so 0x12345678 becomes 12 34 56 78.
    value=Integer.reverseBytes(value);//address
    command[4]=(Integer.valueOf(value & 0xff)).byteValue();
    command[5]=(Integer.valueOf((value >> 8) & 0xff)).byteValue();
    command[6]=(Integer.valueOf((value >> 16) & 0xff)).byteValue();
    command[7]=(Integer.valueOf((value >> 24) & 0xff)).byteValue();

    ParameterTokens.nextToken();
    value = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
    value=Integer.reverseBytes(value);//data
    command[8]=(Integer.valueOf(value & 0xff)).byteValue();
    command[9]=(Integer.valueOf((value >> 8) & 0xff)).byteValue();
    command[10]=(Integer.valueOf((value >> 16) & 0xff)).byteValue();
    command[11]=(Integer.valueOf((value >> 24) & 0xff)).byteValue();

    return_value =  APIJni.TargetSpecific(command);

		return return_value;
	}
}
