/*
 * A JUnit suite that drives an AT91SAM9263EK board over JTAG through the MacraigorApi wrapper and
 * checks scan-chain identity, connection, register writes, memory read-back, a RAM test and a
 * breakpoint-controlled program run. A single static MacraigorApi instance is created before any
 * test and terminated after all of them, so every test shares one debugger session. Only
 * ScanChainAnalysis and ConnectToTarget call SetConnection. The other tests assume an earlier test
 * has already connected and halted the target, so they depend on the run order set through
 * @OrderWith.
 */
package BoardTest;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.OrderWith;

/**
 * The orderer decides the order in which tests run; that order matters because most tests assert
 * the "Stopped" state without connecting first.
 */
@OrderWith(ConnectionTestsFirst.class)
public class AT91SAM9263EK {

	/**
	 * Static because JUnit builds a fresh instance per test method; keeping the handle here is
	 * what lets connection and halt state carry from one test to the next.
	 */
	static MacraigorApi MacraigorApiJni;
	
	// * Hardware platform dependent data *
	static final long RAM_START = 0x300000;
	/**
	 * 4*1024 = 4096, passed as the size argument of the RAM test starting at RAM_START.
	 */
	static final int RAM_SIZE = 4*1024;

	static final String MACRAIGOR_JTAG_DEVICE = "UsbWiggler";
	static final String USB_PORT = "USB0";
	static final int JTAG_SPEED = 2;
	
