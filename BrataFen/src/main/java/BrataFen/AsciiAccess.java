/*
 * Dumps target memory as ASCII. It parses a hex start address and an optional byte count, then
 * reads that many bytes from the active device's address space. The bytes are printed sixteen per
 * row, and each row is prefixed with its address sized to the CPU width. Zero-filled hex output is
 * switched on only around the dump.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AsciiAccess extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
		
		ParameterTokens.nextToken();
		// Without an address token the command fails before the device is touched.
		if (ParameterTokens.sval == null)
			return false;
		
		long  start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		
		ParameterTokens.nextToken();
		// An absent count defaults to one byte.
		int count = (ParameterTokens.ttype == StreamTokenizer.TT_EOF ? 1 : UnsignedNumber.StringToInt(ParameterTokens.sval));
		
		byte[] memory_bytes = new byte[count];
		
		int address_space = AddressSpace.Index( APIJni.GetActiveDevice() );
		
		if (return_value = APIJni.ReadMemory(start_address, address_space, memory_bytes) )
		{	RespjTextArea.append("\nAscii Bytes Starting At 0x" + UnsignedNumber.LongToHexString(start_address) + ":\n");
			UnsignedNumber.ZeroFill(true);
			// With a count of 40, rows start at offsets 0, 16 and 32, and each row's address is
			// start_address plus that offset.
			for (int i = 0; i < memory_bytes.length; i += 16)
				RespjTextArea.append( UnsignedNumber.LongToHexString(start_address+i, APIJni.GetCpuSize()) + 
								       ": " + 
							          UnsignedNumber.ByteArrayToAsciiRow(memory_bytes, i, 16, " ") + "\n");
			// Zero fill is set through a static UnsignedNumber call, so it is switched back off to
			// keep later output unaffected.
			UnsignedNumber.ZeroFill(false);
		}
		
		return return_value;
	}
}
