package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/********************************************************************************
 * Exit Class                                                                   *
 *                                                                              *
 * This API command will exit the Java application returning a value of 0.      *
 *******************************************************************************/
class Exit extends APIAction { 
   
   /*************************************************************************
    * boolean GetParametersAndRun()                                         *
    * Exit the JVM and return 0, note this function does not return         *
    * Parameters:                                                           *
    *    MacraigorApi APIJni - Reference to the Macraigor API JNI Class      *
    *    StreamTokenizer ParameterTokens - Reference to Param Tokens         *
    *    JTextArea RespjTextArea - Dialog user command responses            *
    * Return:                                                               *
    *    boolean - true                                                     *
    * Throws:                                                               *
    *    NumberFormatException, IOException                                 *
    ************************************************************************/
   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, 
                               StreamTokenizer ParameterTokens,
                               JTextArea RespjTextArea) 
                                 throws NumberFormatException, IOException {
      // Exit the JVM and return code
      System.exit(0);
      
      // Never reached, because System.exit(0) does not return normally. The statement exists only
      // because the method must return a boolean. Shutdown hooks still run before the JVM ends.
      return true;
   }

}
