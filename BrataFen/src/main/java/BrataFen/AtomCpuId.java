/*
 * Runs CPUID on an Atom target, passing the parsed hex leaf value and zero as the second argument.
 * It prints the four returned words as zero-filled hex labelled EAX, EBX, ECX and EDX.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomCpuId extends APIAction
{	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer  ParameterTokens, JTextArea RespjTextArea)
	throws NumberFormatException, IOException
	{	boolean return_value = false;
		// The API fills the four entries, and they are printed in index order 0 to 3 under the
		// labels EAX, EBX, ECX and EDX.
		int[]	cpuids = new int[4];

		ParameterTokens.nextToken();
		int  eax = UnsignedNumber.HexStringToInt(ParameterTokens.sval);

		if (return_value = APIJni.tsATOM_CpuId(eax, 0, cpuids))
		{	UnsignedNumber.ZeroFill(true);
			// Zero fill is switched on only for these four values and is turned off again
			// immediately after.
			RespjTextArea.append(	"     EAX : 0x" + UnsignedNumber.IntToHexString(cpuids[0]) + '\n' +
									"     EBX : 0x" + UnsignedNumber.IntToHexString(cpuids[1]) + '\n' +
									"     ECX : 0x" + UnsignedNumber.IntToHexString(cpuids[2]) + '\n' +
									"     EDX : 0x" + UnsignedNumber.IntToHexString(cpuids[3]) + '\n');

			UnsignedNumber.ZeroFill(false);
			return_value = true;
		}
		return return_value;
	}
}
