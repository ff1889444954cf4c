package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class MIPS64TLB extends APIAction {

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		// No parameters dumps all entries; one gives a single entry; an entry number plus three
		// hex words writes that entry.
		boolean return_value = false;
		// Every TLB read and write here uses address space index 5, with the entry number as the
		// address.
		int address_space = 5;
		// One entry is three 64-bit words: PageMask, EntryHi and a word headed EntryLo1/0.
		long tlb_words[] = new long[3];

		// If there are no parameters, dump all the TLB entries
		if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)
		{
			return_value = true; // optimism...

			RespjTextArea.append("TLB       PageMask          EntryHi           EntryLo1/0  \n"); // Add the header for the thing

			UnsignedNumber.ZeroFill(true);
			// Dumps entries 0 to 15 and stops at the first failed read, keeping the rows already
			// printed.
			for (int index = 0; (index < 16) && return_value; ++index) {
				return_value = APIJni.ReadMemory(index, address_space, tlb_words);

				if (return_value) {
					RespjTextArea.append(Integer.toString(index) + (index > 9 ? "        " : "         ")
							+ UnsignedNumber.LongArrayToHexRow(tlb_words, 0, 3, "  ") + "\n");
				}
			}

			UnsignedNumber.ZeroFill(false);
		} else {
			// parse entry number
			long entry_number = Integer.parseInt(ParameterTokens.sval);

			// if there are no parameters, just display the requested entry
			if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) {
				// The entry number was parsed as an int and widened to long for these calls.
				if ((return_value = APIJni.ReadMemory(entry_number, address_space, tlb_words)) == true) {
					RespjTextArea.append("TLB       PageMask          EntryHi           EntryLo1/0    \n"); // Add the header for the thing

					UnsignedNumber.ZeroFill(true);
					RespjTextArea.append(Long.toString(entry_number) + (entry_number > 9 ? "        " : "         ")
							+ UnsignedNumber.LongArrayToHexRow(tlb_words, 0, 3, "  ") + "\n");
					UnsignedNumber.ZeroFill(false);
				}
			} else {
				// parse the first TLB word
				tlb_words[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);

				// If there are parameters, set the TLB.
				ParameterTokens.nextToken();
				tlb_words[1] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
				ParameterTokens.nextToken();
				tlb_words[2] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);

				return_value = APIJni.WriteMemory(entry_number, address_space, false, tlb_words);

				if (return_value) {
					RespjTextArea.append("TLB Entry " + Long.toString(entry_number) + " = "
							+ UnsignedNumber.LongToHexString(tlb_words[0]) + " "
							+ UnsignedNumber.LongToHexString(tlb_words[1]) + " "
							+ UnsignedNumber.LongToHexString(tlb_words[2]) + "\n");
				}
			}
		}
		return return_value;
	}

}
