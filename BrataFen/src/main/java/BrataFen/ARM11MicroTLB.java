/*
 * Dumps both ARM11 micro TLBs: three data entries from address space 2, then three instruction
 * entries from address space 3, each read as three words. A failed read ends its loop. Because
 * return_value carries over, a failure also skips every read in the second loop, leaving only its
 * headings.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ARM11MicroTLB extends APIAction
{

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		boolean return_value = true;
		int address_space;
		int i;
		int[] tlb_words = new int[3];

		UnsignedNumber.ZeroFill(true);

		RespjTextArea.append("Data MicroTLB\n");
		RespjTextArea.append("Entry  VirtualAddr   PhysicalAddr  Attributes\n");
		address_space = 2;
		for(i=0;  ((i<3)&&(return_value)); i++)
		{
			if(return_value = APIJni.ReadMemory(i, address_space, tlb_words))
				RespjTextArea.append(Integer.toString(i)+"      "
						+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
		}

		RespjTextArea.append("\nInstruction MicroTLB\n");
		RespjTextArea.append("Entry  VirtualAddr   PhysicalAddr  Attributes\n");
		address_space = 3;
		for(i=0;  ((i<3)&&(return_value)); i++)
		{
			if(return_value = APIJni.ReadMemory(i, address_space, tlb_words))
				RespjTextArea.append(Integer.toString(i)+"      "
						+ UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "      ")+"\n");
		}

		// There is no early return, so this reset runs even after a failed read.
		UnsignedNumber.ZeroFill(false);

		return return_value;
	}
}
