package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Command that sets the active device by decimal index, or shows the active device when no
 * argument is given. The error text left by the previous API call is always shown first.
 */
class Device extends APIAction {

   /****************************************************************************
    * boolean GetParametersAndRun()                                            *
    * Get the device type parameter specified and use it to set the active     *
    * device interface and write status to the output dialog.                  *
    * Parameters:                                                              *
    *    MacraigorApi APIJni - MacraigorApiJni class                           *
    *    StreamTokenizer ParameterTokens - Command Parameters                  *
    *    JTextArea RespjTextArea - User Notification Dialog                    *
    * Return:                                                                  *
    *    boolean - true function completed, false error abort                  *
    * Throws:                                                                  *
    *    NumberFormatException                                                 *
    *    IOException                                                           *
    ***************************************************************************/
   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,
         JTextArea RespjTextArea) throws NumberFormatException, IOException {
      /* Index value of the device type to select */
      int target_index; 
      /* Flag for success or failure or returning active device info  */
      boolean return_value = false; 

      // Show the current API error text
      RespjTextArea.append(APIJni.ErrorText() + "\n");

      // If there are more parameters 
      if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) {
         // The result of SetActiveDevice is returned without any message here.
         target_index = Integer.parseInt(ParameterTokens.sval);
         return_value = APIJni.SetActiveDevice(target_index);
      } else {
         // no param tokens display the current active device
         RespjTextArea.append("Currently Active Device = " +
               Integer.toString(APIJni.GetActiveDevice()) + ": " + 
               APIJni.GetDeviceName(APIJni.GetActiveDevice()) + "\n");
         // Display only, so this branch always succeeds.
         return_value = true;
      }
      return return_value;
   }

}
