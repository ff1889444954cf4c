/*
 * Reads or writes bytes in the active device's address space. "addr [count]" dumps count bytes
 * (one by default) as hex rows of 16, each row led by its address. "addr = byte" writes a single
 * byte and echoes it.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ByteAccess extends APIAction {

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		int address_space = AddressSpace.Index(APIJni.GetActiveDevice());
		ParameterTokens.nextToken();
		long start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		ParameterTokens.nextToken();
		// End of input, or any token other than "=", selects the read path, and that token is then
		// taken as the byte count.
		if (ParameterTokens.ttype == StreamTokenizer.TT_EOF || !ParameterTokens.sval.equalsIgnoreCase("="))
		{
			int count = (ParameterTokens.ttype == StreamTokenizer.TT_EOF) ? 1 : UnsignedNumber.StringToInt(ParameterTokens.sval);
			byte[] memory_bytes = new byte[count];
			if (return_value = APIJni.ReadMemory(start_address, address_space, memory_bytes))
			{
				UnsignedNumber.ZeroFill(true);
				// Each row starts 16 bytes after the previous one; for example, 40 bytes give rows
				// at offsets 0, 16 and 32.
				for (int i = 0; i < memory_bytes.length; i+=16)
					RespjTextArea.append(UnsignedNumber.LongToHexString(start_address + i, APIJni.GetCpuSize()) + ": " + UnsignedNumber.ByteArrayToHexRow(memory_bytes, i, 16, " ") + "\n");
				UnsignedNumber.ZeroFill(false);
			}
		}
		else
		{
			// This skips past the "=" to the value token, so exactly one byte is written.
			ParameterTokens.nextToken();
			byte[] memory_bytes = new byte[1];
			memory_bytes[0] = UnsignedNumber.HexStringToByte(ParameterTokens.sval);
			if (return_value = APIJni.WriteMemory(start_address, address_space, false, memory_bytes))
				RespjTextArea.append("Byte " + UnsignedNumber.LongToHexString(start_address) + " = " + UnsignedNumber.ByteToHexString(memory_bytes[0]) + "\n");
		}
		return return_value;
	}

}
