package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/*******************************************************************************
 * BrataFen Debug Communications Channel Terminal Dialog Class         *
 *                                                                             *
 * DCCTerminalDialog is a modal dialog to emulate a host terminal and          *
 * allow users to interact with a dcc client program as if it were a host      *
 * console. Text typed by the user is sent to the target when the enter key    *
 * is hit, and data arriving from the target is polled and displayed.          *
 ******************************************************************************/
public class DCCTerminalDialog extends JDialog {

   /*******************************************************************************
    * Serialization ID                                                            *
    ******************************************************************************/
   private static final long serialVersionUID = 1;
   /*******************************************************************************
    * Class variables specific to the class                                       *
    ******************************************************************************/
   private MacraigorApi MacraigorApiJni; // Native IO Function class
   /**
    * Shared by the Enter handler on the event thread and by the polling thread. Each side holds it
    * across a count-word access and the data access that follows it, so a read pair can never fall
    * between the two halves of a write pair.
    */
   private Lock MacraigorApiLock = new ReentrantLock();
   private QueryDccInput_THREAD QueryDccThread; // DCC Read thread class
   private int dcc_address_space; // DCC address space code for read/write functions
   /**
    * Offset in the text area where the user's pending input begins. The Enter handler raises it to
    * the polling thread's last write position, so text received from the target is not sent back
    * as input.
    */
   private int text_entry_start; // Position of start of user entered text
   /*******************************************************************************
    * Dialog Panel Layouts                                                        *
    ******************************************************************************/
   private JPanel contentPane; // Dialog Content Pane
   private BorderLayout contentPaneBorderLayout = new BorderLayout(); // Dialog layout
   // DCC Text Display panel for the Emulated Host Terminal
   private JPanel DccCommLogPanel = new JPanel(); // Bottom Panel Layout
   private GridBagLayout DccCommLogPanelGridBagLayout = new GridBagLayout(); // Gridbag Layout for Bottom Panel
   private JTextArea DccCommLogJTextArea = new JTextArea(); // Interaction Text msgs TextArea
   private JScrollPane DccCommLogJScrollPane = new JScrollPane(DccCommLogJTextArea); // Scrollpane for TextArea

   /*******************************************************************************
    * DCCTerminalDialog()                                                         *
    * Constructor for the class                                                   *
    * Params:                                                                     *
    *    int dcc_address_space - numerical qualifier for the target space to RW   *
    *    MacraigorApi MacraigorApiJni - ref to JNI access classs                  *
    ******************************************************************************/
   public DCCTerminalDialog(int dcc_address_space, MacraigorApi MacraigorApiJni) {
      super();
      
      // Set this dialog size and modal mode
      this.setSize(new Dimension(700, 600));
      // Because the dialog is modal, making it visible blocks the caller until the dialog is
      // closed.
      this.setModal(true);
      
      // Save passed parameters
      this.dcc_address_space = dcc_address_space;
      this.MacraigorApiJni = MacraigorApiJni;

      // An exception while building the layout is only printed, and the dialog is still returned,
      // possibly without a polling thread.
      try {
         
         // Set the default close operation to dispose of the dialog
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);  
         
         // Text Insertion point at beginning 
         this.text_entry_start = 0;

         // Create and run panel layout infobar and display results
         jbInit();
         
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      
   }

