/*
 * Parses a hex start address from the command tokens, then either writes one 16-bit half to the
 * active device's address space or reads a run of halves from it and prints them to the response
 * area. An "=" token after the address selects a write of the hex value that follows; any other
 * token is taken as the count of halves to read.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class HalfAccess extends APIAction {

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		long start_address;
		short memory_halves[];
		boolean set_halves;
		int address_space;
		int count;

		// parse addr
		ParameterTokens.nextToken();
		start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		address_space = AddressSpace.Index(APIJni.GetActiveDevice());
		// is this a set or a get command?
		ParameterTokens.nextToken();
		// ttype is checked first because at end of input there is no word token to compare with
		// "=".
		set_halves = ((ParameterTokens.ttype != StreamTokenizer.TT_EOF) && (ParameterTokens.sval.equalsIgnoreCase("=")));
		if (set_halves) {
			ParameterTokens.nextToken();
			memory_halves = new short[1];
			memory_halves[0] = UnsignedNumber.HexStringToShort(ParameterTokens.sval);
			if ((return_value = APIJni.WriteMemory(start_address, address_space, false, memory_halves)) == true) {
				RespjTextArea.append("Half " + UnsignedNumber.LongToHexString(start_address) + " = "
						+ UnsignedNumber.ShortToHexString(memory_halves[0]) + "\n");
			}
		} else {
			// With no count token a single half is read.
			count = (ParameterTokens.ttype == StreamTokenizer.TT_EOF) ? 1
					: UnsignedNumber.StringToInt(ParameterTokens.sval);
			memory_halves = new short[count];
			if ((return_value = APIJni.ReadMemory(start_address, address_space, memory_halves)) == true) {
				UnsignedNumber.ZeroFill(true);
				for (int index = 0; index < memory_halves.length; index += 8) {
					// Each row holds eight halves, and each half is 2 bytes, so a row's label is
					// start_address + index*2; e.g. the second row (index 8) is labelled start +
					// 0x10.
					RespjTextArea.append(UnsignedNumber.LongToHexString(start_address + (index * 2), APIJni.GetCpuSize())
							+ ": " + UnsignedNumber.ShortArrayToHexRow(memory_halves, index, 8, " ") + "\n");
				}
				UnsignedNumber.ZeroFill(false);
			}
		}
		return return_value;
	}
}
