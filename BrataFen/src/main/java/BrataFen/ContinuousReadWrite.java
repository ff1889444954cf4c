/*
 * Runs an endless background memory read or write loop that the progress monitor's Cancel button
 * stops. GetParametersAndRun parses "1 size addr" (read) or "2 size addr value" (write) and stores
 * size, address and value in fields shared with the worker, then starts a SwingWorker. The worker
 * repeats a single ReadMemory or WriteMemory call until a call fails or a cancel occurs,
 * publishing a progress number every ten accesses. process updates the monitor and cycles the Num,
 * Caps and Scroll Lock lights, and done reports the outcome and restores the saved lights.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

class ContinuousReadWrite extends APIAction {
	/**
	 * Collects parse and access errors for one run: it is cleared at the start of each
	 * GetParametersAndRun and read back through ErrorText, including from done.
	 */
	private StringBuffer error_text = new StringBuffer(200);
	private MacraigorApi MacraigorApiJni;
	private ProgressMonitor ReadWriteProgressMonitor;
	private JTextArea MainScreenTextArea;
	private int size;
	private long start_address;
	/**
	 * In write mode this holds the value to store; in read mode the background thread overwrites
	 * it and process reads it on the event thread for the monitor note.
	 */
	private long value;
	private Toolkit tk = Toolkit.getDefaultToolkit();
	/**
	 * These are lock-light states captured before a run, which done writes back when the lights
	 * can be controlled.
	 */
	private boolean origional_num_keylight_state;
	private boolean origional_caps_keylight_state;
	private boolean origional_scroll_keylight_state;
	// -1 when the keyboard lights cannot be controlled
	private int blink_state;
	
	
	
	/**
	 * This worker repeatedly reads size bytes at start_address and shows the latest value in the
	 * progress monitor.
	 */
	private class ContinuousReadWorkerTask extends SwingWorker<Void, Integer> {

		@Override
		protected Void doInBackground() {
			int address_space = AddressSpace.Index(MacraigorApiJni.GetActiveDevice());
			boolean return_value = true;
			int read_count = 0;
			byte[] read_from_memory = new byte[size];
			// All three lights start off, so the blink cycle begins from a known state.
			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, false);
			}
			// The loop ends on the first failed read, so each run records at most one read error.
			while (return_value && !isCancelled() && !ReadWriteProgressMonitor.isCanceled()) {
				
				if ((return_value = MacraigorApiJni.ReadMemory(start_address, size, address_space, read_from_memory)))
				{
					++read_count;
					// Every tenth read publishes read_count/10. At 980 reads the count wraps to 0,
					// so published values run 1 to 98 and restart, which keeps the monitor below
					// its maximum of 100 and stops it from closing itself.
					if (read_count % 10 == 0)
					{
						// The bytes are decoded with the current endianness only when a progress
						// value is published.
						value = UnsignedNumber.ByteArrayToLong(MacraigorApiJni.CurrentEndian(), read_from_memory);
						publish(read_count/10);
						read_count %= 980;
					}
				}
				else
					error_text.append("Memory Read Error : " + MacraigorApiJni.ErrorText() + '\n');
					
			}
			return null;
		}
		
		@Override
		protected void process(List<Integer> percent_complete_list) {
			Integer percent_complete;
			if (!ReadWriteProgressMonitor.isCanceled())
			{
				percent_complete = percent_complete_list.get(0);
				ReadWriteProgressMonitor.setProgress(percent_complete.intValue());
				ReadWriteProgressMonitor.setNote("Read 0x" + UnsignedNumber.LongToHexString(value) + " from 0x" + UnsignedNumber.LongToHexString(start_address));
				if (blink_state != -1) {
					// blink_state advances once per call with a period of 15. Num lights at 0,
					// Caps at 5 and Scroll at 10, each for one step; for example, 20 % 15 = 5
					// lights only Caps.
					tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, blink_state%15 == 0);
					tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, blink_state%15 == 5);
					tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, blink_state%15 == 10);
					blink_state += 1;
				}
			}
		}
		
		@Override
		protected void done() {
			// Any recorded error replaces the normal termination message.
			if (ErrorText().length() > 0)
				MainScreenTextArea.append(ErrorText());
			else
				MainScreenTextArea.append("Continuous Memory Read Terminated\n");
			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, origional_num_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, origional_caps_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
			}
			ReadWriteProgressMonitor.close();
		}
		
	}
	
	/**
	 * This worker repeatedly writes the same size-byte value to start_address until a write fails
	 * or a cancel occurs.
	 */
	private class ContinuousWriteWorkerTask extends SwingWorker<Void, Integer> {

		@Override
		protected Void doInBackground() {
			int address_space = AddressSpace.Index(MacraigorApiJni.GetActiveDevice());
			boolean return_value = true;
			int write_count = 0;
			byte[] write_to_memory = new byte[size];
			// The value is encoded once, before the loop, with the current endianness, so every
			// write stores identical bytes.
			UnsignedNumber.LongToByteArray(MacraigorApiJni.CurrentEndian(), value, write_to_memory);
			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, false);
			}
			while (return_value && !isCancelled() && !ReadWriteProgressMonitor.isCanceled()) {
				
				if ((return_value = MacraigorApiJni.WriteMemory(start_address, size, address_space, false, write_to_memory)))
				{
					++write_count;
					if (write_count % 10 == 0)
					{
						publish(write_count/10);
						// The wrap at 980 matches the read worker and keeps published progress
						// between 1 and 98.
						write_count %= 980;
					}
				}
				else
					error_text.append("Memory Write Error : " + MacraigorApiJni.ErrorText() + '\n');
				
			}
			return null;
		}
		
		@Override
		protected void process(List<Integer> percent_complete_list) {
			Integer percent_complete;
			if (!ReadWriteProgressMonitor.isCanceled())
			{
				percent_complete = percent_complete_list.get(0);
				ReadWriteProgressMonitor.setProgress(percent_complete.intValue());
				if (blink_state != -1) {
					tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, blink_state%15 == 0);
					tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, blink_state%15 == 5);
					tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, blink_state%15 == 10);
					blink_state += 1;
				}
			}
		}
		
		@Override
		protected void done() {
			if (ErrorText().length() > 0)
				MainScreenTextArea.append(ErrorText());
			else
				MainScreenTextArea.append("Continuous Memory Write Terminated\n");
			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, origional_num_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, origional_caps_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
			}
			ReadWriteProgressMonitor.close();
		}
		
	}
	
	
	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea)
			throws NumberFormatException, IOException {
		boolean return_value = false;
		MainScreenTextArea = RespjTextArea;
		error_text.setLength(0);
		MacraigorApiJni = APIJni;
		// This probes lock-light support. If reading a state, or writing Scroll Lock back
		// unchanged, throws UnsupportedOperationException, blink_state becomes -1 and every blink
		// and restore step is skipped.
		try {
			origional_num_keylight_state = tk.getLockingKeyState(KeyEvent.VK_NUM_LOCK);
			origional_caps_keylight_state = tk.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			origional_scroll_keylight_state = tk.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
			tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
			blink_state = 0;
		} catch(UnsupportedOperationException keylight_exception) {
			blink_state = -1;
		}
		ParameterTokens.nextToken();
		String type = ParameterTokens.sval;
		if (type.equalsIgnoreCase("1"))
		{
			ParameterTokens.nextToken();
			size = UnsignedNumber.StringToInt(ParameterTokens.sval);
			// Only sizes 1, 2, 4 and 8 are accepted; any other size returns false with a message
			// in ErrorText before a worker starts.
			if (!(size == 1 || size == 2 || size == 4 || size == 8))
			{
				error_text.append("Invalid Size Parameter : " + Integer.toString(size));
				return false;
			}
			ParameterTokens.nextToken();
			start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			// The monitor is parented to the response area's root pane and ranges from 0 to 100.
			ReadWriteProgressMonitor = new ProgressMonitor(RespjTextArea.getRootPane(), "Continuous Memory Read in Progress", "Reading 0x " + UnsignedNumber.LongToHexString(start_address) , 0, 100);
			ReadWriteProgressMonitor.setProgress(0);
			new ContinuousReadWorkerTask().execute();
			return_value = true;
		}
		else if (ParameterTokens.sval.equalsIgnoreCase("2"))
		{
			ParameterTokens.nextToken();
			size = UnsignedNumber.StringToInt(ParameterTokens.sval);
			if (!(size == 1 || size == 2 || size == 4 || size == 8))
			{
				error_text.append("Invalid Size Parameter : " + Integer.toString(size));
				return false;
			}
			ParameterTokens.nextToken();
			start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
			// Without a value token the write command returns false and adds no error text.
			if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF)
			{
				value = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
				ReadWriteProgressMonitor = new ProgressMonitor(RespjTextArea.getRootPane(), "Continuous Memory Write in Progress", "Writing 0x" + UnsignedNumber.LongToHexString(value) + " -> 0x" + UnsignedNumber.LongToHexString(start_address), 0, 100);
				ReadWriteProgressMonitor.setProgress(0);
				new ContinuousWriteWorkerTask().execute();
				return_value = true;
			}
		}
		else
		{
			// A type other than 1 or 2 returns false with this message.
			error_text.append("Invalid Parameter : " + ParameterTokens.sval + " -> (1 = READ, 2 = WRITE)");
		}
		
		return return_value;
	}

	/**
	 * Exposes the errors gathered for the current run.
	 */
	@Override
	String ErrorText() {
		return error_text.toString();
	}

}
