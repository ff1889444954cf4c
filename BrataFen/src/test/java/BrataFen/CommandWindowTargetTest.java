package BrataFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Run control, the memory and register tests, JTAG scans, settings, the DCC terminal and the
 * CPU-specific rows, each through the command window.
 */
public class CommandWindowTargetTest extends CommandWindowTestBase
{
	@Test
	public void RunControlStopsAtBreakpointsUntilCleared() throws Exception
	{
		Connect("ARM", "ARM926T");
		assertTrue(Run("sbr 0 300080").contains("    0 : 0x300080\n"));
		assertTrue(Run("hbr 1 300100").contains("    0 : AVAILABLE\n    1 : 0x300100\n"));
		Run("go 300000");
		assertEquals("status\nStopped at: 0x300080 - Software Breakpoint : 0\n", Run("status"));
		// a run from the PC passes the breakpoint it stands on
		Run("go");
		assertEquals("status\nStopped at: 0x300100 - Hardware Breakpoint : 1\n", Run("status"));
		assertTrue(Run("step").startsWith("step\nPC: 0x00300104  CPSR: 0x00000000  \n0x00300104 : "));
		Run("go");
		assertEquals("status\nRunning\n", Run("status"));
		Run("halt");
		assertEquals("status\nStopped at: 0x300104\n", Run("status"));
		String breakpoints = Run("bps");
		assertTrue(breakpoints.contains("    0 : 0x300080\n") && breakpoints.contains("    1 : 0x300100\n"));
		Run("sbr all");
		Run("hbr all");
		assertTrue(Run("hbr 1").startsWith("hbr 1\nHardware breakpoint 1 Not in use\n"));
		assertTrue(Run("sbr 1").startsWith("sbr 1\nSoftware breakpoint 1: Not in use\n"));
		assertEquals("bps\nSOFTWARE BREAKPOINTS :\nHARDWARE BREAKPOINTS :\n    0 : AVAILABLE\n    1 : AVAILABLE\n", Run("bps"));
		// reset zeroes the PC and runs; with no breakpoint left nothing stops it
		Run("reg PC = 1234");
		Run("reset");
		assertEquals("status\nRunning\n", Run("status"));
		Run("halt");
		assertEquals("status\nStopped at: 0x0\n", Run("status"));
	}

	@Test(timeout = 60000)
	public void RamTestPassesAndLeavesItsPattern() throws Exception
	{
		Connect("ARM", "ARM926T");
		Run("ramtest 1000 102 4");
		assertTrue(WaitFor("RAM TEST PASSED"));
		// the last pass leaves 55 in the odd elements, AA in the even ones, up to the range's end,
		// which here cuts the last element short
		assertEquals("byte 105C 12\n0000105C: 55 55 55 55 AA AA AA AA 55 55 00 00\n", Run("byte 105C 12"));
	}

	@Test
	public void MemoryAndRegisterTestsReport() throws Exception
	{
		Connect("ARM", "ARM926T");
		assertTrue(Run("memtest 2 16 3000 4").matches("memtest 2 16 3000 4\nPASS: \\d+ bytes/sec\n"));
		// block 1 of 64 bytes holds 1, 2, 3...
		assertEquals("byte 3040 2\n00003040: 01 02\n", Run("byte 3040 2"));
		assertTrue(Run("speedtest 1 8 4000 1").matches("speedtest 1 8 4000 1\nPASS: \\d+ bytes/sec\n"));
		assertEquals("regtest 3\nPASS: 3 FAIL: 0\n", Run("regtest 3"));
		// the third pass's pattern starts at 15 registers * 4 bytes * 2 passes
		assertEquals("reg R0\nR0 : 0x78797A7B\n", Run("reg R0"));
		assertEquals("memtest 1 4 1000 3\nError: FAIL: Invalid access size: 3\n", Run("memtest 1 4 1000 3"));
	}

	@Test(timeout = 60000)
	public void ContinuousReadWriteRunsUntilCancelled() throws Exception
	{
		Connect("ARM", "ARM926T");
		Run("crw 2 4 2000 CAFEF00D");
		Cancel();
		assertTrue(WaitFor("Continuous Memory Write Terminated\n"));
		assertEquals("word 2000\n00002000: CAFEF00D\n", Run("word 2000"));
		Run("crw 1 4 2000");
		Cancel();
		assertTrue(WaitFor("Continuous Memory Read Terminated\n"));
	}

	@Test
	public void ScansGiveBackWhatTheRegisterHeld() throws Exception
	{
		Connect("ARM", "ARM926T");
		Run("scanio IR 8 A5");
		assertEquals("scanio IR 8 3C\nJtagScanIO - DataIn:\n0  : A5\n", Run("scanio IR 8 3C"));
		Run("scanstate DR PAUSE-DR 16 12 34");
		assertEquals("devscan DR IDLE 16\nDeviceScanIOState - DataIn:\n0  : 12 34\n", Run("devscan DR IDLE 16"));
		assertTrue(Run("scanstate DR IDLE 8").endsWith("JtagScanIOState - DataIn:\n0  : 00\n"));
	}

	@Test
	public void SettingsReachTheApi() throws Exception
	{
		Connect("ARM", "ARM926T");
		assertEquals("speed 8\n", Run("speed 8"));
		assertEquals("speed 9\nError: Invalid JTAG speed: 9\n", Run("speed 9"));
		assertEquals("regbuffer 2000\n", Run("regbuffer 2000"));
		assertEquals("delay 1200\nWaiting . . Done\n", Run("delay 1200"));
	}

