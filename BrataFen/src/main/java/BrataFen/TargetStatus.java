package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class TargetStatus extends APIAction {
    boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {
        boolean return_value;
        // One-element arrays serve as out parameters filled by the API calls below.
        long [] pc = new long[1];
        int [] breakpoint_number = new int[1];
        boolean [] software_breakpoint = new boolean[1];

        // Give it a try
        if((return_value = APIJni.GetStatus()) == true){
            // Print out the Status Stored in the BaseApi class
            RespjTextArea.append(APIJni.StatusText());

            // Read the pc to see what it is at
            if((APIJni.StatusText().equalsIgnoreCase("Halted") ||
	            APIJni.StatusText().equalsIgnoreCase("Stopped")) &&
                    APIJni.ReadRegister(APIJni.GetProgramCounterName(),pc)){
                // append to tell user the address the target is stopped at
                RespjTextArea.append(" at: 0x" +
                                     UnsignedNumber.LongToHexString(pc[0],APIJni.GetCpuSize()));
                // Add some more info
                if(APIJni.BreakpointMatchesThisAddress(pc[0],
                                                       breakpoint_number,software_breakpoint)){
                    // Reached only when the status is Halted or Stopped (in any case), the PC read
                    // succeeded and a breakpoint matches that address.
                    RespjTextArea.append(" - " + (software_breakpoint[0] ?
                                         "Software Breakpoint : " : "Hardware Breakpoint : ") +
                                         breakpoint_number[0]);
                }
            } 
            RespjTextArea.append("\n");
        }
        
        // The result reflects GetStatus alone. A failed PC read just leaves the address out.
        return return_value;
    }
}
