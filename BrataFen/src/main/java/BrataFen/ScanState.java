/*
 * Performs a JTAG scan through a named shift register and passes a named final state with it. It
 * reads the register name, the state name, a decimal bit length and up to that many bytes of hex
 * output data. On success it prints the bytes shifted in as rows of 16 hex bytes.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ScanState extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value =false;
    String shift_reg;
    String final_state;
    byte[] data_out;
    byte[] data_in;

    int length_in_bits,byte_count,i;

		ParameterTokens.nextToken();
		shift_reg=new String(ParameterTokens.sval);

		ParameterTokens.nextToken();
		final_state=new String(ParameterTokens.sval);

    ParameterTokens.nextToken();
    length_in_bits=Integer.parseInt(ParameterTokens.sval);
    // Rounds the bit count up to whole bytes: 12 bits give 2 bytes, and 16 bits also give 2.
    byte_count=length_in_bits/8+(length_in_bits%8>0? 1:0);
    data_out = new byte[byte_count];
    data_in = new byte[byte_count];

    i=0;
    ParameterTokens.nextToken();
		// Missing data tokens leave the remaining output bytes at zero, and tokens beyond
		// byte_count are not read.
		while(ParameterTokens.ttype != StreamTokenizer.TT_EOF && i<byte_count)
		{
	    data_out[i] = UnsignedNumber.HexStringToByte(ParameterTokens.sval);
	    ParameterTokens.nextToken();
	    i++;
		}

    return_value = APIJni.JTAGScanIOState(shift_reg,final_state,length_in_bits,data_out,data_in);
    if(return_value==true)
    {
    	RespjTextArea.append("JtagScanIOState - DataIn:\n");
    	// ZeroFill is switched on only for this dump and switched back off afterwards.
    	UnsignedNumber.ZeroFill(true);
			for(i=0;i<byte_count;i+=16)
				RespjTextArea.append(Integer.toString(i*8)+(i<16? "  : ":": ")+UnsignedNumber.ByteArrayToHexRow(data_in,i,16," ")+"\n");
			UnsignedNumber.ZeroFill(false);
    }
		return return_value;
	}
}
