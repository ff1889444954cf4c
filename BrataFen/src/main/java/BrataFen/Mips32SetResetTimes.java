/*
 * Reads two decimal integers, pulse then settle, and passes them to the API's MIPS32 reset-time
 * setter, returning its result.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class Mips32SetResetTimes extends APIAction
{

  @Override
  boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
      throws NumberFormatException, IOException
  {
    boolean return_value = false;
    // Both values go through Integer.parseInt, so a hex or non-numeric token raises
    // NumberFormatException to the caller.
    ParameterTokens.nextToken();
    int pulse = Integer.parseInt(ParameterTokens.sval);
    ParameterTokens.nextToken();
    int settle = Integer.parseInt(ParameterTokens.sval);
    return_value = APIJni.tsMIPS32_SetResetTimes(pulse, settle);
    return (return_value);
  }

}