	/**
	 * Lets the class run as a plain program: JUnitCore.main runs the named test class and then
	 * exits the JVM with the result status.
	 */
	public static void main(String args[]) {
		JUnitCore.main(AT91SAM9263EK.class.getName());
	}
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Created once for the whole class, before any test uses it.
		MacraigorApiJni = new MacraigorApi();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Runs once after the last test, so the target is released even when earlier tests failed.
		MacraigorApiJni.TerminateTarget();
	}

	@Test
	public void ScanChainAnalysis() {
		
		final int EXPECTED_JTAG_ID = 0x0792603f;
		final int EXPECTED_CHIP_COUNT = 1;
		final int EXPECTED_IR_LENGTH = 4;
		
		boolean result;

		// Opens the JTAG adapter on the named USB port; scanning the chain below needs this
		// connection first.
		result = MacraigorApiJni.SetConnection(MACRAIGOR_JTAG_DEVICE, USB_PORT, "");
		assertTrue( "Set Connection " + MacraigorApiJni.ErrorText(), result);	
							
		result = MacraigorApiJni.AnalyzeJtagScanChain(JTAG_SPEED);
		assertTrue( "Analyze scan chain " + MacraigorApiJni.ErrorText(), result);

		// Exactly one device is expected, which is why the ID and IR length below are read at
		// index 0.
		assertThat("Number of chips found on scan chain", MacraigorApiJni.JtagScanChainDeviceCount(), is(EXPECTED_CHIP_COUNT));
		int id = MacraigorApiJni.JtagScanChainJtagID(0);
		assertThat("JTAG Chip ID", id, is(EXPECTED_JTAG_ID));
		// Reads the ID again straight from the API rather than from the local copy, so a repeat
		// read must return the same value.
		assertThat("JTAG Chip ID", MacraigorApiJni.JtagScanChainJtagID(0), is(EXPECTED_JTAG_ID));
		// same test as above but next line display as hex values
		assertThat("JTAG Chip ID"
					, UnsignedNumber.IntToHexString( MacraigorApiJni.JtagScanChainJtagID(0))
					, is(UnsignedNumber.IntToHexString(EXPECTED_JTAG_ID)));
		assertThat("IR length", MacraigorApiJni.JtagScanChainIRLength(), is(EXPECTED_IR_LENGTH));	
	}

	@Test
	public void ConnectToTarget() {
		
		final String[] CPU_LIST = {"ARM926T"};
		
		boolean result;

		result = MacraigorApiJni.SetConnection(MACRAIGOR_JTAG_DEVICE, USB_PORT, "");
		assertTrue( "Set Connection " + MacraigorApiJni.ErrorText(), result);		
		
		// Initializes the chain with the single CPU named in the list, at the same JTAG speed used
		// for the scan.
		result = MacraigorApiJni.InitializeTarget(JTAG_SPEED, CPU_LIST);
		assertTrue( "Intialize Target " + MacraigorApiJni.ErrorText(), result);	
							
		assertTrue( "ResetTarget ", MacraigorApiJni.ResetHaltTarget());
		// Status text is refreshed only by GetStatus, so it is queried here before StatusText is
		// compared.
		MacraigorApiJni.GetStatus();					
		assertEquals("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());

		assertThat("Verify connection", MacraigorApiJni.StatusText(), is("Stopped"));
		assertThat("Verify connection", MacraigorApiJni.StatusText(), is(not("Running")));
	}

	@Test
	public void SetupTarget() {
	
		// Starts from a fresh halted state so the register and memory writes below act on a
		// stopped core.
		assertTrue( "ResetTarget ", MacraigorApiJni.ResetHaltTarget());
		MacraigorApiJni.GetStatus();					
		assertEquals("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());
		
		long [] control_register_value = { 0x00050078 };		
		boolean result;
		assertTrue( "Write Control Register " + MacraigorApiJni.ErrorText()
				, result = MacraigorApiJni.WriteRegister("ctrl", control_register_value));
			
		// The int, short and byte writes all go to RAM_START, so each one overwrites the low bytes
		// of the one before; the test checks only that each write succeeds, not what ends up in
		// memory.
		int[] int_mm_register_value = { 0xAABBCCDD };
		result = MacraigorApiJni.WriteMemory( RAM_START, MacraigorApiJni.DecodeAddressSpace("MMU-off")
				, false, int_mm_register_value);
		assertTrue("Write mm reg" + MacraigorApiJni.ErrorText(), result);
		
		short[] short_mm_register_value = { 0x1122 };
		result = MacraigorApiJni.WriteMemory( RAM_START, MacraigorApiJni.DecodeAddressSpace("MMU-off")
				, false, short_mm_register_value);
		assertTrue("Write mm reg" + MacraigorApiJni.ErrorText(), result);
		
		byte[] byte_mm_register_value = { (byte) 0xDE };
		result = MacraigorApiJni.WriteMemory( RAM_START, MacraigorApiJni.DecodeAddressSpace("MMU-off")
				, false, byte_mm_register_value);
		assertTrue("Write mm reg" + MacraigorApiJni.ErrorText(), result);
	}
	
	@Test
	public void CpuRegistersTest() {
		
		String[] gp_register_names;
		long[] register_list_expected;
		long[] register_actual;
	
		// Sizes all three arrays from the register count the API reports, so the loops below cover
		// exactly those registers.
		gp_register_names = new String[ MacraigorApiJni.GeneralPurposeRegisterListCount() ];
		register_list_expected = new long[gp_register_names.length];
		register_actual = new long[gp_register_names.length];
		
		MacraigorApiJni.GetStatus();					
		assertThat("CPU in CPU Register Test", MacraigorApiJni.StatusText(), is("Stopped"));

		// initialize array
		for( int i=0 ; i < gp_register_names.length ; i++) {
			gp_register_names[i] = MacraigorApiJni.GeneralPurposeRegisterNameList(i);
			// Each register gets its own index as its value, e.g. register 3 gets 3, making a
			// swapped or skipped register show up in the comparison.
			register_list_expected[i] =  i;
		}
		// initialize r0 after startup; don't know whether it is zero after boot up reset
		register_list_expected[0] = 0xDEADBEEFL;
		
		boolean result;
		// The whole array is passed along with only the first register's name; the read-back
		// comparison passes only if every entry lands in its matching register.
		result = MacraigorApiJni.WriteRegister(gp_register_names[0], register_list_expected);
		assertTrue( "CPU Register Test, Write Registers " + MacraigorApiJni.ErrorText(), result);
		
		result = MacraigorApiJni.ReadGeneralPurposeRegisters(register_actual);
		assertTrue( "CPU Register Test, Read Registers " + MacraigorApiJni.ErrorText(), result);
	
		assertArrayEquals( "CPU Register Test, Compare Register Values", register_list_expected, register_actual);
		// The per-register loop below repeats the comparison with hex strings and the register
		// name, so a failure reports which register differs.
		assertThat("CPU Register Test, Compare Register Values", register_actual, is(register_list_expected));
		
		for( int i=0; i < MacraigorApiJni.GeneralPurposeRegisterListCount(); i++) {
			assertEquals( "CPU Register Test : " + gp_register_names[i]
			      , UnsignedNumber.LongToHexString(register_list_expected[i]), UnsignedNumber.LongToHexString(register_actual[i]));
		}
	}

	@Test
	public void WriteThenReadMemory() {
		
		// Both arrays have the same length, so the read covers exactly the bytes written.
		byte[] write_array = new byte[100];
		byte[] read_array = new byte[100];
		
		MacraigorApiJni.GetStatus();
		assertThat("WriteThenReadMemory", MacraigorApiJni.StatusText(), is("Stopped"));

		// initialize array
		for( int i=0 ; i < write_array.length ; i++)
			write_array[i] = (byte) i;
		
		boolean result;
		// first write to target then read back data from target and compare results
		result = MacraigorApiJni.WriteMemory( RAM_START,
				MacraigorApiJni.DecodeAddressSpace("MMU-off"), true, write_array);
		assertTrue( "Write Memory " + MacraigorApiJni.ErrorText(), result);
			
		result = MacraigorApiJni.ReadMemory( RAM_START,
				MacraigorApiJni.DecodeAddressSpace("MMU-off"), read_array);
		assertTrue( "Read Memory " + MacraigorApiJni.ErrorText(), result);
		
		assertArrayEquals( "RAM Test", write_array, read_array);
		assertThat("RAM Test", read_array, is(write_array));
		
		for( int i=0; i < read_array.length; i++) {
			// ZeroFill is switched on for each byte and switched off in the finally block, so the
			// shared formatting setting is restored even when the assertion throws.
			UnsignedNumber.ZeroFill(true);
			try {
				// The message gives the absolute address, e.g. index 16 reports RAM_START + 16 =
				// 0x300010.
				assertThat("RAM Test at " + UnsignedNumber.LongToHexString(RAM_START + i)
						, UnsignedNumber.ByteToHexString(read_array[i]), is(UnsignedNumber.ByteToHexString(write_array[i])));
			} finally {
				UnsignedNumber.ZeroFill(false);
			}
		}
	}

	@Test
	public void RAMTest() {

		MacraigorApiJni.GetStatus();					
		assertEquals("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());	
		
		boolean result;				
		result = MacraigorApiJni.RAMTest(RAM_START, MacraigorApiJni.DecodeAddressSpace("MMU-off")
										, 4, RAM_SIZE);
		assertTrue( "RamTest " + MacraigorApiJni.ErrorText(), result);
	}
	
	/**
	 * The limit is in milliseconds, so the whole run, including both polling loops, must finish
	 * within 10 seconds.
	 */
	@Test(timeout = 10000)  // timeout for time-out exception if RUN test runs too long
	public void RunProgram() {
		
		// The address-space code is looked up once and reused for the download, the software
		// breakpoint and the memory read.
		int space = MacraigorApiJni.DecodeAddressSpace("MMU-off");
				
		// array of size one is old Java hack to simulate C pointer
		long[] CurrentAddress = new long[1];
		long[] TestRegister = new long[1];
		int[] BreakPointNumber = new int[1];
		boolean[] SWBreakPoint = new boolean[1];  // false means breakpoint was a hardware breakpoint
		
		final String LOAD_IMAGE_FILENAME = "test.elf";
		final long BREAK_AT_MAIN_ADDRESS = 0x300080;
		final long BREAK_AT_EXIT_ADDRESS = 0x3001C8;
		final long VARIABLE_ADDRESS = 0x300210;
		
		MacraigorApiJni.GetStatus();
		assertThat("Start of Run Program, Get Status", MacraigorApiJni.StatusText(), is("Stopped"));
	
		boolean result;
		// Loads test.elf into the target; the fixed addresses below belong to that image.
		result= MacraigorApiJni.DownloadImage(LOAD_IMAGE_FILENAME, space, 4);
		assertTrue( "Download " + MacraigorApiJni.ErrorText(), result);
	
		long StartAddress = MacraigorApiJni.LoadImageStartsAt(LOAD_IMAGE_FILENAME);					
		// -1 from LoadImageStartsAt means no start address was found, so the run cannot begin.
		assertThat("Start Address for Run Program", StartAddress, is(not(-1L)));					
		
		// Software breakpoint number 4 at the main address and hardware breakpoint 0 at the exit
		// address are the numbers the checks after each stop expect back.
		assertTrue( "Setting Breakpoint ", MacraigorApiJni.SetSoftwareBreakpoint(4
				, space, BREAK_AT_MAIN_ADDRESS));		
		assertTrue( "Set Hardware breakpoint", MacraigorApiJni.SetHardwareBreakpoint( 0
				, BREAK_AT_EXIT_ADDRESS));					
			
		
		result = MacraigorApiJni.RunTargetFromAddress(StartAddress);
		assertTrue ("Run from start address " + MacraigorApiJni.ErrorText(), result);							
		
		// poll for program to stop at breakpoint
		// wait for Junit time out if never stop ...
	    
		int i=1000;
		// This loop polls at most 1000 times. If the target is still not stopped then, the program
		// did not stop in time.
		do {
			MacraigorApiJni.GetStatus();
			i--;
		} while ( !"Stopped".equals(MacraigorApiJni.StatusText()) && (i > 0) );
		// assert if never stops
		assertThat("Program RUN test never stopped ...", MacraigorApiJni.StatusText(), is("Stopped"));

		MacraigorApiJni.ReadRegister( MacraigorApiJni.GetProgramCounterName(), CurrentAddress);
		System.out.print( "Processor stopped at Main : 0x"
		                   + UnsignedNumber.LongToHexString(CurrentAddress[0]) + "\n");
		// assert if breakpoint not properly handled
		assertTrue("Program RUN missed software breakpoint at " + UnsignedNumber.LongToHexString(BREAK_AT_MAIN_ADDRESS)
		           ,MacraigorApiJni.BreakpointMatchesThisAddress(CurrentAddress[0], BreakPointNumber, SWBreakPoint));
		// The first stop must come from software breakpoint 4, not from hardware breakpoint 0.
		assertTrue( "Program RUN Did not hit proper breakpoint", SWBreakPoint[0] && (BreakPointNumber[0] == 4));
		
		// assert if program corrupted any registers (in particular the R1 register)
		MacraigorApiJni.ReadRegister("R1", TestRegister);
		// R1 and the variable at VARIABLE_ADDRESS must both read zero at this stop.
		assertThat("Program RUN register test", TestRegister[0], is(0L));
		// assert if RUN program corrupted any memory
		int[] memory_value = new int[1];
		result = MacraigorApiJni.ReadMemory(VARIABLE_ADDRESS, space, memory_value);
		assertTrue( "Read Memory " + MacraigorApiJni.ErrorText(), result);
		assertThat("variable test", memory_value[0], is(0));

		// restart process, that passed thru software breakpoint,by using SingleStep command		
		MacraigorApiJni.ClearSoftwareBreakpoint(4);
		long [] pc_cause_registers = new long [2];
		assertTrue( "Single Step ", MacraigorApiJni.SingleStep(1, pc_cause_registers));
		assertThat("Single Step stepped more than one opcode", pc_cause_registers[0]
				, is(CurrentAddress[0]+4));
	
		// assert RunFromPC command is properly executed
		result = MacraigorApiJni.RunTargetFromPC();
		assertTrue("RunFromPC " + MacraigorApiJni.ErrorText(), result);
		// The poll counter is reset to 1000 for the second run.
		i=1000;
		do {
			MacraigorApiJni.GetStatus();
			i--;
		} while ( !"Stopped".equals(MacraigorApiJni.StatusText()) && (i > 0) );
		// assert if never stops
		assertThat("Program RUN test never stopped ...", MacraigorApiJni.StatusText(), is("Stopped"));

		MacraigorApiJni.ReadRegister( MacraigorApiJni.GetProgramCounterName () , CurrentAddress);
		
		// assert if breakpoint not properly handled
		assertTrue( "Program RUN missed software breakpoint at " + UnsignedNumber.LongToHexString(BREAK_AT_EXIT_ADDRESS)
		           ,MacraigorApiJni.BreakpointMatchesThisAddress(CurrentAddress[0], BreakPointNumber, SWBreakPoint));
		// The second stop must come from hardware breakpoint 0, the reverse of the first check.
		assertTrue( "Program RUN Did not hit proper breakpoint", (! SWBreakPoint[0]) && (BreakPointNumber[0] == 0));
		System.out.print( "Processor stopped at Exit : 0x"
                + UnsignedNumber.LongToHexString(CurrentAddress[0]) + "\n");

		// Cleared at the end so the breakpoint does not stay set on the target after the test.
		MacraigorApiJni.ClearHardwareBreakpoint(0);
	}  // RunProgram() end

} // AT91SAM9263EK class end
