package BrataFen;

import ImageFileReaderPkg.ImageFileReader;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Command that writes an image file's blocks to target memory, then sets the program counter to
 * the image start address. Its arguments are an optional file name and an optional write size.
 */
class DownloadImageFile extends APIAction {
   /*********************************************************************
    * Class variables for JNI access, data transfer buffers, errors     *
    ********************************************************************/
   // Populated on a failure, returned by ErrorText
   StringBuffer error_text = new StringBuffer(200);
   /**
    * Fields rather than locals so the runnables posted to the event thread can reach the monitor
    * and the running total.
    */
   ProgressMonitor DownloadMonitor;
   long total_bytes;
   /**
    * Static, so the chooser opens on the last file picked by any instance.
    */
   static File last_imagefile = null;

   /*********************************************************************
    * boolean GetParametersAndRun()                                     *
    * Get the filename and write size parameter tokens and use them to  *
    * read the image file and write the data to target memory and set  *
    * the program counter to the start address from the image file and  *
    * write status to the output dialog.                                *
    * Parameters:                                                       *
    *    MacraigorApi APIJni - MacraigorApiJni class                    *
    *    StreamTokenizer ParameterTokens - Command Parameters           *
    *    JTextArea RespjTextArea - User Notification Dialog             *
    * Return:                                                           *
    *    boolean - true function completed, false error abort           *
    * Throws:                                                           *
    *    NumberFormatException                                          *
    *    IOException                                                    *
    ********************************************************************/
   @Override
   boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,
         JTextArea RespjTextArea) throws NumberFormatException, IOException {

      // Address and Word vars are arrays to pass as pointer
      long[] start_address = new long[1];// First address in range
      StringBuffer filename = new StringBuffer(400);// to hold the image filename
      int write_size; // write transfer size (byte,word,dwrd)
      int address_space; // Address space for write-back operation
      boolean return_value = false; // function return value
      
      error_text.insert(0, "");

      // Get the image file to load
      if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) {
         
         // With no file name token the user picks one. Cancelling leaves the name empty, which is
         // reported below.
         JFileChooser ImageFileChooser = new JFileChooser();
         ImageFileChooser.setDialogTitle("Select Load Image File");
         if (last_imagefile != null) ImageFileChooser.setSelectedFile(last_imagefile);
         if (ImageFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
             if (ImageFileChooser.getSelectedFile().getName() != null) {
                filename.insert(0, ImageFileChooser.getSelectedFile().getAbsolutePath());
                last_imagefile = ImageFileChooser.getSelectedFile();
             }
         }
      } else
         filename.insert(0, ParameterTokens.sval);
      
      // Get the write size, defaulting to 1 for PIC32 and 0 otherwise
      write_size = -1;
      // The default write size is 1 when the active device name is PIC32, otherwise 0.
      if (ParameterTokens.nextToken() == StreamTokenizer.TT_EOF) {
         // If this is a PIC32 then default to 1
         // otherwise default to 0 which is a machine default size
         if (APIJni.GetDeviceName(APIJni.GetActiveDevice()).equalsIgnoreCase("PIC32"))
            write_size = 1;
         else
            write_size = 0;
      } else
         write_size = Integer.parseInt(ParameterTokens.sval);

      // Verify all parameters are valid before performing the operation
      if (filename.toString().length() == 0)
         error_text.insert(0, "No Load Image Filename selected");
      else if (write_size != 0 && write_size != 1 && write_size != 2 && 
               write_size != 4 && write_size != 8)
         error_text.insert(0, "Invalid Write Size : " + ParameterTokens.sval);
      else {
         // Only write sizes 0, 1, 2, 4 and 8 reach this point.
         ImageFileReader LoadImage = new ImageFileReader(filename.toString(), 1);

         // Check that the file opened
         if (!LoadImage.ImageFileIsOpen()) 
            error_text.insert(0,LoadImage.ErrorTextString());
         else {
            // The file is read in blocks of up to 4096 bytes.
            byte[] block_buffer = new byte[4096];
            byte[] small_buffer;
            int[] byte_count = new int[1];
            long[] buffer_address = new long[1];
            // -1 means no block has been written yet.
            long first_address = -1;
            long last_address = -1;
            long last_count = -1;
            boolean write_ok = true;
            boolean read_ok = true;

            // Get the address space to write to. 
            address_space = AddressSpace.Index(APIJni.GetActiveDevice());
            
            // Clear the total count of bytes in the total file image
            total_bytes = 0;
            
            // Create the progress monitor 
            DownloadMonitor = new ProgressMonitor(null, "Download in Progress", 
                                                  filename.toString(), 0,
                                                  (int) LoadImage.GetFileSize() / 2 );
            
            // Get first block and step through the file until the end is reached
            if (LoadImage.GetBuffer(buffer_address, byte_count, block_buffer)) {
               first_address = buffer_address[0];
               do {
                  // The write call takes no length, so a short final block is copied into an
                  // exact-length array. Full blocks go out from block_buffer directly.
                  if (byte_count[0] == block_buffer.length)
                     write_ok = APIJni.WriteMemory(buffer_address[0], 
                          write_size,
                          address_space,
                          false, block_buffer);
                  else {
                     small_buffer = new byte[byte_count[0]];
                     System.arraycopy(block_buffer, 0, small_buffer, 0, byte_count[0]);
                     write_ok = APIJni.WriteMemory(buffer_address[0], 
                          write_size,
                          address_space,
                         false, small_buffer);
                  }
                  
                  // Save the last address and byte count
                  last_address = buffer_address[0];
                  // Saved after every write attempt, so after a failure they describe the failing
                  // block.
                  last_count = byte_count[0];
                  
                  // Update the total count of bytes downloaded
                  total_bytes += byte_count[0];
                  
                  // Update the progress monitor on the EDT
                  SwingUtilities.invokeLater(new Runnable() {
                       // Reads total_bytes when the event thread runs it, which may be a later
                       // total than when it was posted.
                       public void run() {
                          DownloadMonitor.setProgress((int)total_bytes);
                       }
                    });
                  
                  // read the next buffer
                  read_ok = LoadImage.GetBuffer(buffer_address, byte_count, block_buffer);
                  
               } while (!DownloadMonitor.isCanceled() && read_ok && write_ok);
               
               // Save start address for final call
               start_address[0] = LoadImage.GetStartAddress();
            }
            // Error precedence: cancel, then image read error, then API error; only when all are
            // clear is the program counter written.
            if (DownloadMonitor.isCanceled())
               error_text.insert(0, "User Aborted Download");
            else {
               if (LoadImage.ErrorTextString().length() > 0)
                  error_text.insert(0, "Load Image File Read Error :" + 
                        LoadImage.ErrorTextString());
               else if (APIJni.ErrorText().length() > 0) {
                  // Reports the range of the last block attempted.
                  error_text.insert(0, "Memory Write Error : 0x" + UnsignedNumber.LongToHexString(last_address) +
                                       " - " + UnsignedNumber.LongToHexString(last_address + last_count));
               } else if (APIJni.WriteRegister(APIJni.GetProgramCounterName(), start_address)) {
                  // Reached only after the program counter was set. If that write fails, false is
                  // returned with no text added here. The range end is inclusive: a last block of
                  // 0x100 bytes at 0x2000 shows 0x20FF.
                  RespjTextArea.append("Downloaded: " + filename + "\n" + 
                                       Integer.toString((int)total_bytes) + " Bytes " +
                                       "[0x" + UnsignedNumber.LongToHexString(first_address) +
                                       " - 0x" + UnsignedNumber.LongToHexString((last_address + last_count) - 1) + "]  " +
                                       APIJni.GetProgramCounterName() + " = 0x" +
                                       UnsignedNumber.LongToHexString(start_address[0]) + "\n");
                  return_value = true;
               }
            }
            
            // Close the progress monitor on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                 // Posted after every progress update, and invokeLater runs in order, so the close
                 // comes after them.
                 public void run() {
                    DownloadMonitor.close();
                 }
              });
         }
      }
      return return_value;
   }

   @Override
   String ErrorText()
   {
      return error_text.toString();
   }

}
