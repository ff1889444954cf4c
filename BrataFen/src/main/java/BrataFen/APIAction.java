/*
 * Base for command actions: subclasses override GetParametersAndRun to read tokens and report, and
 * the defaults succeed with empty error text.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

abstract class APIAction
{
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException, InterruptedException
	{
		return true;
	}

	String ErrorText()
	{
		return "";
	}
}
