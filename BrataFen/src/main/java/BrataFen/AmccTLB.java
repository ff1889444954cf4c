/*
 * Lists, reads or writes TLB entries through the MacraigorApi memory calls and prints the results
 * to the response text area. The parameter tokens choose the action: no tokens lists every entry,
 * one decimal number reads that entry, and a number followed by four hex words writes it. The
 * result is whether the memory access succeeded.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Reads or writes the 64-entry TLB through address space 1. Each entry is four words: Word0, TID,
 * Word1 and Word2.
 */
class AmccTLB extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;
		int entry_number;
		int address_space = 1;
		int[] tlb_words = new int[4];


		if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)  // Read all TLB entries
		{
			return_value = true;
			RespjTextArea.append("TLB       Word0     TID       Word1     Word2     \n");
			// Zero fill is a shared setting, so it stays on only while the rows are formatted and
			// is switched off afterwards.
			UnsignedNumber.ZeroFill(true);
			// No parameters: list all 64 entries, stopping at the first read that fails.
			for(int i=0;  ((i<64)&&(return_value)); i++)
			{
				// Two-digit indexes get one space less padding so the columns line up, for example
				// 5 is followed by nine spaces and 12 by eight.
				if(return_value = APIJni.ReadMemory(i, address_space, tlb_words))
					RespjTextArea.append(Integer.toString(i)+((i>9)? "        ":"         ")
							+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 4, "  ")+"\n");
			}
			UnsignedNumber.ZeroFill(false);
		}
		else
		{
			// The entry number is decimal, so a token such as "0x3" throws NumberFormatException.
			entry_number = Integer.parseInt(ParameterTokens.sval);

			if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) // Read TLB Entry
			{
				if(return_value=APIJni.ReadMemory(entry_number, address_space, tlb_words))
				{
					RespjTextArea.append("TLB       Word0     TID       Word1     Word2     \n");
					UnsignedNumber.ZeroFill(true);
					RespjTextArea.append(Integer.toString(entry_number)+((entry_number > 9)? "        ":"         ")
									+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 4, "  ")+"\n");
					UnsignedNumber.ZeroFill(false);
				}
			}
			else  // Write TLB Entry
			{
				// The four hex tokens are taken in column order: Word0, TID, Word1, Word2.
				tlb_words[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken(); 
				tlb_words[1] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken(); 
				tlb_words[2] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
				ParameterTokens.nextToken(); 
				tlb_words[3] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

				if(return_value = APIJni.WriteMemory(entry_number, address_space,false, tlb_words))
				{
					RespjTextArea.append("TLB Entry "+ Integer.toString(entry_number)+" = "
										+UnsignedNumber.IntToHexString(tlb_words[0])+" "
										+UnsignedNumber.IntToHexString(tlb_words[1])+" "
										+UnsignedNumber.IntToHexString(tlb_words[2])+" "
										+UnsignedNumber.IntToHexString(tlb_words[3])+"\n");
				}
			}
		}

		// In list mode this is false if any read failed, even after earlier rows were printed.
		return return_value;
	}
}
