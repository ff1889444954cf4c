/*
 * Prints the software breakpoint table and then the hardware one, without taking parameters or
 * changing anything, and always returns true. Both tables are read into the same 256-entry array,
 * and the hardware read overwrites it once the software listing is done.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ShowBreakpoints extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		long[] breakpoint_addresses;
		int breakpoint_count;

    breakpoint_addresses = new long[256];
		// A section and its heading print only when the API reports a positive slot count, and
		// software slots marked AVAILABLE are skipped.
		if((breakpoint_count = APIJni.GetSoftwareBreakpoints(breakpoint_addresses))>0)
		{
			RespjTextArea.append("SOFTWARE BREAKPOINTS :\n");
		  for(int i=0;i<breakpoint_count;i++)
		  {
		  	if(breakpoint_addresses[i] !=APIJni.AVAILABLE)
		  		RespjTextArea.append("    "+Integer.toString(i)+" : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[i])+"\n");
	 		}
		}

		if((breakpoint_count = APIJni.GetHardwareBreakpoints(breakpoint_addresses))>0)
		{
			RespjTextArea.append("HARDWARE BREAKPOINTS :\n");
		  for(int i=0;i<breakpoint_count;i++)
		  {
		  	// Every hardware slot is listed: SBREAKPOINT shows as held by software breakpoints,
		  	// and AVAILABLE shows as free.
		  	if(breakpoint_addresses[i]==APIJni.SBREAKPOINT)
	  			RespjTextArea.append("    "+Integer.toString(i)+" : USED BY SOFTWARE BREAKPOINTS\n");
		  	else if(breakpoint_addresses[i] !=APIJni.AVAILABLE)
		  		RespjTextArea.append("    "+Integer.toString(i)+" : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[i])+"\n");
		  	else
		  		RespjTextArea.append("    "+Integer.toString(i)+" : AVAILABLE\n");
	 		}
		}
		return true;
	}

}
