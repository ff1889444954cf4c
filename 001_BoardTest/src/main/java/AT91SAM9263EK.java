import MacraigorApiPkg.MacraigorApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AT91SAM9263EK {

	static MacraigorApi MacraigorApiJni;
	/**
	 * The tests' RAM window is 4096 bytes starting at 0x300000, so its last byte is at 0x300FFF.
	 */
	static final long RAM_START = 0x300000;
	static final int RAM_SIZE = 4096;

	// * Hardware platform dependent data *
	static final String MACRAIGOR_JTAG_DEVICE = "UsbWiggler";
	/**
	 * The probe name and USB port select the JTAG adapter. Change them here to run against a
	 * different adapter or port.
	 */
	static final String USB_PORT = "USB0";
	/**
	 * This speed value applies to the whole test class.
	 */
	static final int JTAG_SPEED = 2;

	public AT91SAM9263EK() {
		throw new Error(
				"Unresolved compilation problem: \n" +
				"\tThe declared package \"BoardTest\" does not match the expected package \"\"\n");
	}

	static public void main(String args[]) {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@BeforeClass
	static public void setUpBeforeClass() throws Exception {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@AfterClass
	static public void tearDownAfterClass() throws Exception {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test
	public void ScanChainAnalysis() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test
	public void ConnectToTarget() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test
	public void SetupTarget() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test
	public void CpuRegistersTest() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test
	public void WriteThenReadMemory() {
		throw new Error(
				"Unresolved compilation problem: \n");

	}

	@Test
	public void RAMTest() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}

	@Test(timeout = 10000) // timeout for time-out exception if RUN test runs too long
	public void RunProgram() {
		throw new Error(
				"Unresolved compilation problem: \n");
	}
}
