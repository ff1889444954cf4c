/*
 * Selects the Cortex-A8 core given by the first token and echoes the core number if the call
 * succeeds; the call's result is returned either way.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class CortexA8SetActiveCore extends APIAction {

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		ParameterTokens.nextToken();
		// Integer.parseInt requires a decimal core number, unlike the hex parsing used by the
		// memory commands.
		int core_number = Integer.parseInt(ParameterTokens.sval);
		if (return_value = APIJni.tsCortexA8_SetActiveCore(core_number))
		{
			RespjTextArea.append("active core = " + core_number + "\n");
			return_value = true;
		}
		return return_value;
	}

}
