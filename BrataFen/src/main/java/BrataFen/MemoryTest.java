/*
 * Runs the API's memory test from four tokens and reports its speed: on success a PASS line with
 * bytes per second goes to the text area, on failure the message is kept for ErrorText instead.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class MemoryTest extends APIAction
{
  /**
   * Holds "FAIL: " and the API's error text from the last failed run until another failure sets it again.
   */
  String error_text = "";

  @Override
  boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
      throws NumberFormatException, IOException
  {
    boolean return_value = false;

    ParameterTokens.nextToken();
    // Tokens are taken in fixed order: block count, block size, hex start address, then decimal
    // write size; the API receives the address first.
    int block_count = UnsignedNumber.StringToInt(ParameterTokens.sval);
    ParameterTokens.nextToken();
    int block_size = UnsignedNumber.StringToInt(ParameterTokens.sval);
    ParameterTokens.nextToken();
    long start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
    ParameterTokens.nextToken();
    int write_size = Integer.parseInt(ParameterTokens.sval);
    int bytes_per_second = APIJni.MemoryTest(start_address, block_count, block_size, write_size);
    // -1 from the API is the only failure value checked here; any other number is printed as the
    // rate.
    if (bytes_per_second == -1)
    {
      error_text = "FAIL: " + APIJni.ErrorText();
      return_value = false;
    }
    else
    {
      RespjTextArea.append("PASS: " + Integer.toString(bytes_per_second) + " bytes/sec\n");
      return_value = true;
    }
    return (return_value);
  }

  @Override
  String ErrorText()
  {
    // Returns the last failure text, or "" if no run has failed yet.
    return (error_text);
  }

}
