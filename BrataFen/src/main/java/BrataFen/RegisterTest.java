/*
 * Runs a write, step and read-back check of the general-purpose registers, 10 times or as many
 * times as the first token says, and counts matching and mismatching passes. Each pass builds one
 * value per register from a running byte counter. It writes all registers starting at the first
 * listed register name, single-steps the target once, then reads them back and compares. A failed
 * write, step or read appends an abort message and ends the loop, so the PASS/FAIL line is printed
 * only when every call succeeded.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class RegisterTest extends APIAction
{
	@Override boolean GetParametersAndRun(MacraigorApi APIJni,StreamTokenizer ParameterTokens,JTextArea RespjTextArea) throws NumberFormatException, IOException
	{
    int pass_count,fail_count,number_of_passes,register_count,i;
    long seed;
    long[] write_registers,read_registers;

		boolean return_value =false;

    // With no token after the command, the default of 10 passes is used.
    number_of_passes=10;
    ParameterTokens.nextToken();
    if(ParameterTokens.ttype !=StreamTokenizer.TT_EOF)
    	number_of_passes=UnsignedNumber.StringToInt(ParameterTokens.sval);
    // seed is not reset between passes, so each pass writes a different pattern from the pass
    // before.
    seed=0;
    pass_count=0;
    fail_count=0;

    // ignore receives SingleStep's output and is never read afterwards.
    long [] ignore=new long[2];
    register_count=APIJni.GeneralPurposeRegisterListCount();
    write_registers=new long[register_count];
    read_registers=new long[register_count];

    // Both the register write and the read start from this first name and cover register_count
    // entries.
    String first_gpregister_name=APIJni.GeneralPurposeRegisterNameList(0);

    return_value = true;

    OUT_LOOP:
    for(int pass=0;pass<number_of_passes && return_value==true;pass++)
    {
	    for(i=0;i<write_registers.length;i++)
	    {
		    write_registers[i]=0;
				// Adds one byte per 8 bits of GetCpuSize, shifting earlier bytes up. With size 32
				// and seed 0 the first register gets 0x00010203 and the second 0x04050607; the
				// 0x00ff mask makes the pattern wrap once seed passes 255.
				for(int byte_space=0;byte_space<APIJni.GetCpuSize();byte_space+=8)
				{
					write_registers[i]=(write_registers[i]<<8) | (seed & 0x00ff);
					seed++;
				}
	    }

	    return_value = APIJni.WriteRegister(first_gpregister_name,write_registers);
	    if(return_value==true)
	    {
	    	return_value = APIJni.SingleStep(1,ignore);
	    	if(return_value==true)
	    	{
	    		return_value = APIJni.ReadRegister(first_gpregister_name,read_registers);
	    		if(return_value==true)
	    		{
	    			boolean match=true;
				    // A pass counts only if every register read back equals what was written; a
				    // mismatch just bumps fail_count and the loop goes on.
				    for(i=0;i<write_registers.length;i++)
				    	match = (write_registers[i] == read_registers[i])? match: false;
				    if(match==true) pass_count++ ; else fail_count++;
	    		}
	    		else
	    		{
	    			RespjTextArea.append("Register Test Aborted, Register Read Failure\n");
			        break OUT_LOOP;
	    		}
	    	}
	    	else
	    	{
	    		RespjTextArea.append("Register Test Aborted, Single Step Failure\n");
			    break OUT_LOOP;
	    	}
	    }
	    else
	    {
	    	RespjTextArea.append("Register Test Aborted, Register Write Failure\n");
	      break OUT_LOOP;
	    }
    }

    if(return_value==true)
	  	RespjTextArea.append("PASS: "+Integer.toString(pass_count)+" FAIL: "+Integer.toString(fail_count)+"\n");

  	return return_value;
	}

}
