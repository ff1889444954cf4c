/*
 * Reads or writes the ARM11 main TLB through the memory API in address space 4, where entry number
 * (way << 4) | index covers two ways of sixteen entries. With no arguments it lists all 32
 * entries, and a way alone lists its sixteen. A way and an index read one entry, and adding three
 * hex words writes that entry. A failed read stops a listing and makes the result false.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ARM11TLB extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = false;
		int  way;
		int entry_number;
		int address_space = 4;
		int[] tlb_words = new int[3];

		if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)  // Read all TLB entries
		{
			return_value = true;
			RespjTextArea.append("Way  Entry  VirtualAddr   PhysicalAddr  Attributes\n");
			UnsignedNumber.ZeroFill(true);
			// i >> 4 gives the way and i % 16 the index, so i = 21 prints way 1, entry 5; indexes
			// above 9 get one space less to keep the columns aligned.
			for(int i=0; ((i < 32) && (return_value)); i++)
			{
				
				if(return_value = APIJni.ReadMemory(i, address_space, tlb_words))
					RespjTextArea.append(Integer.toString(i>>4)+"    "
						+ Integer.toString(i%16)+(((i % 16) > 9)? "     ":"      ")
						+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
			}
			UnsignedNumber.ZeroFill(false);
		}
		else
		{
			int i = 0;
			way = Integer.parseInt(ParameterTokens.sval);
			// Only bit 0 is kept, so way 3 becomes way 1.
			way = way & 1;

			if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) // Read TLB Way
			{
				return_value = true;
				RespjTextArea.append("Way  Entry  VirtualAddr   PhysicalAddr  Attributes\n");
				UnsignedNumber.ZeroFill(true);
				for(i=0;  ((i<16)&&(return_value)); i++)
				{
					// For example, way 1 with i = 2 gives entry number 18.
					entry_number = (way << 4) | i;
					if(return_value = APIJni.ReadMemory(entry_number, address_space, tlb_words))
						RespjTextArea.append(Integer.toString(way)+"    "
							+ Integer.toString(i)+ ((i % 16) > 9? "     ":"      ")
							+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
				}
				UnsignedNumber.ZeroFill(false);
			}
			else   // Single entry
			{
				entry_number = Integer.parseInt(ParameterTokens.sval);
				// The index wraps modulo 16, so an index of 17 selects entry 1 of the chosen way.
				i = entry_number % 16;
				entry_number = (way << 4) | i;

				if(ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) // Read TLB Entry
				{
					if(return_value = APIJni.ReadMemory(entry_number, address_space, tlb_words))
					{
						RespjTextArea.append("Way  Entry  VirtualAddr   PhysicalAddr  Attributes\n");
						UnsignedNumber.ZeroFill(true);
						RespjTextArea.append(Integer.toString(way)+"    "
								+ Integer.toString(i)+ ((i > 9) ? "     ":"      ")
								+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
						UnsignedNumber.ZeroFill(false);
					}
				}
				else  // Write TLB Entry
				{

					tlb_words[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
					ParameterTokens.nextToken(); 
					tlb_words[1] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
					ParameterTokens.nextToken(); 
					tlb_words[2] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

					// The echo shows way:index rather than the combined entry number.
					if(return_value = APIJni.WriteMemory(entry_number, address_space,false, tlb_words))
					{
						RespjTextArea.append("TLB Entry "+ Integer.toString(way)
										+":" +Integer.toString(i)+" = "
										+UnsignedNumber.IntToHexString(tlb_words[0])+" "
										+UnsignedNumber.IntToHexString(tlb_words[1])+" "
										+UnsignedNumber.IntToHexString(tlb_words[2])+"\n");
					}
				}
			}
		}

		return return_value;
	}
}
