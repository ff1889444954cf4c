/*
 * Runs JUnit hardware tests on an OMAP35x board over JTAG through one MacraigorApi instance, which
 * is created before the class runs and told to terminate the target after the last test. Only
 * ScanChainAnalysis and ConnectToTarget call SetConnection, and only ConnectToTarget initializes
 * the CPUs. The other tests rely on the halted target they leave behind, so test order matters,
 * and it is handed to ConnectionTestsFirst. Most checks call the API, then assert on its boolean
 * result with ErrorText appended so a failure shows the driver's own reason. RunProgram downloads
 * an ELF image and runs it first to a software breakpoint and then to a hardware breakpoint,
 * polling GetStatus until the target stops.
 */
package BoardTest;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

/**
 * Ordering is delegated to ConnectionTestsFirst because the tests share one connection and target
 * state instead of each setting up its own.
 */
@org.junit.runner.OrderWith(ConnectionTestsFirst.class)
public class BeagleBoard_OMAP35x
{
  /**
   * Shared by every test method; it holds the one connection for the whole class, so a test that
   * leaves the target running or disconnected affects the tests after it.
   */
  static MacraigorApi    MacraigorApiJni;

  /**
   * The memory tests write to this base, and RunProgram places its breakpoints and its variable at
   * offsets from it (0x40200000 + 0x80 = 0x40200080).
   */
  static final long      RAM_START    = 0x40200000L;
  /**
   * Length passed to RAMTest, 0x1000 = 4096.
   */
  static final int       RAM_SIZE     = 0x1000;
  static final String    MACRAIGOR_JTAG_DEVICE = "UsbWiggler";
  static final String    USB_PORT     = "USB0";
  /**
   * Passed to both AnalyzeJtagScanChain and InitializeTarget, so the scan and the connection use
   * the same setting.
   */
  static final int       JTAG_SPEED   = 2;



  public static void main ( String[] args)
  {
    // Lets the class run outside a build tool; JUnitCore still applies the OrderWith annotation.
    org.junit.runner.JUnitCore.main ( BeagleBoard_OMAP35x.class.getName());
  }

  @org.junit.BeforeClass
  public static void setUpBeforeClass() throws Exception
  {
    MacraigorApiJni = new MacraigorApi();
  }

  @org.junit.AfterClass
  public static void tearDownAfterClass() throws Exception
  {
    // Runs once after all tests, whether they passed or failed, so the target is released at the
    // end of the run.
    MacraigorApiJni.TerminateTarget();
  }

   @org.junit.Test
   public void ScanChainAnalysis()
   {
     // Expected values for a single-device chain; a different board or probe setup needs these
     // changed.
     final  int    EXPECTED_JTAG_ID     = 0xB7AE02F;
     final  int    EXPECTED_CHIP_COUNT  = 1;
     final  int    EXPECTED_IR_LENGTH   = 6;
       
     // Opens the probe connection itself so the scan can run before ConnectToTarget.
     boolean result = MacraigorApiJni.SetConnection (MACRAIGOR_JTAG_DEVICE, USB_PORT, "");
     org.junit.Assert.assertTrue ( "Set Connection " + MacraigorApiJni.ErrorText(), result);
     
     result = MacraigorApiJni.AnalyzeJtagScanChain(JTAG_SPEED);
     org.junit.Assert.assertTrue ( "Analyze scan chain " + MacraigorApiJni.ErrorText(), result);
     
     org.junit.Assert.assertThat ("Number of chips found on scan chain", MacraigorApiJni.JtagScanChainDeviceCount(), org.hamcrest.CoreMatchers.is (EXPECTED_CHIP_COUNT));
     
     // The index is 0 because exactly one device is expected, as asserted just above.
     int id = MacraigorApiJni.JtagScanChainJtagID(0);
     org.junit.Assert.assertThat ("JTAG Chip ID", id ,           org.hamcrest.CoreMatchers.is (EXPECTED_JTAG_ID));
     org.junit.Assert.assertThat ("JTAG Chip ID", MacraigorApiJni.JtagScanChainJtagID(0), org.hamcrest.CoreMatchers.is (EXPECTED_JTAG_ID));
     // Compares as hex strings so a mismatch is reported in hex rather than as a signed decimal
     // int.
     org.junit.Assert.assertThat ("JTAG Chip ID", UnsignedNumber.IntToHexString(MacraigorApiJni.JtagScanChainJtagID(0)), org.hamcrest.CoreMatchers.is (UnsignedNumber.IntToHexString( EXPECTED_JTAG_ID)));
     org.junit.Assert.assertThat ("IR length", MacraigorApiJni.JtagScanChainIRLength(), org.hamcrest.CoreMatchers.is (EXPECTED_IR_LENGTH));
 }

