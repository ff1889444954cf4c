package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Reads or writes a coprocessor register through the 32-bit XScale API. With only an opcode it
 * reads; with a second hex token it writes.
 */
class XscaleCoprocessorAccess extends APIAction
	 {

		 		/**
			 * Read or write a coprocessor register.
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
							long[]
								CrpValue;
							int[]
								Opcode;
							boolean
								ReturnValue=false;

							// Both the opcode and the value go through one-element arrays, because
							// the 32-bit register calls take arrays.
							Opcode = new int[1];
							CrpValue =new long[1];
							ParameterTokens.nextToken();
							Opcode[0]=UnsignedNumber.HexStringToInt(ParameterTokens.sval);

							/* If there is another parameter, write it.
								Otherwise read the coprocessor.*/
							if (ParameterTokens.nextToken() !=
								StreamTokenizer.TT_EOF)
									{
										CrpValue[0]=UnsignedNumber.HexStringToLong(ParameterTokens.sval);
										ReturnValue = APIJni.tsXSCALE_Write32CoprocessorRegisters(Opcode,CrpValue);

										if 	(ReturnValue)
											RespjTextArea.append(
												"tsXSCALE_Write32CoprocessorRegisters( "+
												UnsignedNumber.IntToHexString(Opcode[0])+
												"  " +
												UnsignedNumber.LongToHexString(CrpValue[0]) +
												  ")\n");
									}


							else if ( ReturnValue = APIJni.tsXSCALE_Read32CoprocessorRegisters(Opcode,CrpValue))
							{
								// ReturnValue was assigned inside the condition above, so it holds
								// the read result whether or not this text is shown.
								RespjTextArea.append("tsXSCALE_"+
									"Read32CoprocessorRegisters( "+
									UnsignedNumber.IntToHexString(Opcode[0])+
									") = " +
									" "+
									UnsignedNumber.LongToHexString(CrpValue[0]) +
									"\n");
							}
							return ReturnValue;
					} // boolean GetParametersAndRun


		}
