/*
 * Prints the target's register names in lowercase and sorted, six per line, with each line led by
 * a space.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Arrays;

import javax.swing.JTextArea;

class RegNamesList extends APIAction{

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea) throws NumberFormatException, IOException { 

		//	sorted Register List (always lowercase)
		String[] reg_name_list = new String[APIJni.RegisterNameListCount()];

		for (int i = 0; i < APIJni.RegisterNameListCount(); i++)
			reg_name_list[i] = APIJni.RegisterNameList(i).toLowerCase();

		Arrays.sort(reg_name_list);
		
		RespjTextArea.append(" "); // offset by one space for evenly increment need of "\n " append for each line of RegNames
		
		int i;
		// Full rows come first: 14 names give two rows of six (indexes 0 to 11), then the second
		// loop prints 12 and 13 and a closing newline; a multiple of six needs none, since each
		// row already ends in one.
		for(i = 0; i < ((reg_name_list.length)/6)*6; i+=6)
			RespjTextArea.append(	reg_name_list[i+0] + " " + reg_name_list[i+1] + " " + reg_name_list[i+2] + " " +
									reg_name_list[i+3] + " " + reg_name_list[i+4] + " " + reg_name_list[i+5] + "\n ");
		
		for(i = ((reg_name_list.length)/6)*6; i < reg_name_list.length; i++)
			RespjTextArea.append(	reg_name_list[i] + " " );
		
		if(reg_name_list.length % 6 != 0)
			RespjTextArea.append(	"\n" );
		
		return true;
	}


}
