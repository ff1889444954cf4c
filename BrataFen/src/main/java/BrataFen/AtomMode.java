/*
 * Reports the Atom processor's operating mode from four registers: EFER, RFLAGS, CR0 and the code
 * segment attribute word. The reads short-circuit, so the first failed read stops the rest and its
 * false result is returned with nothing printed. The first part of the output names IA32, IA32e
 * compatibility or IA32e 64-bit. The second part gives real, protected or virtual-8086 mode with
 * the paging state and the address and operand width.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomMode extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	long[]  efer = new long[1];
		long[]  rflags = new long[1];
		long[]  cr0 = new long[1];
		long[]  csarbyte = new long[1];
		boolean return_value;

		// Single-bit masks tested against the register values; for example EFER bit 10 (0x400)
		// marks long mode active.
		final long  EFER_LMA_IA32E				 = 1 << 10;
		final long  RFLAGS_VM_VIRTUAL_8086 		 = 1 << 17;
		final long  CR0_PE_PROTECTED_MODE		 = 1 << 0;
		final long  CR0_PG_PAGING				 = 1 << 31;
		final long  CSARBYTE_L_64BIT			 = 1 << 13;
		final long  CSARBYTE_D_DEFAULT_32BIT     = 1 << 14;

		if ((return_value = APIJni.ReadRegister("efer", 	 efer)) &&
			(return_value = APIJni.ReadRegister("rflags",	 rflags)) &&
			(return_value = APIJni.ReadRegister("cr0",	     cr0)) &&
			(return_value = APIJni.ReadRegister("csarbyte",	 csarbyte)))
		{
			// IA32e is reported only when the LMA, protection and paging bits are all set; if any
			// one is clear, the output is plain IA32.
			if ((efer[0] & EFER_LMA_IA32E) == 0 || (cr0[0] & CR0_PE_PROTECTED_MODE) == 0 || (cr0[0] & CR0_PG_PAGING) == 0)
			{	RespjTextArea.append("IA32 : ");
			}
			else
			{	if ((csarbyte[0] & CSARBYTE_L_64BIT) == 0)
				{	RespjTextArea.append("IA32e/32Bit Compatibility : ");
				}
				else
				{	RespjTextArea.append("IA32e/64Bit : ");
				}
			}

			// When LMA or the segment L bit is clear, the legacy mode, paging state and D bit are
			// shown; otherwise only the 64-bit addressing line is printed.
			if ((efer[0] & EFER_LMA_IA32E) == 0 || (csarbyte[0] & CSARBYTE_L_64BIT) == 0)
			{	if ((cr0[0] & CR0_PE_PROTECTED_MODE) == 0)
				{	RespjTextArea.append("Real-Address Mode : ");
				}
				else
				{	if ((rflags[0] & RFLAGS_VM_VIRTUAL_8086) != 0)
					{	RespjTextArea.append("Protected/Virtual-8086 Mode :  ");
					}
					else
					{	RespjTextArea.append("Protected Mode :  ");
					}

					if ((cr0[0] & CR0_PG_PAGING) == 0)
					{	RespjTextArea.append("Paging Disabled : ");
					}
					else
					{	RespjTextArea.append("Paging Enabled : ");
					}
				}

				// A clear D bit gives 16-bit addresses and operands, and a set bit gives 32-bit.
				if ((csarbyte[0] & CSARBYTE_D_DEFAULT_32BIT) == 0)
				{	RespjTextArea.append("16 Bit Addresses/Operands\n");
				}
				else
				{	RespjTextArea.append("32 Bit Addresses/Operands\n");
				}
			}
			else
			{	RespjTextArea.append("64 Bit Addresses/32 Bit Operands\n");
			}
		}
		return return_value;
	}
}