  @org.junit.Test
  public void ConnectToTarget()
  {
    // ******************************************************************
    // Only connect to the target if passed in the CPU (s) identifier
    // ******************************************************************
    String CPU_LIST[] = {"CORTEXA8","OMAP35xTapController"};

    // Connects again even though ScanChainAnalysis may already have done so, keeping this test
    // usable on its own.
    boolean result = MacraigorApiJni.SetConnection (MACRAIGOR_JTAG_DEVICE, USB_PORT, "");
    org.junit.Assert.assertTrue ( "Set Connection " + MacraigorApiJni.ErrorText(), result);

    // Initializes only the cores named in CPU_LIST, using the same JTAG speed as the scan.
    result = MacraigorApiJni.InitializeTarget(JTAG_SPEED,CPU_LIST);
    org.junit.Assert.assertTrue ( "Intialize Target " + MacraigorApiJni.ErrorText(), result);

    org.junit.Assert.assertTrue ( "ResetTarget ",    MacraigorApiJni.ResetHaltTarget());

    // StatusText is read only after GetStatus in every test; the polling loops in RunProgram
    // depend on each GetStatus call refreshing that text.
    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertEquals ("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());
    org.junit.Assert.assertThat ( "Verify connection", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is ("Stopped"));
    org.junit.Assert.assertThat ( "Verify connection", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is (org.hamcrest.CoreMatchers.not("Running")));
  }

  @org.junit.Test
  public void SetupTarget()
  {
    // Halts again instead of trusting the state left by ConnectToTarget, so the writes below go to
    // a stopped CPU.
    org.junit.Assert.assertTrue ( "ResetTarget ",    MacraigorApiJni.ResetHaltTarget());

    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertEquals ("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());

    // Set control register
    long control_register_value[] = {0x50078L} ;
    org.junit.Assert.assertTrue ( "Write Control Register " + MacraigorApiJni.ErrorText(),
        MacraigorApiJni.WriteRegister ("control", control_register_value));

    // Set mm register
    int int_mm_register_value[] = {0xAABBCCDD} ;
    // The overload is chosen by the array type (int, then short, then byte), and all three writes
    // target the same physical address RAM_START.
    boolean result  = MacraigorApiJni.WriteMemory ( RAM_START, MacraigorApiJni.DecodeAddressSpace("PHYSICAL"), false, int_mm_register_value) ;
    org.junit.Assert.assertTrue ( "Write mm reg" + MacraigorApiJni.ErrorText(), result);

    short short_mm_register_value[] = {0x1122} ;
    result = MacraigorApiJni.WriteMemory ( RAM_START, MacraigorApiJni.DecodeAddressSpace("PHYSICAL"), false, short_mm_register_value) ;
    org.junit.Assert.assertTrue ( "Write mm reg" + MacraigorApiJni.ErrorText(), result);

    byte byte_mm_register_value[] = {(byte)0xDE} ;
    result = MacraigorApiJni.WriteMemory ( RAM_START, MacraigorApiJni.DecodeAddressSpace("PHYSICAL"), false, byte_mm_register_value) ;
    org.junit.Assert.assertTrue ( "Write mm reg" + MacraigorApiJni.ErrorText(), result);
  }

  @org.junit.Test
  public void CpuRegistersTest()
  {
    // All three arrays are sized from the driver's register count, so the test adapts to however
    // many general-purpose registers the CPU reports.
    String[]  gp_register_names = new String[ MacraigorApiJni.GeneralPurposeRegisterListCount()];
    long[]    register_list_expected  = new long [ gp_register_names.length];
    long[]    register_actual         = new long [ gp_register_names.length];

    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertThat ( "CPU in CPU Register Test", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is("Stopped"));

    for (int i=0;i<gp_register_names.length;i++)
    {
        gp_register_names[i]       = MacraigorApiJni.GeneralPurposeRegisterNameList(i);
        // Each register's expected value is its index; with four registers the array becomes
        // {0xDEADBEEF, 1, 2, 3} after the next assignment.
        register_list_expected[i]  = i;
    }

    // The first register gets a recognizable pattern
    register_list_expected[0] = 0xDEAD_BEEFL;

    // The whole expected array is passed with the first register's name, and the test then
    // compares it element by element against a read of all general-purpose registers.
    boolean result = MacraigorApiJni.WriteRegister (gp_register_names[0], register_list_expected);
    org.junit.Assert.assertTrue ( "CPU Register Test, Write Registers " + MacraigorApiJni.ErrorText(), result);

    result = MacraigorApiJni.ReadGeneralPurposeRegisters(register_actual);
    org.junit.Assert.assertTrue ( "CPU Register Test, Read Registers " + MacraigorApiJni.ErrorText(), result);

    // This checks that all registers are the same
    org.junit.Assert.assertArrayEquals ( "CPU Register Test, Compare Register Values", register_list_expected, register_actual);
    org.junit.Assert.assertThat ( "CPU Register Test, Compare Register Values", register_actual, org.hamcrest.CoreMatchers.is(register_list_expected));

    // Now check each register value
    for (int i=0;i<MacraigorApiJni.GeneralPurposeRegisterListCount();i++)
    {
      // Hex strings make a mismatch readable and name the register that failed, which the array
      // comparison above does not.
      org.junit.Assert.assertEquals ("CPU Register Test : "  + gp_register_names[i], UnsignedNumber.LongToHexString(register_list_expected[i]), UnsignedNumber.LongToHexString(register_actual[i]));
    }
  }

  @org.junit.Test
  public void WriteThenReadMemory()
  {
    byte write_array[]  = new byte[100];
    byte read_array[]   = new byte[100];

    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertThat ( "WriteThenReadMemory", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is("Stopped"));

    // The pattern is 0 to 99, so each byte value equals its offset from RAM_START.
    for (int i=0;i< write_array.length;i++)
      write_array[i] = (byte)i;

    // Uses the VIRTUAL space, unlike the PHYSICAL writes in SetupTarget, at the same base address.
    boolean result = MacraigorApiJni.WriteMemory ( RAM_START, MacraigorApiJni.DecodeAddressSpace ( "VIRTUAL"), true, write_array);
    org.junit.Assert.assertTrue ( "Write Memory " + MacraigorApiJni.ErrorText(), result);

    result = MacraigorApiJni.ReadMemory ( RAM_START, MacraigorApiJni.DecodeAddressSpace ( "VIRTUAL"), read_array);
    org.junit.Assert.assertTrue ( "Read Memory " + MacraigorApiJni.ErrorText(), result);

    org.junit.Assert.assertArrayEquals ( "RAM Test", write_array, read_array);
    org.junit.Assert.assertThat ( "RAM Test", read_array, org.hamcrest.CoreMatchers.is(write_array));
    // Now check each byte, and only zero fill the printed values
    for (int i=0;i< read_array.length;i++)
    {
       // The finally block turns ZeroFill off again even when the assertion throws.
       UnsignedNumber.ZeroFill(true);
       try
       {
         org.junit.Assert.assertThat ("RAM Test at " + UnsignedNumber.LongToHexString ( RAM_START + i), UnsignedNumber.ByteToHexString(read_array[i]), org.hamcrest.CoreMatchers.is(UnsignedNumber.ByteToHexString(write_array[i])));
       }
       finally
       {
         UnsignedNumber.ZeroFill(false);
       }
    }
  }


  @org.junit.Test ()
  public void RAMTest()
  {
    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertEquals ("Target Should be halted", "Stopped", MacraigorApiJni.StatusText());

    // Reports only pass or fail, so ErrorText is the only detail a failure gives.
    boolean result = MacraigorApiJni.RAMTest( RAM_START, MacraigorApiJni.DecodeAddressSpace("PHYSICAL"), 4, RAM_SIZE);
    org.junit.Assert.assertTrue ( "RamTest " + MacraigorApiJni.ErrorText(), result);

  }

  @SuppressWarnings("null")
  @org.junit.Test (timeout = 30_000)
  public void RunProgram()
  {
    // RunProgram does all its downloads, breakpoints and memory reads in this one address space.
    final int    space    = MacraigorApiJni.DecodeAddressSpace ("VIRTUAL");
    long[]       CurrentAddress  = new long[1];    // Don't delcare as null
    long[]       TestRegister    = new long[1];
    int[]        BreakPointNumber = new int[1];
    boolean[]  SWBreakPoint = new boolean[1];

    final String    LOAD_IMAGE_FILENAME = "test.elf";
    // Expected stop points for test.elf: main at 0x40200080 and exit at 0x402001B4; these must
    // match the image's layout.
    final long      BREAK_AT_MAIN_ADDRESS  = RAM_START + 0x80;
    final long      BREAK_AT_EXIT_ADDRESS  = RAM_START + 0x1B4;
    // Variable address
    final long      VARIABLE_ADDRESS  = RAM_START + 0x200;

    MacraigorApiJni.GetStatus();
    org.junit.Assert.assertThat ("Start of Run Program, Get Status", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is("Stopped"));

    // The file name is relative, so test.elf must be found relative to the directory the tests run
    // in.
    boolean result = MacraigorApiJni.DownloadImage ( LOAD_IMAGE_FILENAME, space, 4);
    org.junit.Assert.assertTrue ( "Download " + MacraigorApiJni.ErrorText(), result);

    long StartAddress = MacraigorApiJni.LoadImageStartsAt(LOAD_IMAGE_FILENAME);
    // -1 is treated as failure to find a start address for the image.
    org.junit.Assert.assertThat ("Start Address for Run Program", StartAddress, org.hamcrest.CoreMatchers.is(org.hamcrest.CoreMatchers.not (-1L)));

    // Software breakpoint number 4 marks main, and hardware breakpoint 0 marks exit; the checks
    // after each stop expect exactly these numbers and types.
    org.junit.Assert.assertTrue ( "Setting Breakpoint " , MacraigorApiJni.SetSoftwareBreakpoint ( 4 , space, BREAK_AT_MAIN_ADDRESS));

    org.junit.Assert.assertTrue ( "Set Hardware breakpoint" , MacraigorApiJni.SetHardwareBreakpoint ( 0 , BREAK_AT_EXIT_ADDRESS));

    result = MacraigorApiJni.RunTargetFromAddress(StartAddress);
    org.junit.Assert.assertTrue ( "Run from start address " + MacraigorApiJni.ErrorText(), result);

    // Poll the status until the target halts or the poll count runs out
    int RUN_TIMEOUT = 1000;
    // The do-while polls at least once and at most 1000 times; the method's 30 second timeout also
    // bounds a driver that hangs.
    do
    {
       MacraigorApiJni.GetStatus();
       RUN_TIMEOUT--;
    }
    while (!"Stopped".equals(MacraigorApiJni.StatusText()) && RUN_TIMEOUT > 0);


    // If the poll count ran out while the target was still running, this assertion fails.
    org.junit.Assert.assertThat ("Program RUN test never stopped ...", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is ("Stopped"));

    MacraigorApiJni.ReadRegister ( MacraigorApiJni.GetProgramCounterName(), CurrentAddress);

    System.out.print ("Processor stopped at Main : 0x" + UnsignedNumber.LongToHexString(CurrentAddress[0])+"\n");
    // BreakpointMatchesThisAddress fills BreakPointNumber and SWBreakPoint through the one-element
    // arrays, which the next assertion checks.
    org.junit.Assert.assertTrue ("Program RUN missed software breakpoint at " + UnsignedNumber.LongToHexString (BREAK_AT_MAIN_ADDRESS), MacraigorApiJni.BreakpointMatchesThisAddress ( CurrentAddress[0], BreakPointNumber, SWBreakPoint));
    org.junit.Assert.assertTrue ("Program RUN Did not hit proper breakpoint", (SWBreakPoint[0] == true &&  BreakPointNumber[0] == 4));

    MacraigorApiJni.ReadRegister ("R1", TestRegister);
    org.junit.Assert.assertThat ("Program RUN register test", TestRegister[0], org.hamcrest.CoreMatchers.is (0L));
    //
    // Check the test value. It should be cleared to 0
    // ******************************************************
    //
    int[] memory_value = new int[1];
    // Reads one 32-bit word at 0x40200200, which the program is expected to have cleared to 0 by
    // the time it reaches main.
    result = MacraigorApiJni.ReadMemory ( VARIABLE_ADDRESS, space, memory_value);
    org.junit.Assert.assertTrue ( "Read Memory " + MacraigorApiJni.ErrorText(), result);
    org.junit.Assert.assertThat ("variable test", memory_value[0] , org.hamcrest.CoreMatchers.is (0));


    //
    // ****************************************************
    // Clear the breakpoint
    // ****************************************************
    //
    MacraigorApiJni.ClearSoftwareBreakpoint(4);
    //
    // Single step once and then continue to the next breakpoint
    // ****************************************************
    //
    long pc_cause_registers[] = new long[2];
    // Runs after breakpoint 4 is cleared and steps one instruction; element 0 of
    // pc_cause_registers receives the new PC.
    org.junit.Assert.assertTrue ( "Single Step ", MacraigorApiJni.SingleStep(1, pc_cause_registers));
    // One 4-byte instruction past the stop address, e.g. 0x40200080 + 4 = 0x40200084.
    org.junit.Assert.assertThat ("Single Step stepped more than one opcode", pc_cause_registers[0], org.hamcrest.CoreMatchers.is (CurrentAddress[0]+4));
    // Run from the current PC
    result = MacraigorApiJni.RunTargetFromPC();
    org.junit.Assert.assertTrue ( "RunFromPC " + MacraigorApiJni.ErrorText(), result);

    // Resets the poll count, which the first loop may have used up in part.
    RUN_TIMEOUT = 1000;
    do
    {
       MacraigorApiJni.GetStatus();
       RUN_TIMEOUT--;
    }
    while (!"Stopped".equals(MacraigorApiJni.StatusText()) && RUN_TIMEOUT > 0);

    org.junit.Assert.assertThat ("Program RUN test never stopped ...", MacraigorApiJni.StatusText(), org.hamcrest.CoreMatchers.is ("Stopped"));

    MacraigorApiJni.ReadRegister ( MacraigorApiJni.GetProgramCounterName(), CurrentAddress);

    org.junit.Assert.assertTrue ("Program RUN missed software breakpoint at " + UnsignedNumber.LongToHexString (BREAK_AT_EXIT_ADDRESS), MacraigorApiJni.BreakpointMatchesThisAddress(CurrentAddress[0], BreakPointNumber, SWBreakPoint));
    // This stop must come from hardware breakpoint 0, so SWBreakPoint is false and the number is
    // 0.
    org.junit.Assert.assertTrue ( "Program RUN Did not hit proper breakpoint", (SWBreakPoint[0] == false &&  BreakPointNumber[0] == 0));

    System.out.print ("Processor stopped at Exit : 0x" + UnsignedNumber.LongToHexString(CurrentAddress[0])+"\n");

    // Removes the hardware breakpoint set earlier in this method so it is not left on the target.
    MacraigorApiJni.ClearHardwareBreakpoint ( 0);
  }
}
