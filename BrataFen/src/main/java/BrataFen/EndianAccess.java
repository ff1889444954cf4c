package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Command that sets the endian to BIG or LITTLE, in either case, or shows the current one when no
 * argument is given.
 */
class EndianAccess extends APIAction { 
   
   StringBuffer error_text = new StringBuffer(200);

   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,
         JTextArea RespjTextArea) throws NumberFormatException, IOException {
      boolean return_value = true;
      
      error_text.append("");
      // Determine if the command includes an Endian setting 
      if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) {
         // Verify that this is a valid parameter
         if (ParameterTokens.sval.equalsIgnoreCase("BIG") ||
             ParameterTokens.sval.equalsIgnoreCase("LITTLE")) {
            // Is a valid parameter then set the endian
            APIJni.SetEndian(ParameterTokens.sval.toUpperCase());
            // Reports what the API gives after the set, not the requested value.
            RespjTextArea.append("SetEndian = " +
                                  APIJni.CurrentEndian() + "\n");
         } else {
            error_text.append("INVALID PARAMETER : " + ParameterTokens.sval);
            // Any other word is rejected and described through ErrorText.
            return_value = false;  
         }
      } else {
         // no param tokens, query current endian
         RespjTextArea.append("CurrentEndian = " + APIJni.CurrentEndian() + "\n");
      }
      return return_value;
   }

   @Override
   String ErrorText() {
      return error_text.toString();
   }
}
