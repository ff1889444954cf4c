/*
 * Reads or writes ARM11 locked TLB entries through the memory API, using address space 5 and
 * passing the entry number as the address. With no arguments it lists eight entries. One argument
 * reads a single entry, and an entry followed by three hex words writes it. Each entry travels as
 * three words, and ZeroFill is switched on for the hex rows and back off afterwards.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ARM11LockedTLB extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;
		int entry_number;
		int address_space = 5;
		// The same buffer is used for every read or write, and each call fills or sends all three
		// words.
		int[] tlb_words = new int[3];


		// No parameters: list entries 0 to 7, stopping at the first read that fails.
		if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)  // Read all locked TLB entries
		{
			return_value = true;
			RespjTextArea.append("Entry  VirtualAddr   PhysicalAddr  Attributes\n");
			UnsignedNumber.ZeroFill(true);
			for(int i=0;  ((i<8)&&(return_value)); i++)
			{
				if(return_value = APIJni.ReadMemory(i, address_space, tlb_words))
					RespjTextArea.append(Integer.toString(i)+"      "
							+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
			}
			UnsignedNumber.ZeroFill(false);
		}
		else
		{
			entry_number = Integer.parseInt(ParameterTokens.sval);
			// Only the low three bits are kept, for the eight entries 0 to 7, so 9 selects entry 1.
			entry_number = entry_number & 7;

			if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) // Read locked TLB Entry
			{
				if(return_value=APIJni.ReadMemory(entry_number, address_space, tlb_words))
				{
					RespjTextArea.append("Entry  VirtualAddr   PhysicalAddr  Attributes\n");
					UnsignedNumber.ZeroFill(true);
					RespjTextArea.append(Integer.toString(entry_number)+"      "
								+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
					UnsignedNumber.ZeroFill(false);
				}
			}
			else  // Write locked TLB Entry
			{
				// The three hex words are taken in the order virtual address, physical address,
				// attributes, matching the columns of the read listing.
				tlb_words[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken(); 
				tlb_words[1] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken(); 
				tlb_words[2] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

				// The result of WriteMemory is both the return value and the gate for the echo, so
				// a failed write prints nothing and returns false.
				if(return_value = APIJni.WriteMemory(entry_number, address_space,false, tlb_words))
				{
					RespjTextArea.append("TLB Entry "+ Integer.toString(entry_number)+" = "
									+UnsignedNumber.IntToHexString(tlb_words[0])+" "
									+UnsignedNumber.IntToHexString(tlb_words[1])+" "
									+UnsignedNumber.IntToHexString(tlb_words[2])+"\n");
				}
			}
		}

		// This is true only if every read or write that ran succeeded.
		return return_value;
	}
}
