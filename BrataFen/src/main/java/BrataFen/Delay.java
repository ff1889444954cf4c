package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

/**
 * Command that pauses for a decimal number of milliseconds, printing progress dots.
 */
class Delay extends APIAction {

   /****************************************************************************
    * boolean GetParametersAndRun()                                            *
    * Get the delay time in milliseconds specified and delay execution by that  *
    * number of milliseconds. Print a single dot per second of delay           *
    * allowing user to see progress. This function may not be accurate or      *
    * reliable because of thread context switching and other jvm behaviours    *
    * Parameters:                                                              *
    *    MacraigorApi APIJni - MacraigorApiJni class                           *
    *    StreamTokenizer ParameterTokens - Command Parameters                  *
    *    JTextArea RespjTextArea - User Notification Dialog                    *
    * Return:                                                                  *
    *    boolean - true function completed, false error abort                  *
    * Throws:                                                                  *
    *    NumberFormatException                                                 *
    *    IOException                                                           *
    *    InterruptedException                                                  *
    ***************************************************************************/
   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,
         JTextArea RespjTextArea) throws NumberFormatException, IOException, InterruptedException {
      /* Length of time to wait before returning in milliseconds */
      long wait_time_in_msec = 0; 
      /* Boolean flag controlling function return true=pass, false=error */
      boolean return_value = false;

      // Get the delay parameter token
      ParameterTokens.nextToken();

      // Get the delay value
      wait_time_in_msec = Integer.parseInt(ParameterTokens.sval);
      // A non-numeric value has already thrown NumberFormatException before anything is printed.
      RespjTextArea.append("Waiting");
      // Sleeps in chunks of at most 1000 ms and prints a dot after each. For 2500 ms it sleeps
      // 1000, 1000 and 500 and prints three dots. Zero or a negative value skips the loop and
      // prints "Waiting Done".
      while(wait_time_in_msec > 0) {
         Thread.sleep((wait_time_in_msec > 1000) ? 1000: wait_time_in_msec);
         wait_time_in_msec -= (wait_time_in_msec > 1000) ? 1000 : wait_time_in_msec;
         
         RespjTextArea.append(" .");
         RespjTextArea.repaint();
      }
      
      RespjTextArea.append(" Done\n");
      // Always true; an interrupt leaves as InterruptedException instead.
      return_value = true;
      
      return return_value;
   }

}