   /*******************************************************************************
    * jbInit()                                                                    *
    * Private method to build the terminal dialog                                 *
    ******************************************************************************/
   private void jbInit() throws Exception {

      // Set this dialog layout
      this.contentPane = (JPanel) this.getContentPane();
      this.contentPane.setLayout(this.contentPaneBorderLayout);
      this.setTitle("Debug Communications Channel Terminal");

      // Setup the Dcc Communications Log Panel for text reporting/interaction
      this.DccCommLogPanel.setLayout(this.DccCommLogPanelGridBagLayout);
      this.DccCommLogPanel.setBackground(UIManager.getColor("Panel.background"));
      this.DccCommLogPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      this.contentPane.add(this.DccCommLogPanel, BorderLayout.CENTER);
      
      // Dcc Comms Text Area, the enter key sends the user entered text
      InputMap DccCommLogInputMap = this.DccCommLogJTextArea.getInputMap();
      ActionMap DccCommLogActionMap = this.DccCommLogJTextArea.getActionMap();
      // Binding ENTER here replaces the text area's default newline insertion; the handler appends
      // the newline itself.
      DccCommLogInputMap.put(KeyStroke.getKeyStroke("ENTER"), "UserHitEnterKey");
      DccCommLogActionMap.put("UserHitEnterKey", new UserHitEnterKey());
      this.DccCommLogJTextArea.setSelectionColor(null);
      this.DccCommLogJScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      // One cell spanning three columns with weights of 1.0, so it takes all extra space. It fills
      // both ways, with 21 pixel margins and internal padding of 308 by 292.
      this.DccCommLogPanel.add(this.DccCommLogJScrollPane, new GridBagConstraints(
            0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(21, 21, 21, 21), 308, 292));

      // Add a window closing handler to stop the read thread.
      this.addWindowListener(new WindowAdapter() {
         // The polling loop sees the interrupt flag at its check before sleeping, or as an
         // InterruptedException during the sleep. A poll already in progress finishes first.
         public void windowClosing(WindowEvent ev) {
            if (DCCTerminalDialog.this.QueryDccThread != null && 
                DCCTerminalDialog.this.QueryDccThread.isAlive())
               // Set the thread interrupt flag
               DCCTerminalDialog.this.QueryDccThread.interrupt();
            // Dispose of this object elements
            DCCTerminalDialog.this.dispose();
         }
      });
      
      // Start the dcc read thread if the core is running otherwise 
      // report target not running.
      if (MacraigorApiJni.GetStatus() &&
          MacraigorApiJni.StatusText().equalsIgnoreCase("Running")) {
         // Start the dcc polling thread to deal with arriving input
         this.QueryDccThread = new QueryDccInput_THREAD(MacraigorApiJni, 
              this.dcc_address_space, DccCommLogJTextArea);
         // The thread is only created when the target reports Running at the moment the dialog
         // opens.
         this.QueryDccThread.start();
      } else {
         // In this branch QueryDccThread stays null and nothing is ever polled.
         this.DccCommLogJTextArea.append("-> Target is NOT running, " +
               "Close this dialog and Start DCC Target Running <-\n");
         this.DccCommLogJTextArea.setSelectedTextColor(Color.RED);
         // The message ends in a newline, so the text has two lines and the end of line 1 is the
         // end of the text. The whole message is selected and shown in the red selected-text
         // color.
         this.DccCommLogJTextArea
               .select(0, this.DccCommLogJTextArea.getLineEndOffset(1));
         // Selecting leaves the caret at the selection end, so user input begins after the
         // message.
         this.text_entry_start = this.DccCommLogJTextArea.getCaretPosition();
      }
   }