	@Test
	public void DeviceTargetsAndVersion() throws Exception
	{
		Connect("Usb2Demon", "USB0", "1", "2", "ARM", "ARM926T", "MIPS", "MIPS32");
		assertTrue(Run("device").endsWith("Currently Active Device = 0: ARM926T\n"));
		Run("device 1");
		assertTrue(Run("device").endsWith("Currently Active Device = 1: MIPS32\n"));
		assertTrue(Run("version").contains("Target Firmware : stand-in target 1.0 Device Driver : stand-in driver 1.0"));
		// version's output ends without a newline; the next echo starts a line of its own
		assertTrue(Run("targets").startsWith("\ntargets\nARM7TDMI ARM920T ARM926T\nARM1136 CORTEXA8 XSCALE\n"));
	}

	@Test(timeout = 60000)
	public void DccTerminalEchoesALine() throws Exception
	{
		Connect("ARM", "ARM926T");
		Run("go 300000");
		assertEquals("hello\nhello\n", TypeIntoDccTerminal("hello", "hello\nhello\n"));
		frame.dispose();

		// opened on a stopped target that is started afterwards: Enter still sends the line
		Connect("ARM", "ARM926T");
		String stopped = "-> Target is NOT running, Close this dialog and Start DCC Target Running <-\n";
		assertEquals(stopped + "hi\n", TypeIntoDccTerminal("hi", stopped + "hi\n"));
		int[] count = new int[1];
		assertTrue(api.ReadMemory(0, 6, count));
		assertEquals(3, count[0]);
	}

	/**
	 * Opens the terminal with "dcc", starts the target from its PC, types the line and presses
	 * Enter, then closes the terminal once it shows expected; its text, or the exception.
	 */
	private String TypeIntoDccTerminal(String line, String expected) throws Exception
	{
		final String[] terminal = { "" };
		Thread user = new Thread(() ->
		{
			JDialog dialog = WaitForDialog(DCCTerminalDialog.class, JTextArea.class);
			try
			{
				JTextArea area = Find(dialog, JTextArea.class);
				api.RunTargetFromPC();
				SwingUtilities.invokeAndWait(() ->
				{
					area.append(line);
					area.setCaretPosition(area.getDocument().getLength());
					area.getActionMap().get(area.getInputMap().get(KeyStroke.getKeyStroke("ENTER"))).actionPerformed(null);
				});
				for (int i = 0; i < 50 && !area.getText().equals(expected); i++)
				{
					Thread.sleep(100);
				}
				terminal[0] = area.getText();
			}
			catch (Exception except)
			{
				terminal[0] = except.toString();
			}
			finally
			{
				if (dialog != null)
				{
					SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
				}
			}
		});
		user.start();
		Run("dcc");
		user.join();
		return terminal[0];
	}

	@Test
	public void CoprocessorRowOfArm9() throws Exception
	{
		Connect("ARM", "ARM926T");
		assertEquals("cp 1F 1234\nARM9 WriteCoprocReg( 1F  1234)\n", Run("cp 1F 1234"));
		assertEquals("cp 1F\nARM9 ReadCoprocReg( 1F) =  1234\n", Run("cp 1F"));
	}

	@Test
	public void AtomKeepsMsrs() throws Exception
	{
		Connect("Intel", "ATOM");
		assertEquals("wrmsr 0x1A0 123456789\n", Run("wrmsr 0x1A0 123456789"));
		assertEquals("msr 0x1A0\n    0x00000001 23456789\n", Run("msr 0x1A0"));
		// attributes D: a conforming code segment
		Run("reg CSattributes = 409D");
		assertTrue(Run("segments").contains(" Code EO c A      DPL:"));
	}

	@Test
	public void Mips32TlbWriteThenRead() throws Exception
	{
		Connect("MIPS", "MIPS32");
		assertEquals("tlb 3 1FFF 80000002 1234 5678\nTLB Entry 3 = 1FFF 80000002 1234 5678\n", Run("tlb 3 1FFF 80000002 1234 5678"));
		assertTrue(Run("tlb 3").endsWith("\n3         00001FFF  80000002  00001234  00005678\n"));
	}

	@Test
	public void Ppc440TlbTakesTheTidInHex() throws Exception
	{
		Connect("AMCC", "PPC440");
		assertEquals("tlb 3 1000 10 2 3\nTLB Entry 3 = 1000 10 2 3\n", Run("tlb 3 1000 10 2 3"));
	}

	@Test
	public void Arm1136LockedTlbWritesTheEntryItNames() throws Exception
	{
		Connect("ARM", "ARM1136");
		assertEquals("lockedtlb 2 AAAA BBBB CCCC\nTLB Entry 2 = AAAA BBBB CCCC\n", Run("lockedtlb 2 AAAA BBBB CCCC"));
		assertTrue(Run("lockedtlb 2").endsWith("\n2      0000AAAA      0000BBBB      0000CCCC\n"));
		Run("lockedtlb 7 DDDD EEEE FFFF");
		assertTrue(Run("lockedtlb").endsWith("\n7      0000DDDD      0000EEEE      0000FFFF\n"));
	}

	/** Clicks Cancel on the progress dialog of a background command; it hides at once. */
	private void Cancel() throws Exception
	{
		JDialog dialog = WaitForDialog(JDialog.class, JProgressBar.class);
		assertNotNull("no progress dialog", dialog);
		SwingUtilities.invokeAndWait(Find(dialog, JButton.class)::doClick);
	}
}
