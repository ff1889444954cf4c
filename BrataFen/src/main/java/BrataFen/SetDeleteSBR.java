/*
 * Sets, replaces or clears software breakpoints, following the same token rules as the hardware
 * command. With no parameter it only lists, "all" clears every used slot, and a number alone
 * clears one slot. A number plus a hex address sets that slot in the active device's address
 * space. An out-of-range number makes the method return false. The closing listing shows only
 * slots in use and is skipped when none are.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SetDeleteSBR extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
		boolean return_value = true;
		int address_space;
		long[] breakpoint_addresses;
		long address;
		int breakpoint_count;
		int breakpoint_number;

		breakpoint_number=-1;
    // Up to 256 slots are read, and the returned count says how many entries are then examined.
    breakpoint_addresses = new long[256];
		breakpoint_count = APIJni.GetSoftwareBreakpoints(breakpoint_addresses);

		if(ParameterTokens.nextToken()!=StreamTokenizer.TT_EOF)
		{
			// The number is parsed before the support check, so a token that is neither numeric
			// nor "all" throws NumberFormatException even when the count is zero.
			if(!ParameterTokens.sval.equalsIgnoreCase("all"))
				breakpoint_number=Integer.parseInt(ParameterTokens.sval);

			if(breakpoint_count==0)
				RespjTextArea.append("Software Breakpoints are not supported for this CPU type\n");
			else if(ParameterTokens.sval.equalsIgnoreCase("all"))
			{
				// Clearing stops at the first failing call, and that failure also suppresses the
				// final listing.
				for(int i=0;i<breakpoint_count && return_value==true;i++)
				{
					if(breakpoint_addresses[i]!=APIJni.AVAILABLE)
						return_value= APIJni.ClearSoftwareBreakpoint(i);
				}
			}
			else
			{
				if(breakpoint_number<0 || breakpoint_number >=breakpoint_count)
				{
					RespjTextArea.append("Invalid Parameter:  "+Integer.toString(breakpoint_number)+", Breakpoint Number range : 0 - "+Integer.toString(breakpoint_count-1)+"\n");
					return_value=false;
				}
	 			else
	 			{
					if(ParameterTokens.nextToken()==StreamTokenizer.TT_EOF)
					{
						if(breakpoint_addresses[breakpoint_number] !=APIJni.AVAILABLE)
						{
							return_value=APIJni.ClearSoftwareBreakpoint(breakpoint_number);
							if(return_value==true)
								RespjTextArea.append("Removed Software Breakpoint at : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[breakpoint_number])+"\n");
						}
						else
							RespjTextArea.append("Software breakpoint "+Integer.toString(breakpoint_number)+": Not in use\n");
					}
					else
					{
		    		address=UnsignedNumber.HexStringToLong(ParameterTokens.sval);
						// The address space index comes from the active device and is passed along
						// with the slot and the address.
						address_space=AddressSpace.Index(APIJni.GetActiveDevice());
			    	return_value = APIJni.SetSoftwareBreakpoint(breakpoint_number,address_space,address);
			    	// The replace message uses the address read before the set call; filling a
			    	// free slot prints only the listing.
			    	if(breakpoint_addresses[breakpoint_number] !=APIJni.AVAILABLE && return_value==true)
		    			RespjTextArea.append("Software Breakpoint "+Integer.toString(breakpoint_number)+": replaced 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[breakpoint_number])+" with 0x"+UnsignedNumber.LongToHexString(address)+"\n");
					}
	 			}
	 		}
		}

	 	if(return_value==true)
	 	{
 			breakpoint_count = APIJni.GetSoftwareBreakpoints(breakpoint_addresses);

 			int i;
			// Finds the first used slot; i ends equal to breakpoint_count when every slot is
			// AVAILABLE or the count is zero.
			for(i=0;i<breakpoint_count && breakpoint_addresses[i]==APIJni.AVAILABLE;i++);

			if(i<breakpoint_count)//A Breakpoint exists somewhere -- otherwise don't print anything.
			{
				RespjTextArea.append("SOFTWARE BREAKPOINTS :\n");
			  for(i=0;i<breakpoint_count;i++)
			  {
			  	if(breakpoint_addresses[i] !=APIJni.AVAILABLE)
			  		RespjTextArea.append("    "+Integer.toString(i)+" : 0x"+UnsignedNumber.LongToHexString(breakpoint_addresses[i])+"\n");
		 		}
			}
		}

		return return_value;
	}
}
