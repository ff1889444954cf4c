package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class HaltTarget extends APIAction {

	// override base method(s)
	// return false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		// ignore any parameters as they are not used

		boolean return_value;
		// Any parameters are left unread; the result is the stop status from the API as returned.
		return_value = APIJni.StopTarget(); // stop the target executing

		return return_value;
	}

}
