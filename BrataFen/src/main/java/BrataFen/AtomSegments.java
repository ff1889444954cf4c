/*
 * Prints one line for each of ten Atom segment and descriptor-table registers. For each name it
 * reads the selector register and shows its low 16 bits, then reads the matching base register.
 * The six segment registers, TR and LDTR return four values (base, limit, selector and attribute
 * word), while GDTR and IDTR return two (base and limit). The attribute word is decoded into a
 * type name, a privilege level and flag letters. The loop stops after the first failed read, and
 * that false result is returned.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomSegments extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = true;
		long[]  segment_value = new long[1];
		String[] segment_names = 	{ "CS",   "DS",    "ES",    "FS",    "GS",    "SS",    "TR",    "LDTR",     "GDTR",   "IDTR" };
		// Index i in segment_names, selector_count and selector_names describes the same register,
		// so adding a register means extending all three arrays.
		int[] selector_count =		{	4, 	  4, 	   4,		4,		 4,		  4,	   4,		4,			2, 			  2 };
		String[] selector_names = 	{ "CSbase","DSbase","ESbase","FSbase","GSbase","SSbase","TRBase","LDTRbase","GDTRbase","IDTRbase" };
		// Sixteen names, indexed by the low four bits of the attribute word when the code/data bit
		// 0x10 is set; bit 0x8 selects the Code half.
		String[] codedata_seg_names = { 
			"Data R0        ",	//           0  0 0 0 0
			"Data RO A      ",	//           0  0 0 0 1
			"Data R/W       ",	//           0  0 0 1 x
			"Data R/W A     ",	//           0  0 0 1 x
			"Data RO eD     ",	//           0  0 1 0 0
			"Data RO A eDn  ",	//           0  0 1 0 1
			"Data R/W eDn   ",	//           0  0 1 1 0
			"Data R/W A eDn ",	//           0  0 1 1 1
			"Code E0        ",	//           0  1 0 0 0
			"Code EO A      ",	//           0  1 0 0 1
			"Code E/R       ",	//           0  1 0 1 0
			"Code E/R A     ",	//           0  1 0 1 1
			"Code EO c      ",	//           0  1 1 0 0
			"Code EO c A    ",	//           0  1 1 0 1
			"Code E/R c     ",	//           0  1 1 1 0
			"Code E/R c A   " };//           0  1 1 1 1
		// Indexed the same way by the low four bits when bit 0x10 is clear.
		String[] system_seg_names = 
			{	"Syst upper 8   ",	//       0  0 0 0 0
				"Syst 16 TSS Av ",	//       0  0 0 0 1
				"Syst LDT       ",	//       0  0 0 1 0
				"Syst 16 TSS Bsy",	//       0  0 0 1 1
				"Syst 16CallGate",	//       0  0 1 0 0
				"Syst TaskGate  ",	//       0  0 1 0 1
				"Syst 16IntrGate",	//       0  0 1 1 0
				"Syst 16TrapGate",	//       0  0 1 1 1
				"Syst 8 : Rsv   ",	//       0  1 0 0 0
				"Syst TSS Av    ",	//       0  1 0 0 1
				"Syst 10: Rsv   ",	//       0  1 0 1 0
				"Syst TSS Bsy   ",	//       0  1 0 1 1
				"Syst CallGate  ",	//       0  1 1 0 0
				"Syst 13: Rsv   ",	//       0  1 1 0 1
				"Syst IntrGate  ",	//       0  1 1 1 0
				"Syst TrapGate  " };//       0  1 1 1 1

		// show all the segment information
		UnsignedNumber.ZeroFill(true);
		// Having return_value in the condition ends iteration once a read fails; the newline below
		// is still appended for the failing register.
		for (int i=0; return_value && i<segment_names.length; ++i) 
		{	// get the lower 16 bits of the segment selector
			if (return_value = APIJni.ReadRegister(segment_names[i], segment_value))
			{	// show the segment and the value of the lower 16 bites
				// Names shorter than four letters get two spaces before the colon, so "CS  : " and
				// "LDTR: " line up.
				RespjTextArea.append( segment_names[i] + (segment_names[i].length() < 4 ? "  : " : ": ") + UnsignedNumber.LongToHexString(segment_value[0] & 0xFFFF, 16));
				// selector_count decides both the array size passed to ReadRegister and which
				// fields are printed.
				if (selector_count[i] == 4)
				{	long[] selector_values = new long[4];
					if (return_value = APIJni.ReadRegister(selector_names[i], selector_values)) // get the details associated with the selector
					{
						RespjTextArea.append(" Base: " + UnsignedNumber.LongToHexString( selector_values[0], 64) +
										 " Limit: " + UnsignedNumber.LongToHexString( selector_values[1], 32) + 
										 " Selector: " + UnsignedNumber.LongToHexString( selector_values[2], 16) + " ");

						// check for code and data type selector or system type selector
						if ((selector_values[3] & 0x10) != 0)
							RespjTextArea.append( codedata_seg_names[(int)(selector_values[3] & 0xF)] );
						else
							RespjTextArea.append( system_seg_names[(int)(selector_values[3] & 0xF)] );
							
						// Bits 5 and 6 give DPL; an attribute word containing 0x60 yields 3.
						RespjTextArea.append("  DPL: " + UnsignedNumber.LongToHexString( (selector_values[3] & 0x60) >> 5, 8) );

						// show the omportant flgs
						RespjTextArea.append(" Flags: ");
						if ((selector_values[3] & 0x8000) > 0) RespjTextArea.append("G ");		// granularity
						// Bit 0x4000 is shown as D when type bit 0x8 (code) is also set, and as B
						// when it is clear.
						if ((selector_values[3] & 0x4008) == 0x4008) RespjTextArea.append("D ");// default operand size
						if ((selector_values[3] & 0x4008) == 0x4000) RespjTextArea.append("B ");// default operand size
						if ((selector_values[3] & 0x2000) > 0) RespjTextArea.append("L ");		// 64 bot code segment
						if ((selector_values[3] & 0x1000) > 0) RespjTextArea.append("AVL ");
						if ((selector_values[3] & 0x0080) > 0) RespjTextArea.append("P ");		// segment present

					}
				}
				else //selector_count[i] = 2
				{	long[] selector_values = new long[2];
					if (return_value = APIJni.ReadRegister(selector_names[i], selector_values)) // get the details associated with the selector
					{
						RespjTextArea.append(" Base: " + UnsignedNumber.LongToHexString( selector_values[0], 64) +
										 " Limit: " + UnsignedNumber.LongToHexString( selector_values[1], 32) );
					}
				}
			}
			// Ends each register's line, including after a failed read, so partial output stays on
			// its own line.
			RespjTextArea.append("\n");
		}
		// Reached even after a failed read, because the loop ends rather than returning, so zero
		// fill is always switched back off.
		UnsignedNumber.ZeroFill(false);
		return return_value;
	}
}
