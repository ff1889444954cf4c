package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Sets the wait after a single step from one decimal token.
 */
class XscaleSetSingleStepWaitTime extends APIAction
	 {
		 		/**
			 * Specify the time to wait after a tsXSCALE_SingleStep Command.
				 @param APIJni the interface to the Macraigor API
				@param ParameterTokens shall be the decimal SingleStepWaitTime.
				@param RespjTextArea the JTextArea to receive the response.
		 */
		 			boolean GetParametersAndRun(MacraigorApi APIJni,
		 				StreamTokenizer ParameterTokens,
		 				JTextArea RespjTextArea)
		 				throws NumberFormatException,
		 				IOException
					{
							boolean
								ReturnValue=false;
							int
								SingleStepWaitTime;

							// The API's current error text is shown before the new value is parsed
							// or sent.
							RespjTextArea.append(
								APIJni.ErrorText()+"\n");

							ParameterTokens.nextToken();
							// The value is decimal, not hex. A missing or non-numeric token throws
							// NumberFormatException to the caller.
							SingleStepWaitTime= Integer.parseInt(ParameterTokens.sval );

							if 	( ReturnValue = APIJni.tsXSCALE_SetSingleStepWaitTime(SingleStepWaitTime))
								{
										RespjTextArea.append(
											"XScale SingleStep Wait Time = " +
											SingleStepWaitTime +
											"\n");
								}
							return ReturnValue;
					} // boolean GetParametersAndRun


		}
