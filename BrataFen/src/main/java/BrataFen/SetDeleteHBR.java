/*
 * Sets, replaces or clears hardware breakpoints and then prints the full slot table. With no
 * parameter it only prints. "all" clears every slot not marked AVAILABLE, a slot number alone
 * clears that slot, and a number followed by a hex address sets that slot. The table is read
 * before acting, to check the number and report the old address, and again afterwards for the
 * listing. The listing prints only while every clear or set call has succeeded.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SetDeleteHBR extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value = true;
		long[] breakpoint_addresses;
		long address;
		int breakpoint_count;
		int breakpoint_number;

		breakpoint_number=-1;
    // Up to 256 slots are read, and the returned count says how many entries are then examined.
    breakpoint_addresses = new long[256];
		breakpoint_count = APIJni.GetHardwareBreakpoints(breakpoint_addresses);

		if(ParameterTokens.nextToken()!=StreamTokenizer.TT_EOF)
		{
			// A zero count is reported as unsupported, and the later listing then has no entries
			// to print.
			if(breakpoint_count==0)
				RespjTextArea.append("Hardware Breakpoints are not supported for this CPU type\n");
			else if(ParameterTokens.sval.equalsIgnoreCase("all"))
			{
				// Clearing stops at the first failing call, and that failure also suppresses the
				// final listing.
				for(int i=0;i<breakpoint_count && return_value==true;i++)
				{
					if(breakpoint_addresses[i]!=APIJni.AVAILABLE)
						return_value= APIJni.ClearHardwareBreakpoint(i);
				}
			}
			else
			{
				breakpoint_number=Integer.parseInt(ParameterTokens.sval);
				// An out-of-range number prints the valid range (0 - 3 for four slots) but leaves
				// return_value true, so the listing still prints.
				if(breakpoint_number<0 || breakpoint_number >=breakpoint_count)
					RespjTextArea.append("Invalid Parameter:  "+Integer.toString(breakpoint_number)+", Breakpoint Number range : 0 - "+Integer.toString(breakpoint_count-1)+"\n");
	 			else
	 			{
					if(ParameterTokens.nextToken()==StreamTokenizer.TT_EOF)
					{
						if(breakpoint_addresses[breakpoint_number] !=APIJni.AVAILABLE)
						{
							return_value=APIJni.ClearHardwareBreakpoint(breakpoint_number);
							if(return_value==true)
								RespjTextArea.append("Removed Hardware Breakpoint at : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[breakpoint_number])+"\n");
						}
						else
							RespjTextArea.append("Hardware breakpoint "+Integer.toString(breakpoint_number)+" Not in use\n");
					}
					else
					{
		    		address=UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			    	return_value = APIJni.SetHardwareBreakpoint(breakpoint_number,address);
			    	// The replace message uses the address read before the set call; setting a
			    	// slot that was free prints only the listing.
			    	if(breakpoint_addresses[breakpoint_number] !=APIJni.AVAILABLE && return_value==true)
		    			RespjTextArea.append("Hardwarwe Breakpoint "+Integer.toString(breakpoint_number)+": replaced 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[breakpoint_number])+" with 0x"+UnsignedNumber.LongToHexString(address)+"\n");
					}
	 			}
	 		}
		}

	 	if(return_value==true)
	 	{
 			breakpoint_count = APIJni.GetHardwareBreakpoints(breakpoint_addresses);
			RespjTextArea.append("HARDWARE BREAKPOINTS :\n");
		  for(int i=0;i<breakpoint_count;i++)
		  {
		  	// SBREAKPOINT marks a slot held for software breakpoints, so it is shown separately
		  	// from a user address.
		  	if(breakpoint_addresses[i]==APIJni.SBREAKPOINT)
	  			RespjTextArea.append("    "+Integer.toString(i)+" : USED BY SOFTWARE BREAKPOINTS\n");
		  	else if(breakpoint_addresses[i] !=APIJni.AVAILABLE)
		  		RespjTextArea.append("    "+Integer.toString(i)+" : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[i])+"\n");
		  	else
		  		RespjTextArea.append("    "+Integer.toString(i)+" : AVAILABLE\n");
	 		}
		}

		return return_value;
	}
}
