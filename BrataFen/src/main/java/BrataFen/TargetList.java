/*
 * Lists the target names reported by the API, three to a line separated by spaces, and always
 * returns true.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class TargetList extends APIAction {
  
    boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {
        String  target_name1;
        String  target_name2;
        String  target_name3;
        
        // Entries are printed three per line; past the end of the list a name is empty.
        for(int i=0;i < APIJni.GetTargetListCount();i+=3){
          target_name1 = new String(APIJni.GetTargetList(i));
          // Names past the end of the list become empty, so five targets print "a b c" and then "d
          // e " with a trailing blank.
          target_name2 = new String((i+1 < APIJni.GetTargetListCount()) ? APIJni.GetTargetList(i+1) : "");
          target_name3 = new String((i+2 < APIJni.GetTargetListCount()) ? APIJni.GetTargetList(i+2) : "");
          RespjTextArea.append(target_name1 + " " + target_name2 + " " +target_name3);
          // A newline goes only between groups, so the output does not end with one.
          if((i+3) < APIJni.GetTargetListCount())
              RespjTextArea.append("\n");
        }
        return true;
    }
    
}
