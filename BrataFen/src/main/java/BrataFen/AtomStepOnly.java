/*
 * Single-steps the target a given number of times (one when no count token follows) and, only if
 * the step succeeds, reads every CPU state register. It then appends each register's name and
 * zero-filled hex value to the response area, all on one line.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class AtomStepOnly extends APIAction {

	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		int count = 1;
		if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
		{
			count = Integer.parseInt(ParameterTokens.sval);
		}
		long[] dummy = new long[2];
		long[] registers = new long[APIJni.CpuStateRegisterListCount()];
		boolean return_value;
		if (return_value = APIJni.SingleStep(count, dummy))
		{
			APIJni.ReadCpuStateRegisters(registers);
			// Zero fill is a static UnsignedNumber setting, so it is switched on only for the
			// register dump and switched off again afterward.
			UnsignedNumber.ZeroFill(true);
			for (int i = 0; i < APIJni.CpuStateRegisterListCount(); i++)
				RespjTextArea.append(APIJni.CpuStateRegisterNameList(i) + ": 0x" + UnsignedNumber.LongToHexString(registers[i], APIJni.GetCpuSize()) + "  ");
			RespjTextArea.append("\n");
			UnsignedNumber.ZeroFill(false);
		}
		return return_value;
	}

}