   /****************************************************************************
    * UserHitEnterKey                                                          *
    ****************************************************************************/
   private class UserHitEnterKey extends AbstractAction {
      /*************************************************************************
       * Serialization ID                                                      *
       ************************************************************************/
      private static final long serialVersionUID = 1;
      /*************************************************************************
       * void actionPerformed(ActionEvent e)                                   *
       * This method is invoked when the user hits the enter key. The highest  *
       * value of the last write position and the end text position is used to *
       * forward from the selected area as dcc data, then the text write       *
       * position is reset to the current end of text.                         *
       * Params:                                                               *
       *    ActionEvent e - Unused                                             *
       *************************************************************************/
      public void actionPerformed(ActionEvent e) {
         boolean return_value = true;
         boolean write_ok;
         int line_count;
         
         // Get status and add user return to dialog 
         return_value = DCCTerminalDialog.this.MacraigorApiJni.GetStatus();
         line_count = DCCTerminalDialog.this.DccCommLogJTextArea.getLineCount();
         // When the target is not Running, Enter does nothing, not even adding a newline.
         if (return_value && 
             DCCTerminalDialog.this.MacraigorApiJni.StatusText()
                 .equalsIgnoreCase("Running") && 
             line_count > 0) {
            // The newline is appended before the selection is taken. With the caret at the end of
            // the text, it moves past the newline, so the sent text includes it.
            DCCTerminalDialog.this.DccCommLogJTextArea.append("\n");
            
            // Use the highest of the two text position values for the selection start position;
            // with no polling thread only the entry start counts
            DCCTerminalDialog.this.text_entry_start = 
                  (DCCTerminalDialog.this.QueryDccThread == null ||
                   DCCTerminalDialog.this.text_entry_start > 
                   DCCTerminalDialog.this.QueryDccThread.getLastWritePosition()) ? 
                  DCCTerminalDialog.this.text_entry_start :
                  DCCTerminalDialog.this.QueryDccThread.getLastWritePosition(); 

            // If this is a user return then get text to send to target via dcc
            if (DCCTerminalDialog.this.text_entry_start <=
                DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition()) {
               // select text user entered 
               DCCTerminalDialog.this.DccCommLogJTextArea
                     .select(DCCTerminalDialog.this.text_entry_start,
                             DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition());
               // Reached only when the caret is at or past the entry start. Example: input began
               // at 10 but target text was appended up to 25, so only text from 25 on is sent.
               String out_string = DCCTerminalDialog.this.DccCommLogJTextArea.getSelectedText();
               // The next entry begins after this line, whether or not the write succeeds.
               DCCTerminalDialog.this.text_entry_start = 
                     DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition();

               // Set a byte array and scale the string to it
               byte[] string_bytes = out_string.getBytes();
               int word_count = string_bytes.length / 4;
               word_count += (string_bytes.length % 4 == 0) ? 0 : 1; 
               byte[] out_bytes = new byte[word_count * 4];
               System.arraycopy(string_bytes, 0, out_bytes, 0, string_bytes.length);

               // Load byte count for WriteMemory
               int[] byte_count_word = new int[1];
               // The count word carries the unpadded length (6 in that example), so the receiver
               // can drop the padding.
               byte_count_word[0] = string_bytes.length;

               // Use the lock to ensure thread safe single-access to macraigor.dll
               DCCTerminalDialog.this.MacraigorApiLock.lock();

               // Write the number of bytes in this dcc message and then write the text to dcc
               if (write_ok = DCCTerminalDialog.this.MacraigorApiJni.WriteMemory(0,
                                DCCTerminalDialog.this.dcc_address_space,
                                false, byte_count_word)) {
                  // The text goes out only after the count word was accepted, in 4-byte units
                  // matching the padding. Both writes use address 0 of the DCC space.
                  write_ok = DCCTerminalDialog.this.MacraigorApiJni.WriteMemory(0, 4,
                               DCCTerminalDialog.this.dcc_address_space,
                               false, out_bytes);
               }

               // Unlock the mutex because the dcc write has completed
               DCCTerminalDialog.this.MacraigorApiLock.unlock();

               if (!write_ok) {
                  // Write out a no target message 
                  DCCTerminalDialog.this.DccCommLogJTextArea.append(
                        "\n-> No DCC Host To Target Connection <-\n");
                  DCCTerminalDialog.this.DccCommLogJTextArea
                        .select(DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition(),
                                DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition());
                  // The entry start moves past the error message so it is not sent with the next
                  // line.
                  DCCTerminalDialog.this.text_entry_start = 
                        DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition();
               } else {
                  // Clear the selection at the current caret position
                  DCCTerminalDialog.this.DccCommLogJTextArea
                        .select(DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition(),
                                DCCTerminalDialog.this.DccCommLogJTextArea.getCaretPosition());
               }
            }
         } 
      }
   }

   /****************************************************************************
    * QueryDccInput_THREAD - Read DCC data input from debug client             *
    * Polls at .5 second intervals                                             *
    ****************************************************************************/
   private class QueryDccInput_THREAD extends Thread {
      
      MacraigorApi APIJni; // Reference to Native IO class
      int dcc_address_space; // DCC access code
      JTextArea DisplayJTextArea; // Text area to display read message in
      /**
       * Written only inside invokeLater runnables, so it is set on the event thread and read there
       * by the Enter handler.
       */
      int end_text_position; // Position in text of chars added by this object
      char[] in_buffer; // Data buffer for messages
      String error_text; // Anticipated error string logged to the display in EDT

