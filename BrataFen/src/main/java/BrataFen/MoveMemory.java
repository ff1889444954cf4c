/*
 * Copies a block of target memory: reads a hex source, a hex destination and a decimal count, then
 * asks the API to move that many units within one address space.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class MoveMemory extends APIAction
{

  @Override
  boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
      throws NumberFormatException, IOException
  {
    boolean return_value = false;

    ParameterTokens.nextToken();
    long src_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
    ParameterTokens.nextToken();
    long dest_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
    ParameterTokens.nextToken();
    int count = Integer.parseInt(ParameterTokens.sval);
    // Both ends use the address space picked for the active device, so the copy never crosses
    // spaces.
    int address_space = AddressSpace.Index(APIJni.GetActiveDevice());

    return_value = APIJni.MoveMemory(src_address, address_space, dest_address, address_space, count, true);
    return (return_value);
  }

}
