package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Reads or writes one 64-bit XScale coprocessor register. With only an opcode it reads; with a
 * second hex token it writes that value.
 */
class Xscale64BitCoprocessorAccess extends APIAction
	 {
		 		/**
			 * Read or write a 64 bit coprocessor register.
				 @param APIJni the interface to the wiggler
				@param ParameterTokens shall contain up to 2 parameters
					A coprocessor opcode
					 A value to write (defaults to read)
				@param RespjTextArea the JTextArea to receive the response.
		 */
		 			boolean GetParametersAndRun(MacraigorApi APIJni,
		 				StreamTokenizer ParameterTokens,
		 				JTextArea RespjTextArea)
		 				throws NumberFormatException,
		 				IOException
					{
							long
								CrpValue[];
							boolean
								ReturnValue=false;
							int
								Opcode;


							// A one-element array lets the read call return the register value
							// through CrpValue[0].
							CrpValue =new long[1];
							ParameterTokens.nextToken();
							Opcode=UnsignedNumber.HexStringToInt(ParameterTokens.sval);


							/* If there is another parameter, write it.
								Otherwise read the coprocessor.*/
							if (ParameterTokens.nextToken() !=
								StreamTokenizer.TT_EOF)
									{
										CrpValue[0]=UnsignedNumber.HexStringToLong(ParameterTokens.sval);
										ReturnValue = APIJni.tsXSCALE_Write64CoprocessorRegister(Opcode, CrpValue[0]);

										// The write is echoed only when the API reports success.
										// On failure the method returns false with no output.
										if 	(ReturnValue)
											RespjTextArea.append(
												"tsXSCALE_Write64CoprocessorRegister( "+
												UnsignedNumber.IntToHexString(Opcode)+
												"  " +
												UnsignedNumber.LongToHexString(CrpValue[0]) +
												  ")\n");

									}
							else if (APIJni.tsXSCALE_Read64CoprocessorRegister(Opcode,CrpValue))
							{
								// This is set only on a successful read. If the read fails,
								// ReturnValue stays false and nothing is printed.
								ReturnValue=true;
								RespjTextArea.append("XSCALE "+
									"Read64CoprocessorRegister( "+
									UnsignedNumber.IntToHexString(Opcode)+
									") = " +
									" "+
									UnsignedNumber.LongToHexString(CrpValue[0]) +
									"\n");
							}
							return ReturnValue;
					} // boolean GetParametersAndRun


		}