      /*************************************************************************
       * QueryDccInput_THREAD()                                                *
       * Constructor for the class that saves the passed parameters            *
       * Params:                                                               *
       *   MacraigorApi APIJni - reference to the Native JNI I/O class         *
       *   int dcc_address_space - Access code for dcc access to client        *
       *   JTextArea DisplayJTextArea - Dialog display for status reporting    *
       ************************************************************************/
      public QueryDccInput_THREAD(MacraigorApi APIJni, int dcc_address_space, JTextArea DisplayJTextArea) {
         this.APIJni = APIJni;
         this.dcc_address_space = dcc_address_space;
         this.DisplayJTextArea = DisplayJTextArea;
         this.end_text_position = 0;
         this.in_buffer = new char[4096];
      }

      /*************************************************************************
       * getLastWritePosition()                                                *
       * Accessor to return the position from which to start writting more     *
       * data to the display and therefore the position from which to accept   *
       * new user entered text to be sent via an outbound DCC message.         *
       * Return:                                                               *
       *   int - Position in the display for the next write start position     *
       ************************************************************************/
      public int getLastWritePosition() { return(this.end_text_position); }
      
      /*************************************************************************
       * run()                                                                 *
       * The Method called when thread is started. Perform the dcc reads and   *
       * display the message on the panel if any and write any error to the    *
       * dcc comm message log for the user to see.                             *
       ************************************************************************/
      public void run() {
         boolean read_return; // Holds status of reading from the client

         
         // Loop reading until a read error occurs or the thread is interrupted
         do {
            // The interrupt is checked before each sleep, and an interrupt during the sleep ends
            // run(). Both exits happen before the lock is taken, so it is never left held.
            try {
               
               // Check for an Interrupt signal
               if (this.isInterrupted())
                  return;
               
               // Sleep for 1/2 second between polling
               Thread.sleep(500);
               
            } catch (InterruptedException ie) {
               return;
            }

            // Use the lock to ensure thread safe single access to macraigor.dll
            DCCTerminalDialog.this.MacraigorApiLock.lock();

            // allocate an int of 4 bytes
            int[] byte_count = new int[1];  
            
            // Read the number of message bytes in DCC 
            if (read_return = APIJni.ReadMemory(0, this.dcc_address_space, byte_count)) {
               // Read the message sent by the dcc client
               int word_count = byte_count[0] / 4;
               // Same padding rule as the write side: a count of 5 reads 2 words, or 8 bytes. A
               // count of 0 gives a zero-length buffer.
               word_count += (byte_count[0] % 4 == 0) ? 0 : 1; 
               byte[] dcc_bytes = new byte[word_count * 4];
               if (read_return = APIJni.ReadMemory(0, 4, this.dcc_address_space, dcc_bytes)) {
                  // Convert to a String that writes only byte_count bytes out
                  final String in_buffer_string = new String(dcc_bytes, 0, byte_count[0]);                  
                  
                  // Write the typed data to the the Display panel
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        QueryDccInput_THREAD.this.DisplayJTextArea.append(in_buffer_string);
                        // Records where the appended target text ends, so the Enter handler starts
                        // the next input after it.
                        QueryDccInput_THREAD.this.end_text_position = QueryDccInput_THREAD.this.DisplayJTextArea.getCaretPosition();
                     }
                  });
               }
            }
            
            // Unlock the mutex because the dcc read thread has completed read
            DCCTerminalDialog.this.MacraigorApiLock.unlock();
            
         } while (read_return ||
               APIJni.ErrorText().length() == 0 || 
               APIJni.ErrorText().equalsIgnoreCase("Command Timeout"));

         // Read error, write error to terminal and stop read polling
         this.error_text = "-> " + APIJni.ErrorText() +
                           " DCC Read Error, Read Polling Stopped <-\n";
         // Posted with invokeLater because this runs off the event thread. The end position moves
         // past the message so it is not sent as input.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               QueryDccInput_THREAD.this.DisplayJTextArea.append(QueryDccInput_THREAD.this.error_text);
               QueryDccInput_THREAD.this.end_text_position = QueryDccInput_THREAD.this.DisplayJTextArea.getCaretPosition();
            }
         });
      }
   }
}
