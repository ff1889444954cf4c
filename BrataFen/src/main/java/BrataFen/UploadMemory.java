/*
 * Uploads a range of target memory to a file, either as raw binary or as text hex rows, while a
 * progress monitor runs and the keyboard lights may blink. GetParametersAndRun parses the command
 * tokens, takes or prompts for the file name and opens the matching writer. It stores everything
 * in fields and starts a background worker, then returns before any memory is read. The worker
 * reads in chunks, writes them and publishes percentages. process updates the monitor and lights
 * on the event thread, and done reports the collected errors and restores the lights.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

class UploadMemory extends APIAction {
    /**
     * Collects error messages from both command parsing and the worker. It is cleared at the start
     * of each run and read through ErrorText().
     */
    private StringBuffer        error_text = new StringBuffer(200);
    
    /**
     * The next address to read. The worker advances it by each chunk, so it ends just past the
     * uploaded range.
     */
    private long                start_address;
    private int                 address_space;
    private int                 read_size;
    private long                byte_count;
    private String              file_type;
    private MacraigorApi        MacraigorApiJni;
    /**
     * Only one of the two writers is opened per run, chosen by file_type: the buffered text writer
     * for hex, the byte stream for bin.
     */
    private BufferedWriter      UploadFileWriter;
    private FileOutputStream    UploadBinaryFileWriter;
    private ProgressMonitor     UploadProgressMonitor;
    
    private JTextArea MainScreenTextArea;
    
    // Used to Blink the keys if possable
    private  Toolkit    tk = Toolkit.getDefaultToolkit ();
    private  boolean    origional_num_keylight_state;
    private  boolean    origional_caps_keylight_state;
    private  boolean    origional_scroll_keylight_state;
    /**
     * Counts blink steps from 0, or is -1 when the toolkit cannot read or set locking keys. At -1
     * every key-light call is skipped.
     */
    private  int        blink_state;
   
        /**
         * This inner class reads the target memory into the upload file
         * and updates the progress monitor.
         */     
        private class UploadWorkerTask extends SwingWorker<Void,Integer> {
            /**
             * Runs off the event thread. Reading stops after the last byte, a failed read, worker
             * cancellation or a cancel on the monitor; then the open writer is closed.
             */
            @Override
            protected Void doInBackground() {
                boolean return_value = true;
                long bytes_read = 0;
                
                // Good time to kill all toggle keys
                if(blink_state != -1){
                   tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK,false);
                   tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK,false);
                   tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK,false);
                }

                try{
                   while((byte_count > bytes_read) && return_value && !isCancelled() &&
                         !UploadProgressMonitor.isCanceled()){
                     long bytes_to_read = byte_count - bytes_read;
                     // Reads at most 0x2000 bytes at a time. For example, 20000 bytes are read in
                     // chunks of 8192, 8192 and 3616, which publish 40, 81 and 100 percent.
                     bytes_to_read = ((bytes_to_read > 0x2000) ? 0x2000 : bytes_to_read);
                     byte   [] memory_bytes = new byte[(int)bytes_to_read];
                     if((return_value = MacraigorApiJni.ReadMemory(start_address,read_size,
                                                                   address_space,memory_bytes)) == true){
                       if(file_type.equalsIgnoreCase("bin")){
                         for(int i = 0;i < bytes_to_read; i++){
                            UploadBinaryFileWriter.write(memory_bytes[i]);
                				 }
                			 }else{
                         UnsignedNumber.ZeroFill(true);
                         for(int i = 0;i < bytes_to_read; i+=16){
                            // Each text line holds up to 16 bytes, so a 20-byte chunk gives a row
                            // of 16 and then a row of 4.
                            UploadFileWriter.write(UnsignedNumber.ByteArrayToHexRow(memory_bytes,i,((bytes_to_read - i) > 16 ? 16 : (int)(bytes_to_read - i)),
                                                                                    " "));
                            UploadFileWriter.write("\n");
                         }
				                 UnsignedNumber.ZeroFill(false);
			                 }
                                    }
                                    else{
                                         // A failed read records the API error text, and the loop
                                         // ends at its next check. The address and progress still
                                         // advance for that chunk.
                                         error_text.append("Memory Read Error : " + MacraigorApiJni.ErrorText()+"\n");
                                    }
 
                                    start_address+=bytes_to_read;
                                    bytes_read+=bytes_to_read;

                                    // Notify the setProgress Thread
                                    publish((int)((bytes_read * 100)/ byte_count));
			        }
			        // Flush and close the file
                                if(file_type.equalsIgnoreCase("hex")){
				    UploadFileWriter.flush();
				    UploadFileWriter.close();
                                }else{
                                   UploadBinaryFileWriter.close();
                                }
			} catch(IOException ioexcept){
 		            // Zero fill is reset here because an exception can skip the reset after the
 		            // hex loop.
 		            UnsignedNumber.ZeroFill(false);
 		            error_text.append("Upload File Error : " + ioexcept.getMessage()+"\n");
                            return_value = false;
                        }
                return null;
            }

            /**
             * Runs on the event thread with the percentages published since the last call.
             */
            @Override
            protected void process(List<Integer> percent_complete_list){
                if(!UploadProgressMonitor.isCanceled()){           
		    // Progress values can arrive batched. Only the last value in each batch is shown.
		    Integer percent_complete = percent_complete_list.get(percent_complete_list.size() - 1);
                    UploadProgressMonitor.setProgress(percent_complete);
                    if(blink_state != -1){
		      // Each update lights one key in turn: step 0 is num lock, 1 is caps lock, 2 is
		      // scroll lock, and step 3 goes back to num lock.
		      tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK,(blink_state % 3) == 0);
		      tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK,(blink_state % 3) == 1);
		      tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK,(blink_state++ % 3) == 2);
                    }
	        }else{
                    error_text.append("Upload Cancelled by User\n");
                }
            }

            /**
             * Runs on the event thread after the worker ends, so errors gathered during the upload
             * appear in the main text area only at this point.
             */
            @Override
            protected void done(){
               if(ErrorText().length()>0) MainScreenTextArea.append(ErrorText());
               UploadProgressMonitor.close();
               // restore keylight states
	       if(blink_state != -1){
                   tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK,origional_num_keylight_state);
                   tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK,origional_caps_keylight_state);
                   tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK,origional_scroll_keylight_state);
               }
            }
        } 

    
    /**
     * Returns true once the worker has started; the upload's outcome is reported later through the
     * text area, not through this value. The tokens are file type, read size, start address, unit
     * count, then an optional file name.
     */
    boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {
        // Try and deal with the exceptions as best as possable from within the 
        // main thread.
        boolean return_value = true;
        
        // So we set the textarea to where the user wants to see the feedback
        MainScreenTextArea =  RespjTextArea;

        error_text.setLength(0);
        
        address_space = AddressSpace.Index(APIJni.GetActiveDevice());
        StringBuffer filename = new StringBuffer(400);
        
        MacraigorApiJni = APIJni;

        // set up the keylight states
        try{
           origional_num_keylight_state     = tk.getLockingKeyState(KeyEvent.VK_NUM_LOCK);
           origional_caps_keylight_state    = tk.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
           origional_scroll_keylight_state  = tk.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
           // Setting scroll lock to its own state changes nothing, but it throws when the toolkit
           // cannot set locking keys, so that case also disables blinking.
           tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
           blink_state = 0; 
        }catch(UnsupportedOperationException e){
           blink_state = -1;
        }

        // type
        ParameterTokens.nextToken();
        file_type = ParameterTokens.sval;
        // An unknown type fails before any file or dialog is opened.
        if(!file_type.equalsIgnoreCase("hex") && !file_type.equalsIgnoreCase("bin")){
            error_text.append("INVALID FileType : " + file_type);
            return false;
        }
        
        // Read Size
        ParameterTokens.nextToken();
        read_size = UnsignedNumber.StringToInt(ParameterTokens.sval);

        // Start Address
        ParameterTokens.nextToken();
        start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);

        // Byte Count
        ParameterTokens.nextToken();
        long count = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
        // The count is in units of read_size, so a read size of 4 and a count of 0x100 give 1024
        // bytes.
        byte_count =read_size * count;
        
        JFileChooser ImageFileChooser;
        // filename
        if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF){
            filename.insert(0,ParameterTokens.sval);
        }else{
	    // Display a graphical file chooser.
            ImageFileChooser = new JFileChooser();
            ImageFileChooser.setDialogTitle("Select Upload File");

            // Cancelling the chooser returns false and leaves the message in the error text.
            if((ImageFileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) ||
               ImageFileChooser.getSelectedFile().getName() == null){
               error_text.append("Command aborted");
               return false;
            }	            
            filename.insert(0,ImageFileChooser.getSelectedFile().getAbsolutePath());
        }            

        if(file_type.equalsIgnoreCase("hex"))
           UploadFileWriter = new BufferedWriter(new FileWriter(filename.toString()));
        else
           UploadBinaryFileWriter = new FileOutputStream(filename.toString());

        // So long as no error from above, we can start the progress monitor
        // and the upload worker
        UploadProgressMonitor = new ProgressMonitor(RespjTextArea.getRootPane(),"Upload in Progress","",0,100);
        // Initialize progress property.
        UploadProgressMonitor.setProgress(0);

        (new UploadWorkerTask()).execute();

        return return_value;
    }

    /**
     * The error (if any from processing)
     * @return the collected error text
     */
    String ErrorText(){
        return error_text.toString();
    } 
}
