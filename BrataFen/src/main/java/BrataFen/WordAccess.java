package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Handles one memory command. An "=" after the address writes one word; otherwise it reads a count
 * of words, which is one if no count follows.
 */
class WordAccess extends APIAction
	{
				/**  Accept data words from the user
				 * and write them to a memory in the active device
				 * via the Macraigor Wiggler interface.
				 * Read words from a memory in the active device
				 * via the Macraigor Wiggler interface. <br>
				 * and return the data words to the user.
				 *
				 * @param APIJni the interface to the Macraigor Wiggler Interface
				 * @param ParameterTokens on input contains the start address, items to write
				 * @param RespjTextArea text window to display results.
				 */
						boolean GetParametersAndRun(MacraigorApi APIJni,
							StreamTokenizer ParameterTokens,
							JTextArea RespjTextArea)
							throws 	NumberFormatException,
									IOException
			{
				boolean
					ReturnValue=false;
					long
						Address;
					 int
						Type,
						WordsToPrint;
					 int
					 	DataWord[];

				 ParameterTokens.nextToken();
				 Address=UnsignedNumber.HexStringToLong(ParameterTokens.sval);

				 Type=AddressSpace.Index(APIJni.GetActiveDevice());

				 // Check if a equal sign follows an address to specify a
				 // write operation,
				 // If there are more parameters then read address.
				 // Otherwise assume a single word read.

				 ParameterTokens.nextToken();
				 // The end-of-input test comes first so that sval is never compared when no token
				 // follows the address.
				 if 	(ParameterTokens.ttype!=StreamTokenizer.TT_EOF &&
				 		ParameterTokens.sval.equalsIgnoreCase("="))
					{
						// Write one hexadecimal word to memory.
			 			 ParameterTokens.nextToken();
						DataWord=new int[1];
						DataWord[0]=UnsignedNumber.HexStringToInt(ParameterTokens.sval);
						ReturnValue=APIJni.WriteMemory(
							Address,
							Type,
							false,
							DataWord);
						if (ReturnValue)
							{
								RespjTextArea.append("Word "+
									UnsignedNumber.LongToHexString(Address)+
									" = "+
									UnsignedNumber.IntToHexString(DataWord[0]) +
									"\n");
							}
					}
					else
					{
						// With no count token, exactly one word is read. Otherwise the token is
						// the word count.
						if (ParameterTokens.ttype==StreamTokenizer.TT_EOF)
							WordsToPrint=1;
							// Read word count parameter
						else
							WordsToPrint=UnsignedNumber.StringToInt(ParameterTokens.sval);

						// The array length sets how many words ReadMemory fills.
						DataWord=new int[WordsToPrint];
						ReturnValue=APIJni.ReadMemory(
							Address,
							Type,
							DataWord);

						if 	(ReturnValue)
							{
								// Zero fill is turned on only for the dump below and turned off
								// right after, so later hex output is not padded. Each row shows 4
								// words of 4 bytes, so row i starts at Address + i*4. For example,
								// i=4 gives Address+0x10.
								UnsignedNumber.ZeroFill(true);
								/* Print 4 per line at increasing addresses.*/
								for (int i = 0; i<DataWord.length; i+=4)
									RespjTextArea.append(
										UnsignedNumber.LongToHexString(
											(Address+(i*4)),
											APIJni.GetCpuSize())
										+": "+
										UnsignedNumber.IntArrayToHexRow(DataWord,i,4," ")  +
										"\n");
								UnsignedNumber.ZeroFill(false);
							} // if (ReturnValue)

					} // if (ParameterTokens.ttype!=StreamTokenizer.TT_EOF &&
					 	//  ParameterTokens.sval.equalsIgnoreCase("="))
				return ReturnValue;
			}// boolean GetParametersAndRun
	}
