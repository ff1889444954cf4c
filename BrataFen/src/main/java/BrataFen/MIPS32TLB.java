package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class MIPS32TLB extends APIAction {

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		// No parameters dumps all entries; one gives a single entry; an entry number plus four hex
		// words writes that entry.
		boolean return_value = false;
		// Every TLB read and write here uses address space index 5, with the entry number as the
		// address.
		int address_space = 5;
		// One entry is four 32-bit words, in the header's column order.
		int tlb_words[] = new int[4];

		// If there are no parameters, dump all the TLB entries
		if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)
		{
			return_value = true; // optimism...
			RespjTextArea.append("TLB       PageMask  EntryHi   EntryLo0  EntryLo1    \n"); // Add the header for the thing

			UnsignedNumber.ZeroFill(true);
			// Dumps entries 0 to 15 and stops at the first failed read, keeping the rows already
			// printed.
			for (int index = 0; (index < 16) && return_value; ++index) {
				return_value = APIJni.ReadMemory(index, address_space, tlb_words);

				if (return_value) {
					// One-digit indexes get one more space than two-digit ones so the columns line
					// up.
					RespjTextArea.append(Integer.toString(index) + (index > 9 ? "        " : "         ")
							+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 4, "  ") + "\n");
				}
			}

			UnsignedNumber.ZeroFill(false);
		} else {
			// parse entry number
			int entry_number = Integer.parseInt(ParameterTokens.sval);

			// if there are no parameters, just display the requested entry
			if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) {
				if ((return_value = APIJni.ReadMemory(entry_number, address_space, tlb_words)) == true) {
					RespjTextArea.append("TLB       PageMask  EntryHi   EntryLo0  EntryLo1    \n"); // Add the header for the thing

					UnsignedNumber.ZeroFill(true);
					RespjTextArea.append(Integer.toString(entry_number) + (entry_number > 9 ? "        " : "         ")
							+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 4, "  ") + "\n");
					UnsignedNumber.ZeroFill(false);
				}
			} else {
				// parse the first TLB word
				tlb_words[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

				// If there are parameters, set the TLB.
				ParameterTokens.nextToken();
				tlb_words[1] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken();
				tlb_words[2] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken();
				tlb_words[3] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

				return_value = APIJni.WriteMemory(entry_number, address_space, false, tlb_words);

				if (return_value) {
					RespjTextArea.append("TLB Entry " + Integer.toString(entry_number) + " = "
							+ UnsignedNumber.IntToHexString(tlb_words[0]) + " "
							+ UnsignedNumber.IntToHexString(tlb_words[1]) + " "
							+ UnsignedNumber.IntToHexString(tlb_words[2]) + " "
							+ UnsignedNumber.IntToHexString(tlb_words[3]) + "\n");
				}
			}
		}
		return return_value;
	}

}
