package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.awt.Dimension;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ArmDCCTerminal extends APIAction
{
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer	ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{
		int DCC_TERMINAL_ADDRESS_SPACE = 6;
		DCCTerminalDialog DccTerminal =  new DCCTerminalDialog(DCC_TERMINAL_ADDRESS_SPACE, APIJni);
		
    	Dimension frame_size = RespjTextArea.getTopLevelAncestor().getSize();
		// The dialog is placed at half the width and height of the window that holds the response area.
		DccTerminal.setLocation(frame_size.width/2, frame_size.height/2);

		DccTerminal.setVisible(true);
		// Returns true whatever ErrorText reports; that text is only appended to the response
		// area.
		RespjTextArea.append(APIJni.ErrorText() + "\n");

		return true;
	}

}
