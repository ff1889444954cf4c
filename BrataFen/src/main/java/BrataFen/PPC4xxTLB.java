/*
 * Lists, shows or writes entries of the TLB through the API's memory calls, using the entry number
 * as the address in address space 1. With no parameters it prints the table, with only an entry
 * number it prints that entry, and with an entry number followed by three hex words it writes
 * them.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class PPC4xxTLB extends APIAction
{

  @Override
  boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
      throws NumberFormatException, IOException
  {
    boolean return_value = false;
    int address_space = 1;
    // Holds TLBHi, TID and TLBLo in that order, for both reads and writes.
    int[] tlb_words = new int[3];
    // check if no parameters are passed
    if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)
    {
      return_value = true;
      RespjTextArea.append("Entry  TLBHi     TID       TLBLo   \n");
      UnsignedNumber.ZeroFill(true);
      // Walks entries 0 to 63 and stops at the first failed read, returning false with only the
      // rows read so far printed.
      for (int i = 0; ((i < 64) && (return_value == true)); i++)
      {
        if ((return_value = APIJni.ReadMemory(i, address_space, tlb_words)) == true)
          RespjTextArea.append(Integer.toString(i) + ((i > 9) ? ("     ") : ("      "))
              + UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "  ") + "\n");
      }
      // Zero filling is switched on only for these hex rows and reset before returning.
      UnsignedNumber.ZeroFill(false);
    }
    else
    {
      // The entry number is decimal, unlike the three words that may follow it.
      int entry_number = Integer.parseInt(ParameterTokens.sval);
      // check to see if only an entry number was passed
      if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF)
      {
        if ((return_value = APIJni.ReadMemory(entry_number, address_space, tlb_words)) == true)
        {
          RespjTextArea.append("Entry  TLBHi     TID       TLBLo   \n");
          UnsignedNumber.ZeroFill(true);
          RespjTextArea.append(Integer.toString(entry_number) + ((entry_number > 9) ? ("     ") : ("      "))
              + UnsignedNumber.IntArrayToHexRow(tlb_words, 0, 3, "  ") + "\n");
          UnsignedNumber.ZeroFill(false);
        }
      }
      else
      { // not eof, set tlbhi, tid, and tlblo
        // TLBHi, TID and TLBLo are read as hex, and the confirmation line prints all three in hex.
        tlb_words[0] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
        ParameterTokens.nextToken();
        tlb_words[1] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
        ParameterTokens.nextToken();
        tlb_words[2] = UnsignedNumber.HexStringToInt(ParameterTokens.sval);
        // The confirmation line is printed only if the write succeeds.
        if ((return_value = APIJni.WriteMemory(entry_number, address_space, false, tlb_words)) == true)
        {

          RespjTextArea.append("TLB Entry " + Integer.toString(entry_number) + " = "
              + UnsignedNumber.IntToHexString(tlb_words[0]) + " "
              + UnsignedNumber.IntToHexString(tlb_words[1]) + " "
              + UnsignedNumber.IntToHexString(tlb_words[2]) + "\n");
        }
      }
    }
    return (return_value);
  }

}
