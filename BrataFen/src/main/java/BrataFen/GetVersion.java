package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

//*************************************************************************************************
class GetVersion extends APIAction {

	// override base method(s)
	// retrun false if there is an error, true if success
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		// This command can always be executed.
		// Doesn't take any parameters
		// so just show the Macraigor api version, the target firmware version,
		// the device driver version and the JTAG hardware version
		String ApiVersionInfo;

		// All four version strings go on one line separated by spaces, with no trailing newline.
		ApiVersionInfo = "Version : " + "Macraigor API : " + APIJni.ApiVersion() + " " + "Target Firmware : "
				+ APIJni.TemplateVersion() + " " + "Device Driver : " + APIJni.JtagDriverVersion() + " "
				+ "JTAG Hardware : " + APIJni.JtagHardwareVersion();
		RespjTextArea.append(ApiVersionInfo);

		// Success is reported whatever the version queries return.
		return true;
	}

}
