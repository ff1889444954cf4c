package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Command taking a hex start address, then either an optional count, which reads and dumps that
 * many dwords, or "=" and a hex value, which writes one dword.
 */
class DWordAccess extends APIAction {

   /****************************************************************************
    * boolean GetParametersAndRun()                                            *
    * Get the dword and quantity parameter tokens and use them to read or set  *
    * target memory and write status to the output dialog.                     *
    * Quantity default is 1 if omitted.                                        *
    * Parameters:                                                              *
    *    MacraigorApi APIJni - MacraigorApiJni class                           *
    *    StreamTokenizer ParameterTokens - Command Parameters                  *
    *    JTextArea RespjTextArea - User Notification Dialog                    *
    * Return:                                                                  *
    *    boolean - true function completed, false error abort                  *
    * Throws:                                                                  *
    *    NumberFormatException                                                 *
    *    IOException                                                           *
    ***************************************************************************/
   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,
         JTextArea RespjTextArea) throws NumberFormatException, IOException {
      long[] memory_dwords; // memory dword values for read/write operation
      /* Start address of dword memory to read/write */
      long start_address = 0; 
      /* address space to read or write from */
      int address_space; 
      /* Flag for success or failure of read/write operation */
      boolean return_value = false; 
      /* size of value read from or written to Memory  */
      int count;

      // Get the start address of the display
      ParameterTokens.nextToken();
      start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
      // Get the address space to read from or write to.
      address_space = AddressSpace.Index(APIJni.GetActiveDevice());

      // If there are more args then this is a write operation, else a read
      ParameterTokens.nextToken();
      // Any second token other than "=" is taken as the read count, and a missing one reads a
      // single dword.
      if (ParameterTokens.ttype == StreamTokenizer.TT_EOF || 
          !ParameterTokens.sval.equalsIgnoreCase("=")) {

         // Get the display quantity, default 1 or value
         count = 1;
         if (ParameterTokens.ttype != StreamTokenizer.TT_EOF)
            count = UnsignedNumber.StringToInt(ParameterTokens.sval);
         
         // Setup dword array and read the memory 
         memory_dwords = new long[count];
         return_value = APIJni.ReadMemory(start_address, address_space, memory_dwords);

         if (return_value) {
            // Format and display results
            UnsignedNumber.ZeroFill(true);
            // Two dwords per row, each row address 16 bytes past the previous one. With start
            // 0x1000 the rows begin at 0x1000 and 0x1010.
            for (int i = 0 ; i < memory_dwords.length ; i+=2) {
               // The address digits are sized by GetCpuSize.
               RespjTextArea.append(UnsignedNumber.LongToHexString(start_address + (i * 8), APIJni.GetCpuSize()) +
                                    ": " + UnsignedNumber.LongArrayToHexRow(memory_dwords, i, 2," ") + "\n");
            }
            // Zero fill is a shared UnsignedNumber setting, so it is switched off again for later
            // output.
            UnsignedNumber.ZeroFill(false);
         } else
            return return_value;

      } else {

         // Get the dword value to write 
         ParameterTokens.nextToken();
         
         // Setup the dword array and fill it with the value and write it to memory
         memory_dwords = new long[1];
         // The value is parsed as hex, like the address.
         memory_dwords[0] = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
         if (return_value = APIJni.WriteMemory(start_address, address_space, false, 
               memory_dwords)) {
            RespjTextArea.append("DWord " + UnsignedNumber.LongToHexString(start_address) + " = " +
                                 UnsignedNumber.LongToHexString(memory_dwords[0])  + "\n");
         
         }
      }
      
      return return_value;
   }

}
