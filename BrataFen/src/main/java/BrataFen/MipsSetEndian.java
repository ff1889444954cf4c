/*
 * Switches the target into little-endian mode through the API's MIPS32 call and echoes a
 * confirmation only when it succeeds.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class MipsSetEndian extends APIAction
{

  @Override
  boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
      throws NumberFormatException, IOException
  {
    boolean return_value = false;
    // No tokens are read, so any parameters given are left unused.
    if (return_value = APIJni.tsMIPS32_EnterLittleEndianMode())
    {
      RespjTextArea.append("Set MipsEndian Little\n");
    }
    return (return_value);
  }

}
