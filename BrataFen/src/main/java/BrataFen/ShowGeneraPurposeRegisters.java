/*
 * Reads all general-purpose registers in one call and appends each one's name and hex value to the
 * response area. The array is sized by the register list count. Zero fill is on only during
 * printing, and a failed read returns before anything is printed.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class ShowGeneraPurposeRegisters extends APIAction   {
	boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {  
        
        long [] register_values = new long[APIJni.GeneralPurposeRegisterListCount()];
        boolean return_value;
        
        // Read the registers
        if((return_value = APIJni.ReadGeneralPurposeRegisters(register_values)) !=true)
            return return_value;
                   
        // Now print them out
        UnsignedNumber.ZeroFill(true);
        for(int i=0;i<register_values.length;i++){
            // A newline comes before each even index except the first, so five registers print as
            // lines of two, two and one.
            if(i%2==0 && i!=0) RespjTextArea.append("\n");
            RespjTextArea.append(APIJni.GeneralPurposeRegisterNameList(i) + " : 0x" +
                                 UnsignedNumber.LongToHexString(register_values[i], APIJni.GetCpuSize())+"  ");
        }
        UnsignedNumber.ZeroFill(false);
        RespjTextArea.append("\n");
        
        return return_value;
    }
    
}
