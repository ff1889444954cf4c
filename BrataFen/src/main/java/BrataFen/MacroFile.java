/*
 * Keeps a stack of open macro files so that one macro can open another and reading resumes in the
 * outer file when the inner one ends. Open pushes a path and a BufferedReader onto two parallel
 * lists, either from the given name or from a file-chooser dialog. ReadLine always reads from the
 * top of the stack, skips blank and comment lines, and pops and closes that file once it has no
 * more to give. The shared JTextArea receives every open, close, comment and error message.
 */
package BrataFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

class MacroFile
{
  /**
   * Paths of the open macro files, in the order they were opened; index i always belongs to the
   * reader at index i in macro_file_reader.
   */
  private ArrayList<String> macro_filename = new ArrayList<String>();
  /**
   * Readers parallel to macro_filename; the last entry is the file ReadLine reads from.
   */
  private ArrayList<BufferedReader> macro_file_reader = new ArrayList<BufferedReader>();
  /**
   * Remembered so the next chooser dialog starts on the previously picked file.
   */
  private File last_macrofile;
  private JTextArea responsejTextArea;

  MacroFile(JTextArea RespjTextArea)
  {
    responsejTextArea = RespjTextArea;
    last_macrofile = null;
  }

  /**
   * Returns true only when a file was chosen or named and its reader was opened and pushed; on any
   * other outcome both lists are left as they were.
   */
  boolean Open(String filename)
  {
    boolean rtn = true;
    // An empty name brings up the dialog, a name with text is used trimmed, and a name of only
    // blanks (length above zero, trimmed length zero) is rejected by the last branch.
    if (filename.length() == 0)
    {
      // Create a file chooser
      JFileChooser MacroFileChooser = new JFileChooser();
      MacroFileChooser.setDialogTitle("Open Macro File");
      String[] extensions = new String[]
      {
        ".mac"
      };
      MacroFileChooser.addChoosableFileFilter(new SimpleFileFilter(extensions, "Ocd Commander Macro Files"));

      if (last_macrofile != null)
      {
        MacroFileChooser.setSelectedFile(last_macrofile);
      }
      if (MacroFileChooser.showOpenDialog(responsejTextArea.getRootPane()) == JFileChooser.APPROVE_OPTION)
      {
        if (MacroFileChooser.getSelectedFile().getName() != null)
        {
          // Remember the chosen macro file
          macro_filename.add(MacroFileChooser.getSelectedFile().getAbsolutePath());
          last_macrofile = MacroFileChooser.getSelectedFile();
        }
        else
        {
          rtn = false;
        }
      }
      else
      {
        rtn = false;
      }
    }
    else if (filename.trim().length() > 0)
    {
      macro_filename.add(filename.trim());
    }
    else
    {
      rtn = false;
    }
    if (rtn)
    {
      // Open the File for Reading
      int stack_level = macro_filename.size() - 1;
      try
      {
        // Opens the path just pushed, so the new reader lands at the same index as its name.
        macro_file_reader.add(new BufferedReader(new FileReader(macro_filename.get(stack_level))));
        responsejTextArea.append("Macro File:" + macro_filename.get(stack_level) + " Opened\n");
        rtn = true;
      }
      catch (IOException e)
      {
        responsejTextArea.append("File Not Found : " + macro_filename.get(stack_level) + "\n");

        // The reader may not have been added when the constructor failed; removing only what
        // exists keeps the two lists the same length.
        if (macro_file_reader.size() > stack_level)
        {
          macro_file_reader.remove(stack_level);
        }
        macro_filename.remove(stack_level);
        rtn = false;
      }
    }
    return (rtn);
  }

  /**
   * Returns the next command line, "status" when the top file has just been closed, and "" when no
   * file is open or reading failed.
   */
  String ReadLine()
  {
    String return_string = null;
    if (!macro_file_reader.isEmpty())
    {
      try
      {
        int stack_level = macro_file_reader.size() - 1;
        // Loops past skipped lines until a command is found or the reader reports nothing ready.
        while (macro_file_reader.get(stack_level).ready() && (return_string == null))
        {
          return_string = null;
          String read_string;
          // Read text from the macro file
          if ((read_string = macro_file_reader.get(stack_level).readLine()) != null)
          {
            // The ';' test is on the untrimmed line, so "  ; x" counts as a command while "; x" is
            // echoed as a comment.
            if ((read_string.trim().length() > 0) && (read_string.charAt(0) != ';'))
            {
              return_string = read_string;
            }
            else
            {
              if (read_string.trim().length() > 0)
              { // comment line, shown only; empty lines are skipped
                responsejTextArea.append(read_string + "\n");
              }
            }
          }
        }
        // Reaching here with no command means the top file is used up, so it is closed and popped
        // and the next ReadLine continues in the file below.
        if ((return_string == null) && (macro_file_reader.get(stack_level).ready() == false))
        {
          // close the macro file
          macro_file_reader.get(stack_level).close();
          macro_file_reader.remove(stack_level);
          responsejTextArea.append("Macro File :" + macro_filename.get(stack_level) + " Closed\n");

          macro_filename.remove(stack_level);
          return_string = "status";
        }
      }
      catch (IOException ioexcept)
      {
        responsejTextArea.append("Macro File Error : " + ioexcept.getMessage() + "\n");
        return_string = "";
      }
    }
    else
    {
      return_string = "";
    }
    return (return_string);
  }

  /**
   * True while at least one macro file is on the stack.
   */
  boolean isOpen()
  {
    if (macro_file_reader.isEmpty())
    {
      return (false);
    }
    return (true);

  }

}
