package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Sets the mini instruction cache monitor address from one hexadecimal token.
 */
class XscaleSetMiniIcacheMonitorAddress extends APIAction
	 {
		 		/**
			 * Specify the mini instruction cache monitor address.
				 @param APIJni the interface to the Macraigor API
				@param ParameterTokens shall be a hexadecimal number of the
				monitor address.
				@param RespjTextArea the JTextArea to receive the response.
		 */
		 			boolean GetParametersAndRun(MacraigorApi APIJni,
		 				StreamTokenizer ParameterTokens,
		 				JTextArea RespjTextArea)
		 				throws NumberFormatException,
		 				IOException
					{
							long
								Address;
							boolean
								ReturnValue=false;

							ParameterTokens.nextToken();
							Address= UnsignedNumber.HexStringToLong(ParameterTokens.sval );

							// The API result is both the test and the return value. Confirmation
							// text appears only on success.
							if 	( ReturnValue = APIJni.tsXSCALE_SetMiniICacheMonitorAddress(Address))
								{
										RespjTextArea.append(
											"Set XMon =   " +
											UnsignedNumber.LongToHexString(Address) +
											"\n");
								}
							return ReturnValue;
					} // boolean GetParametersAndRun


		}
