/*
 * Runs a RAM test on the target through the debug API as a background Swing task:
 * GetParametersAndRun parses start address, byte count, element size and an optional continuous
 * flag, opens a progress monitor, starts the worker and returns before the test ends. Each pass
 * first checks address lines by writing a distinct value at each power-of-two offset, then writes
 * alternating 0x55/0xAA element patterns with verify across the range. The worker publishes block
 * addresses, which process turns into progress and keyboard-light blinking, and done prints
 * error_text and the pass counts and restores the lights. The fields set by GetParametersAndRun
 * are read both from the worker thread and from the event dispatch thread.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

class RamTest extends APIAction {
	
	// Instance Variables
	private ProgressMonitor RamTestProgressMonitor;
	/**
	 * Set by GetParametersAndRun, which must happen before the worker is executed.
	 */
	private MacraigorApi MacraigorApiJni;
	private JTextArea MainScreenTextArea;
	
	/**
	 * The range under test is byte_count bytes from start_address; byte_count is also the progress
	 * divisor and the upper bound for address-line offsets.
	 */
	private long start_address, byte_count;
	
	/**
	 * Collects failure messages; in continuous mode each new failure clears it first, so only the
	 * latest failure is reported, and done treats any content as a failed run.
	 */
	private StringBuffer error_text = new StringBuffer(200);
	private boolean continuous;
	/**
	 * size is the element width in bytes for every memory access and the pattern stride;
	 * test_count and failure_count count passes and failed passes.
	 */
	private int size, test_count, failure_count;

	private Toolkit tk = Toolkit.getDefaultToolkit();
	/**
	 * Lock-key light states captured before the test and put back in done.
	 */
	private boolean origional_num_keylight_state, origional_caps_keylight_state, origional_scroll_keylight_state;
	/**
	 * Position in the three-light blink cycle, advanced once per progress update; -1 when the
	 * toolkit cannot set lock-key states, which turns off all light handling.
	 */
	private int blink_state;

	// Progress Monitor and Worker Function Implemented in the fowlling way, extended SwingWorker class
	// and reported progress to the Event Dispatch Thread via the <Long> template.
	private class RamTestWorkerTask extends SwingWorker<Void,Long> {
		
		@Override
		protected Void doInBackground() {
			boolean return_value = true;
			int address_space = AddressSpace.Index(MacraigorApiJni.GetActiveDevice());
			// Two 4096-byte blocks of alternating size-byte elements: with size 2, pattern 0 is 55
			// 55 AA AA 55 55 ... and pattern 1 is its inverse, so the second write flips every bit
			// of the first.
			byte[][] test_pattern = new byte [2][4096];
			byte[] single_55 = new byte[size], single_aa = new byte[size];
			byte fives_test_value = (byte) 0x55, aa_test_value = (byte) 0xaa;
			// expecting records which pattern the current write used, so a verify mismatch is
			// compared against that pattern.
			int PATTERN_55AA = 0, PATTERN_AA55 = 1, expecting = PATTERN_55AA;
			
			test_count = 0; failure_count = 0;
			
			long address = 0;
			
			// All three lights start off so the blink cycle in process shows one at a time.
			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, false);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, false);
			}
			
			Arrays.fill(single_55, fives_test_value);	//inefficient refill imminant, memory for less code
			Arrays.fill(single_aa, aa_test_value);
			Arrays.fill(test_pattern[PATTERN_55AA], fives_test_value);
			FillEveryOther(test_pattern[PATTERN_55AA], single_aa, size, test_pattern[PATTERN_55AA].length);
			Arrays.fill(test_pattern[PATTERN_AA55], aa_test_value);
			FillEveryOther(test_pattern[PATTERN_AA55], single_55, size, test_pattern[PATTERN_AA55].length);
			
			int buffer_size = test_pattern[PATTERN_55AA].length;
			
			do {
				// A full block is read back unless this pass's tail sets a shorter size.
				buffer_size = test_pattern[PATTERN_55AA].length;
				// The address lines are checked at the start of every pass, before the patterns
				// overwrite the range.
				return_value = AddressLinesTest(start_address, address_space);

				if (return_value) {
					// Only whole 4096-byte blocks ending at or before start_address + byte_count
					// are written here; the remainder goes to the partial block below.
					for(address = start_address; ((address + test_pattern[PATTERN_55AA].length) <= (start_address + byte_count)) && (return_value); address += test_pattern[PATTERN_55AA].length) {
						expecting = PATTERN_55AA;
						// The true argument requests a verified write, so a mismatch comes back as
						// false with the error text Verify Mismatch checked further down.
						if (return_value = MacraigorApiJni.WriteMemory(address, size, address_space, true, test_pattern[PATTERN_55AA])) {
							expecting = PATTERN_AA55;
							return_value = MacraigorApiJni.WriteMemory(address, size, address_space, true, test_pattern[PATTERN_AA55]);
						}
						publish(address);
					}
					
					// The loop's increment still runs after a failed write, so one block is
					// stepped back to point at the block that failed.
					if (!return_value) address -= test_pattern[PATTERN_55AA].length;
				}
				
				// evaluating last partial buffer size
				if (((address) < (start_address + byte_count)) && (return_value)) {	
					buffer_size = (int) (start_address + byte_count - address);
					byte[][] small_pattern = new byte[2][buffer_size];

					Arrays.fill(small_pattern[PATTERN_55AA], fives_test_value);
					FillEveryOther(small_pattern[PATTERN_55AA], single_aa, size , small_pattern[PATTERN_55AA].length);
					Arrays.fill(small_pattern[PATTERN_AA55], aa_test_value);
					FillEveryOther(small_pattern[PATTERN_AA55], single_55, size, small_pattern[PATTERN_AA55].length);
					expecting = PATTERN_55AA;
					if (return_value = MacraigorApiJni.WriteMemory(address, size, address_space, true, small_pattern[PATTERN_55AA])) {
						expecting = PATTERN_AA55;
						return_value = MacraigorApiJni.WriteMemory(address, size, address_space, true, small_pattern[PATTERN_AA55]);
					}
					publish(address);
				}
			
				// Only a verify mismatch is diagnosed by reading the block back; buffer_size is
				// either a full block or the tail length.
				if (!return_value && MacraigorApiJni.ErrorText().equalsIgnoreCase("Verify Mismatch")) {
					byte[] fail_buffer = new byte[buffer_size];
							
					if (continuous) error_text.setLength(0);
					MacraigorApiJni.ReadMemory(address, size, address_space, fail_buffer);
					
					int i = 0;
					// Finds the first byte that differs from the expected pattern; the tail
					// patterns start in the same phase as the full blocks, so comparing against
					// test_pattern holds for them too.
					while ((i < fail_buffer.length) && (fail_buffer[i] == test_pattern[expecting][i])) {
						i++;
					}
					
					// If every byte read back matches, the range address to address + i is
					// reported instead of a single element.
					if (i < fail_buffer.length) {
						// Rounds the mismatch down to its element: with size 4, a first bad byte
						// at offset 9 reports the element at offset 8.
						int start = (i/size)*size;
						error_text.append("RAM Test Failed at 0x").append(UnsignedNumber.LongToHexString(address+start)).append(" Wrote: 0x").append(UnsignedNumber.ByteArrayToHexRow(test_pattern[expecting],start,size,"")).append(" Read 0x").append(UnsignedNumber.ByteArrayToHexRow(fail_buffer,start,size,"")).append("\n");
					} else error_text.append("Write Verify Fail 0x").append(UnsignedNumber.LongToHexString(address)).append(" - 0x").append(UnsignedNumber.LongToHexString(address + i)).append("\n"); 
				}
				
				test_count++;
				if (!return_value) failure_count++;
				
			} while (!RamTestProgressMonitor.isCanceled() && continuous);
			
			if (return_value) AddressLinesTest(start_address, address_space);		// repeat the address line test after the pattern pass
								
			return null;
		}

		@Override
		protected void process(List<Long> current_address_list) {
			if (!RamTestProgressMonitor.isCanceled()) {
				// Published addresses may arrive in batches; only the last of each batch is
				// shown.
				Long current_address = current_address_list.get(current_address_list.size() - 1);
				// Progress is the published block start relative to the range: start 0x1000,
				// byte_count 0x10000 and address 0x9000 give 0x8000 * 100 / 0x10000 = 50.
				int percent_done = (int) (((current_address - start_address) * 100)/byte_count);
				percent_done = (percent_done == 100 && continuous)? 99 : percent_done;	//never show 100% if continuous repeating
				RamTestProgressMonitor.setProgress(percent_done);
				RamTestProgressMonitor.setNote("Pass: " + test_count + " Testing Address: 0x" + UnsignedNumber.LongToHexString(current_address));
				
				if (blink_state != -1) {
					// Lights one lock key per update in turn, Num, then Caps, then Scroll.
					tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, (blink_state % 3 == 0));
					tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, (blink_state % 3 == 1));
					tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, (blink_state % 3 == 2));
					blink_state++;
				}
			}
		}

		@Override
		protected void done () {
			// An exception thrown by the worker is a failure too.
			try { get(); } catch (Exception e) { error_text.append("RAM Test Error: ").append(e.getCause()).append("\n"); }
			// Any error text is printed, whether from a failure or from the worker's exception;
			// the cancel notice appears only when there is none.
			if (ErrorText().length() > 0 ) MainScreenTextArea.append(ErrorText());
			else {
				if (RamTestProgressMonitor.isCanceled()) MainScreenTextArea.append("RAM Test Cancelled by User\n");
			}

			if (blink_state != -1) {
				tk.setLockingKeyState(KeyEvent.VK_NUM_LOCK, origional_num_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, origional_caps_keylight_state);
				tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
			}
			
			RamTestProgressMonitor.close();
			// Continuous runs summarize the counts; a single run is judged failed whenever
			// error_text is non-empty.
			if(continuous) {
				if(failure_count > 0) {
					MainScreenTextArea.append("RAM TEST FAILED " + Integer.toString(failure_count) + " TIMES OUT OF " + Integer.toString(test_count) + " ATTEMPTS\n");
				} else MainScreenTextArea.append("ALL RAM TESTS PASSED, TEST REPEATED : " + Integer.toString(test_count) + " TIMES\n");
			} else MainScreenTextArea.append((ErrorText().length() > 0)? "RAM TEST FAILED\n" : "RAM TEST PASSED\n");
		}
	
		/**
		 * Writes zero at address and a distinct small value at address + 2, + 4, + 8 ... below
		 * byte_count, then reads all of them back; a stuck or shorted address line makes a later
		 * write land on an earlier location, so the read-back differs. Returns false on the first
		 * write, read or compare failure, with a message in error_text.
		 */
		private boolean AddressLinesTest(long address, int space) {
	
			boolean return_value = true;

			byte[] write_value = new byte[size];
			Arrays.fill(write_value, (byte) 0);

			// The base location is used only when address is even and size is under 8.
			if (((address & 1) == 0) && (size < 8)) {
				if (!MacraigorApiJni.WriteMemory(address, size, space, false, write_value)) {
					if (continuous) error_text.setLength(0);
					error_text.append("Address Line Test Write Error at 0x").append(UnsignedNumber.LongToHexString(address)).append("\n");
					return_value = false;
				}
			}

			long i;
			// shift advances even for skipped offsets, so each offset always gets the same value:
			// offset 2 gets 1, offset 4 gets 2, offset 8 gets 3; only the last byte of the element
			// carries it.
			byte shift = 1;
			for(i = 2; (i < byte_count) && (return_value); i <<= 1) {
				// An offset is used only when that bit is clear in the base, so adding i sets just
				// that one address bit, and only when i is at least one element wide, so elements
				// don't overlap.
				if (((address & i) == 0) && (size <= i)) {
					write_value[size-1] = shift;
					// Writes are unverified here; checking is left to the read-back pass so that
					// aliasing by later writes shows up.
					if (!MacraigorApiJni.WriteMemory(address + i, size, space, false, write_value)) {
						if (continuous) error_text.setLength(0);
						error_text.append("Address Line Test Write Error at 0x").append(UnsignedNumber.LongToHexString(address + i)).append("\n");
						return_value = false;
					}
				}
				shift++;
			}

			if (return_value) {
				byte[] read_value = new byte[size];
				// Zeroed again to serve as the expected value for the base location.
				Arrays.fill(write_value, (byte) 0);

				if (((address & 1) == 0) && (size < 8)) {
					if (!MacraigorApiJni.ReadMemory(address, size, space, read_value)) {
						if (continuous) error_text.setLength(0);
						error_text.append("Address Line Test Read Error at 0x").append(UnsignedNumber.LongToHexString(address)).append("\n");
						return_value = false;
					} else {
						if (!Arrays.equals(read_value, write_value)) {
							if (continuous) error_text.setLength(0);
							error_text.append("Address Line Test Failed At 0x").append(UnsignedNumber.LongToHexString(address)).append("\n");
							// Zero fill is switched on only around this formatting and then off
							// again.
							UnsignedNumber.ZeroFill(true);
							error_text.append(" Expected: 0x").append(UnsignedNumber.ByteArrayToHexRow(write_value,0,size,"")).append(" Read : 0x").append(UnsignedNumber.ByteArrayToHexRow(read_value, 0, size, "")).append("\n");
							UnsignedNumber.ZeroFill(false);
							return_value = false;
						}
					}
				}
				shift = 1;
				for(i = 2; (i < byte_count) && (return_value); i <<= 1) {
					// The expected value is rebuilt with the same shift sequence as the write
					// loop, and before the skip check, so the sequence stays aligned with it.
					write_value[size-1] = shift;
					if (((address & i) == 0) && (size <= i)) {
						if (!MacraigorApiJni.ReadMemory(address+i, size, space, read_value)) {
							if (continuous) error_text.setLength(0);
							error_text.append("Address Line Test Read Error at 0x").append(UnsignedNumber.LongToHexString(address+i)).append("\n");
							return_value = false;
						} else { 
							if (!Arrays.equals(read_value, write_value)) {
								if (continuous) error_text.setLength(0);
								error_text.append("Address Line Test Failed At 0x").append(UnsignedNumber.LongToHexString(address + i)).append("\n");
								UnsignedNumber.ZeroFill(true);
								error_text.append(" Expected: 0x").append(UnsignedNumber.ByteArrayToHexRow(write_value,0,size,"")).append(" Read : 0x").append(UnsignedNumber.ByteArrayToHexRow(read_value, 0, size, "")).append("\n");
								UnsignedNumber.ZeroFill(false);
								return_value = false;
							}
						}
					}
					shift++;
				}
			}

			return return_value;

		}
	
		/**
		 * Copies fill_value into every second size-byte element, starting with the second: offsets
		 * size, 3*size, 5*size ... below byte_count. An element cut short by byte_count gets only
		 * the bytes that fit.
		 */
		private void FillEveryOther(byte[] array, byte[] fill_value, int size, int byte_count) {		
			int i,j;

			for (i = size; i < byte_count; i += (size * 2))
				for (j = 0; j < size && i+j < byte_count; j++)
					array[i+j] = fill_value[j];
		}
	}
	
	//	This method should always overridden in APIAction Derivitives
	@Override
	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens, JTextArea RespjTextArea) throws NumberFormatException, IOException {

		boolean return_value = false;
		MainScreenTextArea = RespjTextArea;
		error_text.setLength(0);
		MacraigorApiJni = APIJni;
		
		try {
			origional_num_keylight_state = tk.getLockingKeyState(KeyEvent.VK_NUM_LOCK);
			origional_caps_keylight_state = tk.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			origional_scroll_keylight_state = tk.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
			tk.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, origional_scroll_keylight_state);
			blink_state = 0;
		} catch (UnsupportedOperationException e) {
			blink_state = -1;
		}

		//	Required sequential unshifted mandatory Token Retrieval for RamTest
		ParameterTokens.nextToken(); start_address = UnsignedNumber.HexStringToLong(ParameterTokens.sval);
		ParameterTokens.nextToken(); byte_count = UnsignedNumber.StringToInt(ParameterTokens.sval);
		ParameterTokens.nextToken(); size = UnsignedNumber.StringToInt(ParameterTokens.sval);
		ParameterTokens.nextToken(); continuous = (ParameterTokens.ttype == StreamTokenizer.TT_EOF)? false : ParameterTokens.sval.equalsIgnoreCase("T");

		RamTestProgressMonitor = new ProgressMonitor(RespjTextArea.getRootPane(), "RAM Test in Progress","",0,100);
		RamTestProgressMonitor.setProgress(0);
		new RamTestWorkerTask().execute();
		return_value = true;
		
		return return_value;
	}

	@Override
	String ErrorText() {
		return error_text.toString();
	}

}
