package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Command taking block count, block size, hex start address and write size, in that order. All
 * four are required.
 */
class DownloadSpeedTest extends APIAction {

   /****************************************************************************
    * boolean GetParametersAndRun()                                            *
    * Get the block count, block size, target address and unit size values     *
    * and send them to the active device download speed test function          *
    * and report the results to the output dialog.                             *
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

      int block_count;// Number of times download will loop
      int block_size;// Number of transfer units in each block
      int write_size;// size of each transfer (byte, word, dword)
      long start_address;// target memory write start address
      int bytes_per_second;// results of the speedtest calculation
      boolean return_value = false;// Did the speedtest operation complete without error

      // Get the block count
      ParameterTokens.nextToken();
      // Block count and block size are decimal.
      block_count = Integer.parseInt(ParameterTokens.sval);

      // Get the block size
      ParameterTokens.nextToken();
      block_size = Integer.parseInt(ParameterTokens.sval);

      // Get the start address
      ParameterTokens.nextToken();
      // Only the start address is parsed as hex.
      start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);

      // Get the write size
      ParameterTokens.nextToken();
      write_size = Integer.parseInt(ParameterTokens.sval);

      // Send download parameters to the API and report back the number of bytes
      // per second or -1 for an error.
      bytes_per_second = (APIJni.DownloadSpeedTest(start_address, 
            block_count, block_size, write_size));

      // Report result of test based on return value
      if (bytes_per_second != -1) {
         // Any result other than -1, including 0, counts as a pass.
         RespjTextArea.append("PASS: " + Integer.toString(bytes_per_second) + " bytes/sec\n");
         return_value = true;
      }

      // False is returned with no message written here.
      return return_value;
   }

}
