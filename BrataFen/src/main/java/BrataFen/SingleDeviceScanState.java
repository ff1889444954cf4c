/*
 * Performs one JTAG scan from command tokens: the shift register name, the final state, the bit
 * length, then hex data bytes. The output and input buffers are sized to whole bytes, and the scan
 * fills the input buffer. On success the captured bytes are printed as hex rows of sixteen.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SingleDeviceScanState extends APIAction   {
    boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {
        boolean return_value = false;
        
        // Shift Register
        ParameterTokens.nextToken();
        String shift_reg = new String(ParameterTokens.sval);
        

        // Final State
        ParameterTokens.nextToken();
        String final_state = new String(ParameterTokens.sval);
        
        // Length In Bits
        ParameterTokens.nextToken();
        int length_in_bits = Integer.parseInt(ParameterTokens.sval);
        
        // DataOut
        int byte_count = (length_in_bits/8) + ( (length_in_bits % 8) > 0 ? 1 : 0);
        // The byte count rounds the bit length up, so 13 bits need 1 + 1 = 2 bytes and 16 bits
        // need exactly 2.
        byte[] data_out = new byte[byte_count];
        byte[] data_in  = new byte[byte_count];

        ParameterTokens.nextToken();
        
        // Get the data to send
        int i = 0;
        // Stops at end of input or when the buffer is full. Bytes with no token stay zero, and
        // extra tokens are ignored.
        for(; ParameterTokens.ttype != StreamTokenizer.TT_EOF  && i < byte_count ;i++){
            data_out[i] = UnsignedNumber.HexStringToByte(ParameterTokens.sval);
            ParameterTokens.nextToken();
        }

        
        // Try and Perform the JTAG
        if((return_value = APIJni.SingleDeviceScanIOState(shift_reg,final_state,length_in_bits,data_out,data_in)) == true){
            RespjTextArea.append("DeviceScanIOState - DataIn:\n");
            UnsignedNumber.ZeroFill(true);
            for(i = 0;i < byte_count;i+=16){
                // Each row label is the bit offset of its first byte (0, 128, 256 and so on), and
                // only the first row gets the extra spaces.
                RespjTextArea.append((i*8) + (i<16 ? "  : " : ": ") + UnsignedNumber.ByteArrayToHexRow(data_in,i,16," ")+"\n");
            }
            UnsignedNumber.ZeroFill(false);
        }
        
        return return_value;
    }
    
}
