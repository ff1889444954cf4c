/*
 * A stand-in for the Java face of the JTAG interface device's native driver and, through it, of
 * the target board. Everything here is simulated: there is no real hardware and no connection of
 * any kind. The simulated chain, registers, memories, TLB entries, DCC channel, breakpoints and
 * scan registers are kept in fields and every answer is computed from them. The target executes
 * no code: a run only stops at the next breakpoint ahead of where it started.
 */
package MacraigorApiPkg;

import ImageFileReaderPkg.ImageFileReader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MacraigorApi
{
	/** A breakpoint slot that is free. */
	public static final long AVAILABLE = -1L;
	/** A hardware breakpoint slot that software breakpoints use. */
	public static final long SBREAKPOINT = -2L;

	static final int SOFTWARE_BREAKPOINTS = 16;
	static final int HARDWARE_BREAKPOINTS = 2;

	/** The interface devices, spelled as the connect dialog's table spells them. */
	static final String[] DEVICES = { "Usb2Demon", "Usb", "Usb2Sprite", "UsbWiggler", "WifiDemon",
			"WifiDemon-Ethernet", "mpDemon-Ethernet", "mpDemon-Parallel", "mpDemon-Serial", "Wiggler", "Raven" };

	/** Each row is a vendor followed by its CPUs. */
	static final String[][] VENDORS = {
			{ "ARM", "ARM7TDMI", "ARM920T", "ARM926T", "ARM1136", "CORTEXA8" },
			{ "Intel", "XSCALE", "ATOM" },
			{ "MIPS", "MIPS32", "MIPS64" },
			{ "Microchip", "PIC32" },
			{ "AMCC", "PPC440" },
			{ "IBM", "PPC405" },
			{ "TI", "OMAP35xTapController" },
			{ "OtherJtagDevice" } };

	// Address spaces by index; an empty name is an unused index
	static final String[] ARM_SPACES = { "VIRTUAL", "PHYSICAL", "DATA-MICROTLB", "INSTR-MICROTLB", "TLB",
			"LOCKED-TLB", "DCC", "MMU-off" };
	static final String[] MIPS_SPACES = { "VIRTUAL", "PHYSICAL", "", "", "", "TLB" };
	static final String[] PPC_SPACES = { "VIRTUAL", "TLB", "PHYSICAL" };
	static final String[] X86_SPACES = { "VIRTUAL", "PHYSICAL" };

	// "" after a call that succeeded, else why it failed
	String error_text = "";

	// Interface settings, kept as given
	String connection_device = "";
	String connection_port = "";
	int jtag_speed = 1;
	long register_buffer_address = 0;

	// The board's scan chain as AnalyzeJtagScanChain found it
	int[] scan_chain_ids = new int[0];
	int[] scan_chain_ir_lengths = new int[0];

	// What was last shifted into the instruction and data registers
	byte[] ir_contents = new byte[0];
	byte[] dr_contents = new byte[0];

	// The chain InitializeTarget named; one ARM7TDMI until then
	Device[] chain = { new Device("ARM7TDMI") };
	int active_device = 0;

	// CPU-specific settings, kept as given
	int[] arm7_reset_times = new int[2];
	boolean arm7_hard_reset = false;
	int arm7_memory_wait_count = 0;
	int[] arm9_reset_times = new int[2];
	boolean arm9_hard_reset = false;
	int[] mips32_reset_times = new int[2];
	int[] mips64_reset_times = new int[2];
	int atom_break_on_reset = 0;
	int atom_thread = 0;
	byte[] atom_soc_password = new byte[0];
	int cortexa8_active_core = 0;
	long xscale_monitor_address = 0;
	int xscale_step_wait_time = 0;
	byte[] target_specific_command = new byte[0];

	/**
	 * An address space: a sparse byte memory, a TLB whose entries keep the words last written to
	 * them, or the DCC channel.
	 */
	static class Space
	{
		HashMap<Long, byte[]> pages = new HashMap<Long, byte[]>();
		HashMap<Long, long[]> entries;
		ArrayDeque<Byte> channel;

		Space(String name)
		{
			if (name.contains("TLB"))
				entries = new HashMap<Long, long[]>();
			else if (name.equals("DCC"))
				channel = new ArrayDeque<Byte>();
		}

		byte Get(long address)
		{
			byte[] page = pages.get(address >>> 12);
			return (page == null) ? 0 : page[(int) (address & 0xFFF)];
		}

		void Put(long address, byte value)
		{
			pages.computeIfAbsent(address >>> 12, page -> new byte[4096])[(int) (address & 0xFFF)] = value;
		}
	}

	/**
	 * One device of the chain: a CPU with its registers, spaces, breakpoints and run state, or a
	 * device that is no CPU (no registers, no breakpoints).
	 */
	static class Device
	{
		String name;
		String assembly_language;
		String endian = "LITTLE";
		int cpu_size = 32;
		int step_size = 4;
		String[] register_names;
		// The value of register_names[i] is register_values[register_slots[i]]
		int[] register_slots;
		long[] register_values;
		int general_purpose_count = 0;
		String[] cpu_state_names = new String[0];
		// Index of the program counter in register_names, -1 when the device is no CPU
		int program_counter = -1;
		String[] space_names = ARM_SPACES;
		Space[] spaces;
		long[] software_breakpoints;
		long[] hardware_breakpoints;
		boolean running = false;
		// A run stops at the lowest breakpoint at or above run_from, above it when resuming from
		// the PC
		long run_from = 0;
		boolean run_passes_pc = false;
		HashMap<Integer, Long> coprocessor_registers = new HashMap<Integer, Long>();
		HashMap<Integer, Long> msrs = new HashMap<Integer, Long>();
		// SetJtagDeviceInfo's values
		int ir_length = 0;
		int bypass_opcode = 0;
		int dr_length = 0;

		Device(String name)
		{
			this.name = name;
			assembly_language = Family(name);
			ArrayList<String> names = new ArrayList<String>();
			if (assembly_language.equals("ARM"))
			{
				AddNumbered(names, "R", 13);
				// The CP15 control register under both of its names
				names.addAll(Arrays.asList("SP", "LR", "PC", "CPSR", "SPSR", "ctrl", "control"));
				general_purpose_count = 15;
			}
			else if (assembly_language.equals("MIPS"))
			{
				AddNumbered(names, "r", 32);
				names.addAll(Arrays.asList("pc", "status", "hi", "lo"));
				general_purpose_count = 32;
				space_names = MIPS_SPACES;
				cpu_size = name.equals("MIPS64") ? 64 : 32;
				endian = name.equals("PIC32") ? "LITTLE" : "BIG";
			}
			else if (assembly_language.equals("PPC"))
			{
				AddNumbered(names, "r", 32);
				names.addAll(Arrays.asList("pc", "msr", "cr", "lr", "ctr"));
				general_purpose_count = 32;
				space_names = PPC_SPACES;
				endian = "BIG";
			}
			else if (assembly_language.equals("X86"))
			{
				String[] segments = { "CS", "DS", "ES", "FS", "GS", "SS", "TR", "LDTR", "GDTR", "IDTR" };
				names.addAll(Arrays.asList("eax", "ebx", "ecx", "edx", "esi", "edi", "ebp", "esp", "eip", "rflags",
						"cr0", "efer", "csarbyte"));
				names.addAll(Arrays.asList(segments));
				// CS to LDTR have four descriptor registers each, GDTR and IDTR two
				for (int i = 0; i < segments.length; i++)
				{
					names.add(segments[i] + "base");
					names.add(segments[i] + "limit");
					if (i < 8)
					{
						names.add(segments[i] + "selector");
						names.add(segments[i] + "attributes");
					}
				}
				general_purpose_count = 8;
				space_names = X86_SPACES;
				step_size = 1;
			}
			register_names = names.toArray(new String[0]);
			register_values = new long[register_names.length];
			register_slots = new int[register_names.length];
			for (int i = 0; i < register_slots.length; i++)
				register_slots[i] = register_names[i].equals("control") ? i - 1 : i;

			// The program counter and then the CPU state register follow the general purpose list
			if (register_names.length > 0)
			{
				program_counter = general_purpose_count;
				cpu_state_names = new String[] { register_names[program_counter], register_names[program_counter + 1] };
			}

			spaces = new Space[space_names.length];
			for (int i = 0; i < space_names.length; i++)
				if (space_names[i].length() > 0)
					spaces[i] = new Space(space_names[i]);

			software_breakpoints = new long[(program_counter < 0) ? 0 : SOFTWARE_BREAKPOINTS];
			hardware_breakpoints = new long[(program_counter < 0) ? 0 : HARDWARE_BREAKPOINTS];
			Arrays.fill(software_breakpoints, AVAILABLE);
			Arrays.fill(hardware_breakpoints, AVAILABLE);
		}
	}

	public MacraigorApi()
	{
	}

	/** "" when the last call that can fail succeeded, else a short message. */
	public String ErrorText()
	{
		return error_text;
	}

	// ------------------------------------------------------------------ interface and chain

	public int GetDeviceListCount()
	{
		return DEVICES.length;
	}

	public String GetDeviceList(int index)
	{
		return Item(DEVICES, index);
	}

	/** Only checks and keeps its arguments: no connection of any kind is opened. */
	public boolean SetConnection(String device, String port_or_address, String parameters)
	{
		for (String known : DEVICES)
		{
			if (known.equalsIgnoreCase(device))
			{
				if (port_or_address == null || port_or_address.length() == 0)
					return Fail("No port or address given for " + known);
				connection_device = known;
				connection_port = port_or_address;
				return Succeed();
			}
		}
		return Fail("Unknown JTAG interface device: " + device);
	}

	public int GetVendorListCount()
	{
		return VENDORS.length;
	}

	public String GetVendorList(int index)
	{
		return (index >= 0 && index < VENDORS.length) ? VENDORS[index][0] : "";
	}

	public int GetTargetListCount(String vendor)
	{
		return VendorCpus(vendor).length;
	}

	public String GetTargetList(String vendor, int index)
	{
		return Item(VendorCpus(vendor), index);
	}

	/** The count of all vendors' CPUs. */
	public int GetTargetListCount()
	{
		return AllCpus().length;
	}

	public String GetTargetList(int index)
	{
		return Item(AllCpus(), index);
	}

	/** Makes the chain the named devices in order, "UNKNOWN" for a device that is no CPU. */
	public boolean InitializeTarget(int speed, String[] cpus)
	{
		if (!SpeedIsValid(speed))
			return false;
		if (cpus.length == 0)
			return Fail("No CPU named");
		Device[] devices = new Device[cpus.length];
		for (int i = 0; i < cpus.length; i++)
		{
			String name = String.valueOf(cpus[i]);
			name = name.equalsIgnoreCase("UNKNOWN") ? "UNKNOWN" : CpuName(name);
			if (name.length() == 0)
				return Fail("Unknown CPU: " + cpus[i]);
			devices[i] = new Device(name);
		}
		chain = devices;
		active_device = 0;
		jtag_speed = speed;
		return Succeed();
	}

	public boolean SetJtagDeviceInfo(int index, int ir_length, int bypass_opcode, int dr_length)
	{
		if (index < 0 || index >= chain.length)
			return Fail("Invalid device index: " + index);
		if (ir_length < 1 || dr_length < 1)
			return Fail("Invalid IR or DR length: " + ir_length + ", " + dr_length);
		chain[index].ir_length = ir_length;
		chain[index].bypass_opcode = bypass_opcode;
		chain[index].dr_length = dr_length;
		return Succeed();
	}

	public boolean SetSpeed(int speed)
	{
		if (!SpeedIsValid(speed))
			return false;
		jtag_speed = speed;
		return Succeed();
	}

	public boolean TerminateTarget()
	{
		connection_device = "";
		connection_port = "";
		return Succeed();
	}

	public String GetDeviceName(int index)
	{
		return (index >= 0 && index < chain.length) ? chain[index].name : "";
	}

	public int GetActiveDevice()
	{
		return active_device;
	}

	public boolean SetActiveDevice(int index)
	{
		if (index < 0 || index >= chain.length)
			return Fail("Invalid device index: " + index);
		active_device = index;
		return Succeed();
	}

	/**
	 * Reads the simulated board's scan chain from the system property MacraigorApi.scanchain, a
	 * comma-separated list of IDCODE:IRLENGTH with IDCODE in hex, e.g. 0x0792603F:4.
	 */
	public boolean AnalyzeJtagScanChain(int speed)
	{
		if (!SpeedIsValid(speed))
			return false;
		scan_chain_ids = new int[0];
		scan_chain_ir_lengths = new int[0];
		String description = System.getProperty("MacraigorApi.scanchain", "").trim();
		if (description.length() == 0)
			return Fail("No JTAG devices found on the scan chain");

		String[] entries = description.split(",");
		int[] ids = new int[entries.length];
		int[] ir_lengths = new int[entries.length];
		try
		{
			for (int i = 0; i < entries.length; i++)
			{
				String[] fields = entries[i].trim().split(":");
				String id = fields[0].trim().replaceFirst("^0[xX]", "");
				ids[i] = (int) Long.parseLong(id, 16);
				ir_lengths[i] = Integer.parseInt(fields[1].trim());
			}
		}
		catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			return Fail("Invalid scan chain description: " + description);
		}
		scan_chain_ids = ids;
		scan_chain_ir_lengths = ir_lengths;
		return Succeed();
	}

	public int JtagScanChainDeviceCount()
	{
		return scan_chain_ids.length;
	}

	/** The JTAG ID of chain device index, 0 past the end. */
	public int JtagScanChainJtagID(int index)
	{
		return (index >= 0 && index < scan_chain_ids.length) ? scan_chain_ids[index] : 0;
	}

	/** The IR length of the whole chain. */
	public int JtagScanChainIRLength()
	{
		int total = 0;
		for (int length : scan_chain_ir_lengths)
			total += length;
		return total;
	}

	public String ApiVersion()
	{
		return "stand-in API 1.0";
	}

	public String TemplateVersion()
	{
		return "stand-in target 1.0";
	}

	public String JtagDriverVersion()
	{
		return "stand-in driver 1.0";
	}

	public String JtagHardwareVersion()
	{
		return "stand-in interface 1.0";
	}

	// ------------------------------------------------------------------ CPU description

	public String GetAssemblyLanguageType(int device)
	{
		return (device >= 0 && device < chain.length) ? chain[device].assembly_language : "";
	}

	public int GetCpuSize()
	{
		return Active().cpu_size;
	}

	/** Always instruction set 0, with a mask of ones as wide as the CPU. */
	public int GetInstructionSetModifier(long address, long[] address_mask)
	{
		address_mask[0] = (Active().cpu_size == 64) ? -1L : 0xFFFFFFFFL;
		return 0;
	}

	public String CurrentEndian()
	{
		return Active().endian;
	}

	public boolean SetEndian(String endian)
	{
		if (!endian.equalsIgnoreCase("BIG") && !endian.equalsIgnoreCase("LITTLE"))
			return Fail("Invalid endian: " + endian);
		Active().endian = endian.toUpperCase();
		return Succeed();
	}

	public int AddressSpaceNameListCount()
	{
		return Active().space_names.length;
	}

	public String AddressSpaceNameList(int index)
	{
		return Item(Active().space_names, index);
	}

	/** The index of the named address space, ignoring case; -1 when the device has none. */
	public int DecodeAddressSpace(String name)
	{
		String[] names = Active().space_names;
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].length() > 0 && names[i].equalsIgnoreCase(name))
			{
				error_text = "";
				return i;
			}
		}
		Fail("Unknown address space: " + name);
		return -1;
	}

	// ------------------------------------------------------------------ registers

	public int RegisterNameListCount()
	{
		return Active().register_names.length;
	}

	public String RegisterNameList(int index)
	{
		return Item(Active().register_names, index);
	}

	public int GeneralPurposeRegisterListCount()
	{
		return Active().general_purpose_count;
	}

	public String GeneralPurposeRegisterNameList(int index)
	{
		return (index < Active().general_purpose_count) ? Item(Active().register_names, index) : "";
	}

	public int CpuStateRegisterListCount()
	{
		return Active().cpu_state_names.length;
	}

	public String CpuStateRegisterNameList(int index)
	{
		return Item(Active().cpu_state_names, index);
	}

	/** "" when the device is no CPU. */
	public String GetProgramCounterName()
	{
		return Item(Active().cpu_state_names, 0);
	}

	/** Reads values.length registers in list order, starting at the named one. */
	public boolean ReadRegister(String name, long[] values)
	{
		return RegisterAccess(name, values, false);
	}

	/** Writes values.length registers in list order, starting at the named one. */
	public boolean WriteRegister(String name, long[] values)
	{
		return RegisterAccess(name, values, true);
	}

	public boolean ReadGeneralPurposeRegisters(long[] values)
	{
		Device device = Active();
		if (values.length > device.general_purpose_count)
			return Fail("Only " + device.general_purpose_count + " general purpose registers");
		System.arraycopy(device.register_values, 0, values, 0, values.length);
		return Succeed();
	}

	public boolean ReadCpuStateRegisters(long[] values)
	{
		Device device = Active();
		if (values.length > device.cpu_state_names.length)
			return Fail("Only " + device.cpu_state_names.length + " CPU state registers");
		for (int i = 0; i < values.length; i++)
			values[i] = device.register_values[device.register_slots[RegisterIndex(device, device.cpu_state_names[i])]];
		return Succeed();
	}

	public boolean SetRegisterBufferAddress(long address)
	{
		register_buffer_address = address;
		return Succeed();
	}

	// ------------------------------------------------------------------ memory

	public boolean ReadMemory(long address, int space, byte[] values)
	{
		long[] elements = new long[values.length];
		if (!MemoryAccess(address, space, 1, elements, false, false))
			return false;
		for (int i = 0; i < values.length; i++)
			values[i] = (byte) elements[i];
		return true;
	}

	public boolean ReadMemory(long address, int space, short[] values)
	{
		long[] elements = new long[values.length];
		if (!MemoryAccess(address, space, 2, elements, false, false))
			return false;
		for (int i = 0; i < values.length; i++)
			values[i] = (short) elements[i];
		return true;
	}

	public boolean ReadMemory(long address, int space, int[] values)
	{
		long[] elements = new long[values.length];
		if (!MemoryAccess(address, space, 4, elements, false, false))
			return false;
		for (int i = 0; i < values.length; i++)
			values[i] = (int) elements[i];
		return true;
	}

	public boolean ReadMemory(long address, int space, long[] values)
	{
		long[] elements = new long[values.length];
		if (!MemoryAccess(address, space, 8, elements, false, false))
			return false;
		System.arraycopy(elements, 0, values, 0, values.length);
		return true;
	}

	/** Reads bytes with access width size (0 the default). */
	public boolean ReadMemory(long address, int size, int space, byte[] values)
	{
		return AccessSizeIsValid(size) && ReadMemory(address, space, values);
	}

	public boolean WriteMemory(long address, int space, boolean verify, byte[] values)
	{
		long[] elements = new long[values.length];
		for (int i = 0; i < values.length; i++)
			elements[i] = values[i];
		return MemoryAccess(address, space, 1, elements, true, verify);
	}

	public boolean WriteMemory(long address, int space, boolean verify, short[] values)
	{
		long[] elements = new long[values.length];
		for (int i = 0; i < values.length; i++)
			elements[i] = values[i];
		return MemoryAccess(address, space, 2, elements, true, verify);
	}

	public boolean WriteMemory(long address, int space, boolean verify, int[] values)
	{
		long[] elements = new long[values.length];
		for (int i = 0; i < values.length; i++)
			elements[i] = values[i];
		return MemoryAccess(address, space, 4, elements, true, verify);
	}

	public boolean WriteMemory(long address, int space, boolean verify, long[] values)
	{
		return MemoryAccess(address, space, 8, values.clone(), true, verify);
	}

	/** Writes bytes with access width size (0 the default). */
	public boolean WriteMemory(long address, int size, int space, boolean verify, byte[] values)
	{
		return AccessSizeIsValid(size) && WriteMemory(address, space, verify, values);
	}

	/** Writes count elements of size bytes, each holding value. */
	public boolean FillMemory(long address, long value, int count, int size, boolean verify, int space)
	{
		if (size != 1 && size != 2 && size != 4 && size != 8)
			return Fail("Invalid fill size: " + size);
		if (count < 0)
			return Fail("Invalid fill count: " + count);
		long[] elements = new long[count];
		Arrays.fill(elements, value);
		return MemoryAccess(address, space, size, elements, true, verify);
	}

	/** Copies count bytes. */
	public boolean MoveMemory(long source, int source_space, long destination, int destination_space, int count,
			boolean verify)
	{
		if (count < 0)
			return Fail("Invalid move count: " + count);
		long[] bytes = new long[count];
		return MemoryAccess(source, source_space, 1, bytes, false, false)
				&& MemoryAccess(destination, destination_space, 1, bytes, true, verify);
	}

	/** Writes and verifies 0x55 and then 0xAA over byte_count bytes. */
	public boolean RAMTest(long address, int space, int size, int byte_count)
	{
		if (byte_count < 0)
			return Fail("Invalid byte count: " + byte_count);
		byte[] pattern = new byte[byte_count];
		for (byte value : new byte[] { 0x55, (byte) 0xAA })
		{
			Arrays.fill(pattern, value);
			if (!WriteMemory(address, size, space, true, pattern))
				return false;
		}
		return Succeed();
	}

	/** Writes and verifies the blocks in space 0; the bytes per second, -1 on a failure. */
	public int MemoryTest(long address, int blocks, int block_size, int write_size)
	{
		return TimedBlockWrites(address, blocks, block_size, write_size, true);
	}

	/** Writes the blocks in space 0 without verifying; the bytes per second, -1 on a failure. */
	public int DownloadSpeedTest(long address, int blocks, int block_size, int write_size)
	{
		return TimedBlockWrites(address, blocks, block_size, write_size, false);
	}

	/** Loads every run of the image file into space. */
	public boolean DownloadImage(String filename, int space, int write_size)
	{
		if (!AccessSizeIsValid(write_size))
			return false;
		ImageFileReader image = new ImageFileReader(filename, 1);
		if (!image.ImageFileIsOpen())
			return Fail(image.ErrorTextString());
		long[] address = new long[1];
		int[] count = new int[1];
		byte[] buffer = new byte[4096];
		while (image.GetBuffer(address, count, buffer))
		{
			if (!WriteMemory(address[0], write_size, space, false, Arrays.copyOf(buffer, count[0])))
				return false;
		}
		if (image.ErrorTextString().length() > 0)
			return Fail(image.ErrorTextString());
		return Succeed();
	}

	/** The image file's start address, -1 when it can't be read or names none. */
	public long LoadImageStartsAt(String filename)
	{
		ImageFileReader image = new ImageFileReader(filename, 1);
		if (!image.ImageFileIsOpen())
		{
			Fail(image.ErrorTextString());
			return -1;
		}
		if (image.GetStartAddress() == -1)
		{
			Fail("No start address in " + filename);
			return -1;
		}
		error_text = "";
		return image.GetStartAddress();
	}

	// ------------------------------------------------------------------ running

	/**
	 * Always true. A running target stops here at the lowest breakpoint ahead of where its run
	 * started, with the PC there.
	 */
	public boolean GetStatus()
	{
		Device device = Active();
		if (device.running)
		{
			boolean found = false;
			long stop_at = 0;
			for (long[] breakpoints : new long[][] { device.software_breakpoints, device.hardware_breakpoints })
			{
				for (long address : breakpoints)
				{
					int order = Long.compareUnsigned(address, device.run_from);
					boolean ahead = (order > 0) || (order == 0 && !device.run_passes_pc);
					if (address != AVAILABLE && ahead && (!found || Long.compareUnsigned(address, stop_at) < 0))
					{
						stop_at = address;
						found = true;
					}
				}
			}
			if (found)
			{
				device.register_values[device.program_counter] = stop_at;
				device.running = false;
			}
		}
		return Succeed();
	}

	/** "Running" or "Stopped". */
	public String StatusText()
	{
		return Active().running ? "Running" : "Stopped";
	}

	public boolean StopTarget()
	{
		Active().running = false;
		return Succeed();
	}

	/** Zeroes every device's registers, the PC too, and leaves them stopped. */
	public boolean ResetHaltTarget()
	{
		for (Device device : chain)
		{
			Arrays.fill(device.register_values, 0);
			device.running = false;
		}
		return Succeed();
	}

	/** As ResetHaltTarget, then every CPU runs from 0. */
	public boolean ResetRunTarget()
	{
		ResetHaltTarget();
		for (Device device : chain)
			if (device.program_counter >= 0)
				Run(device, 0, false);
		return Succeed();
	}

	public boolean RunTargetFromAddress(long address)
	{
		Device device = Cpu();
		if (device == null)
			return false;
		device.register_values[device.program_counter] = address;
		Run(device, address, false);
		return Succeed();
	}

	/** Runs from the PC, passing over a breakpoint at the PC itself. */
	public boolean RunTargetFromPC()
	{
		Device device = Cpu();
		if (device == null)
			return false;
		Run(device, device.register_values[device.program_counter], true);
		return Succeed();
	}

	/** Advances the PC count instructions; pc_cause[0] is the new PC. */
	public boolean SingleStep(int count, long[] pc_cause)
	{
		Device device = Cpu();
		if (device == null)
			return false;
		if (count < 1)
			return Fail("Invalid step count: " + count);
		device.running = false;
		device.register_values[device.program_counter] += (long) count * device.step_size;
		pc_cause[0] = device.register_values[device.program_counter];
		return Succeed();
	}

	// ------------------------------------------------------------------ breakpoints

	public boolean SetSoftwareBreakpoint(int number, int space, long address)
	{
		Device device = Active();
		if (number < 0 || number >= device.software_breakpoints.length)
			return Fail("Invalid software breakpoint number: " + number);
		if (SpaceOf(space) == null)
			return false;
		device.software_breakpoints[number] = address;
		return Succeed();
	}

	public boolean ClearSoftwareBreakpoint(int number)
	{
		Device device = Active();
		if (number < 0 || number >= device.software_breakpoints.length)
			return Fail("Invalid software breakpoint number: " + number);
		device.software_breakpoints[number] = AVAILABLE;
		return Succeed();
	}

	public boolean SetHardwareBreakpoint(int number, long address)
	{
		Device device = Active();
		if (number < 0 || number >= device.hardware_breakpoints.length)
			return Fail("Invalid hardware breakpoint number: " + number);
		device.hardware_breakpoints[number] = address;
		return Succeed();
	}

	public boolean ClearHardwareBreakpoint(int number)
	{
		Device device = Active();
		if (number < 0 || number >= device.hardware_breakpoints.length)
			return Fail("Invalid hardware breakpoint number: " + number);
		device.hardware_breakpoints[number] = AVAILABLE;
		return Succeed();
	}

	/** Fills each slot with its address or AVAILABLE; the slot count. */
	public int GetSoftwareBreakpoints(long[] addresses)
	{
		long[] slots = Active().software_breakpoints;
		System.arraycopy(slots, 0, addresses, 0, Math.min(slots.length, addresses.length));
		return slots.length;
	}

	/** Fills each slot with its address or AVAILABLE; the slot count. */
	public int GetHardwareBreakpoints(long[] addresses)
	{
		long[] slots = Active().hardware_breakpoints;
		System.arraycopy(slots, 0, addresses, 0, Math.min(slots.length, addresses.length));
		return slots.length;
	}

	/** True when a breakpoint is set at address; its number and whether it is a software one. */
	public boolean BreakpointMatchesThisAddress(long address, int[] number, boolean[] software)
	{
		Device device = Active();
		error_text = "";
		for (int i = 0; i < device.software_breakpoints.length; i++)
		{
			if (address != AVAILABLE && device.software_breakpoints[i] == address)
			{
				number[0] = i;
				software[0] = true;
				return true;
			}
		}
		for (int i = 0; i < device.hardware_breakpoints.length; i++)
		{
			if (address != AVAILABLE && device.hardware_breakpoints[i] == address)
			{
				number[0] = i;
				software[0] = false;
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ JTAG scans

	/** Shifts data_out into "IR" or "DR"; data_in gets what that register held before. */
	public boolean JTAGScanIO(String register, int bits, byte[] data_out, byte[] data_in)
	{
		return Scan(register, bits, data_out, data_in);
	}

	public boolean JTAGScanIOState(String register, String end_state, int bits, byte[] data_out, byte[] data_in)
	{
		return Scan(register, bits, data_out, data_in);
	}

	public boolean SingleDeviceScanIOState(String register, String end_state, int bits, byte[] data_out,
			byte[] data_in)
	{
		return Scan(register, bits, data_out, data_in);
	}

	// ------------------------------------------------------------------ CPU-specific calls

	public boolean tsARM7TDMI_ReadCoprocessorRegisters(int[] opcodes, long[] values)
	{
		return ReadCoprocessor(opcodes, values);
	}

	public boolean tsARM7TDMI_WriteCoprocessorRegisters(int[] opcodes, long[] values)
	{
		return WriteCoprocessor(opcodes, values);
	}

	public boolean tsARM9_ReadCoprocessorRegisters(int[] opcodes, long[] values)
	{
		return ReadCoprocessor(opcodes, values);
	}

	public boolean tsARM9_WriteCoprocessorRegisters(int[] opcodes, long[] values)
	{
		return WriteCoprocessor(opcodes, values);
	}

	public boolean tsARM11_ReadCoprocessorRegister(int[] opcodes, long[] values)
	{
		return ReadCoprocessor(opcodes, values);
	}

	public boolean tsARM11_WriteCoprocessorRegister(int[] opcodes, long[] values)
	{
		return WriteCoprocessor(opcodes, values);
	}

	public boolean tsCortexA8_ReadCoprocessorRegister(int[] opcodes, long[] values)
	{
		return ReadCoprocessor(opcodes, values);
	}

	public boolean tsCortexA8_WriteCoprocessorRegister(int[] opcodes, long[] values)
	{
		return WriteCoprocessor(opcodes, values);
	}

	public boolean tsXSCALE_Read32CoprocessorRegisters(int[] opcodes, long[] values)
	{
		return ReadCoprocessor(opcodes, values);
	}

	public boolean tsXSCALE_Write32CoprocessorRegisters(int[] opcodes, long[] values)
	{
		return WriteCoprocessor(opcodes, values);
	}

	public boolean tsXSCALE_Read64CoprocessorRegister(int opcode, long[] value)
	{
		return ReadCoprocessor(new int[] { opcode }, value);
	}

	public boolean tsXSCALE_Write64CoprocessorRegister(int opcode, long value)
	{
		return WriteCoprocessor(new int[] { opcode }, new long[] { value });
	}

	public boolean tsARM7TDMI_SetResetTimes(int pulse, int settle)
	{
		return KeepResetTimes(arm7_reset_times, pulse, settle);
	}

	public boolean tsARM7TDMI_SetResetType(boolean hard_reset)
	{
		arm7_hard_reset = hard_reset;
		return Succeed();
	}

	public boolean tsARM7TDMI_SetMemoryWaitCount(int wait_count)
	{
		arm7_memory_wait_count = wait_count;
		return Succeed();
	}

	public boolean tsARM9_SetResetTimes(int pulse, int settle)
	{
		return KeepResetTimes(arm9_reset_times, pulse, settle);
	}

	public boolean tsARM9_SetResetType(boolean hard_reset)
	{
		arm9_hard_reset = hard_reset;
		return Succeed();
	}

	public boolean tsMIPS32_SetResetTimes(int pulse, int settle)
	{
		return KeepResetTimes(mips32_reset_times, pulse, settle);
	}

	public boolean tsMIPS64_SetResetTimes(int pulse, int settle)
	{
		return KeepResetTimes(mips64_reset_times, pulse, settle);
	}

	public boolean tsMIPS32_EnterLittleEndianMode()
	{
		Active().endian = "LITTLE";
		return Succeed();
	}

	public boolean tsCortexA8_SetActiveCore(int core)
	{
		cortexa8_active_core = core;
		return Succeed();
	}

	public boolean tsXSCALE_SetMiniICacheMonitorAddress(long address)
	{
		xscale_monitor_address = address;
		return Succeed();
	}

	public boolean tsXSCALE_SetSingleStepWaitTime(int wait_time)
	{
		xscale_step_wait_time = wait_time;
		return Succeed();
	}

	public boolean tsATOM_BreakOnReset(int break_on_reset)
	{
		atom_break_on_reset = break_on_reset;
		return Succeed();
	}

	public boolean tsATOM_SetThread(int thread)
	{
		atom_thread = thread;
		return Succeed();
	}

	public boolean tsATOM_SetSOCPassword(byte[] password)
	{
		atom_soc_password = password.clone();
		return Succeed();
	}

	/** Fills the CPUID registers with zeros. */
	public boolean tsATOM_CpuId(int eax, int ecx, int[] registers)
	{
		Arrays.fill(registers, 0);
		return Succeed();
	}

	public boolean tsATOM_ReadMSR(int address, int modifier, long[] value)
	{
		value[0] = Active().msrs.getOrDefault(address, 0L);
		return Succeed();
	}

	public boolean tsATOM_WriteMSR(int address, long value)
	{
		Active().msrs.put(address, value);
		return Succeed();
	}

	public boolean TargetSpecific(byte[] command)
	{
		target_specific_command = command.clone();
		return Succeed();
	}

	// ------------------------------------------------------------------ helpers

	private boolean Fail(String message)
	{
		error_text = message;
		return false;
	}

	private boolean Succeed()
	{
		error_text = "";
		return true;
	}

	private Device Active()
	{
		return chain[active_device];
	}

	/** The active device when it is a CPU, else null with the error text set. */
	private Device Cpu()
	{
		if (Active().program_counter < 0)
		{
			Fail(Active().name + " is not a CPU");
			return null;
		}
		return Active();
	}

	private static void Run(Device device, long from, boolean passes_pc)
	{
		device.running = true;
		device.run_from = from;
		device.run_passes_pc = passes_pc;
	}

	private static String Item(String[] list, int index)
	{
		return (index >= 0 && index < list.length) ? list[index] : "";
	}

	private static void AddNumbered(ArrayList<String> names, String prefix, int count)
	{
		for (int i = 0; i < count; i++)
			names.add(prefix + i);
	}

	/** The assembly language of a CPU, which also names its family; "" when it is no CPU. */
	private static String Family(String cpu)
	{
		switch (cpu)
		{
			case "ARM7TDMI": case "ARM920T": case "ARM926T": case "ARM1136": case "CORTEXA8": case "XSCALE":
				return "ARM";
			case "MIPS32": case "MIPS64": case "PIC32":
				return "MIPS";
			case "PPC405": case "PPC440":
				return "PPC";
			case "ATOM":
				return "X86";
			default:
				return "";
		}
	}

	private static String[] VendorCpus(String vendor)
	{
		for (String[] row : VENDORS)
			if (row[0].equalsIgnoreCase(vendor))
				return Arrays.copyOfRange(row, 1, row.length);
		return new String[0];
	}

	private static String[] AllCpus()
	{
		ArrayList<String> cpus = new ArrayList<String>();
		for (String[] row : VENDORS)
			cpus.addAll(Arrays.asList(row).subList(1, row.length));
		return cpus.toArray(new String[0]);
	}

	/** The list's spelling of a CPU name, "" when no vendor has it. */
	private static String CpuName(String name)
	{
		for (String cpu : AllCpus())
			if (cpu.equalsIgnoreCase(name))
				return cpu;
		return "";
	}

	private boolean SpeedIsValid(int speed)
	{
		return (speed >= 1 && speed <= 8) || Fail("Invalid JTAG speed: " + speed);
	}

	/** Access widths 0 (the default), 1, 2, 4 and 8. */
	private boolean AccessSizeIsValid(int size)
	{
		return size == 0 || size == 1 || size == 2 || size == 4 || size == 8 || Fail("Invalid access size: " + size);
	}

	/** Index of the named register ignoring case, -1 when unknown. */
	private static int RegisterIndex(Device device, String name)
	{
		for (int i = 0; i < device.register_names.length; i++)
			if (device.register_names[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	private boolean RegisterAccess(String name, long[] values, boolean write)
	{
		Device device = Active();
		int first = RegisterIndex(device, name);
		if (first < 0)
			return Fail("Unknown register: " + name);
		if (first + values.length > device.register_names.length)
			return Fail("The register list ends before " + values.length + " registers from " + name);
		for (int i = 0; i < values.length; i++)
		{
			if (write)
				device.register_values[device.register_slots[first + i]] = values[i];
			else
				values[i] = device.register_values[device.register_slots[first + i]];
		}
		return Succeed();
	}

	/** The active device's space of that index, null with the error text set when it has none. */
	private Space SpaceOf(int space)
	{
		Space[] spaces = Active().spaces;
		if (space < 0 || space >= spaces.length || spaces[space] == null)
		{
			Fail("Invalid address space: " + space);
			return null;
		}
		return spaces[space];
	}

	/**
	 * Moves values (zeros when reading) as elements of size bytes between the caller and a space.
	 * Multi-byte elements follow the current endian.
	 */
	private boolean MemoryAccess(long address, int space, int size, long[] values, boolean write, boolean verify)
	{
		Space target = SpaceOf(space);
		if (target == null)
			return false;
		boolean little = Active().endian.equals("LITTLE");

		if (target.entries != null)
		{
			// A TLB: the address is an entry number
			if (write)
				target.entries.put(address, values.clone());
			else
			{
				long[] words = target.entries.getOrDefault(address, new long[0]);
				for (int i = 0; i < values.length; i++)
					values[i] = (i < words.length) ? words[i] : 0;
			}
			return Succeed();
		}

		// The DCC channel gives back what the host wrote, as a target program echoing it would
		if (target.channel != null && !write && target.channel.size() < values.length * size)
			return Fail("Command Timeout");
		for (int i = 0; i < values.length; i++)
		{
			for (int b = 0; b < size; b++)
			{
				int shift = 8 * (little ? b : size - 1 - b);
				long at = address + (long) i * size + b;
				if (target.channel != null && write)
					target.channel.add((byte) (values[i] >>> shift));
				else if (target.channel != null)
					values[i] |= (target.channel.remove() & 0xFFL) << shift;
				else if (write)
					target.Put(at, (byte) (values[i] >>> shift));
				else
					values[i] |= (target.Get(at) & 0xFFL) << shift;
			}
		}

		if (write && verify && target.channel == null)
		{
			long mask = (size == 8) ? -1L : (1L << (8 * size)) - 1;
			long[] read_back = new long[values.length];
			MemoryAccess(address, space, size, read_back, false, false);
			for (int i = 0; i < values.length; i++)
				if ((values[i] & mask) != read_back[i])
					return Fail("Verify Mismatch");
		}
		return Succeed();
	}

	/** Writes blocks of block_size units of write_size bytes in space 0 and times them. */
	private int TimedBlockWrites(long address, int blocks, int block_size, int write_size, boolean verify)
	{
		if (!AccessSizeIsValid(write_size))
			return -1;
		if (blocks < 0 || block_size < 0)
		{
			Fail("Invalid block count or size: " + blocks + ", " + block_size);
			return -1;
		}
		int block_bytes = block_size * Math.max(write_size, 1);
		byte[] block = new byte[block_bytes];
		long start = System.nanoTime();
		for (int b = 0; b < blocks; b++)
		{
			for (int i = 0; i < block_bytes; i++)
				block[i] = (byte) (b + i);
			if (!WriteMemory(address + (long) b * block_bytes, write_size, 0, verify, block))
				return -1;
		}
		long elapsed = Math.max(1, System.nanoTime() - start);
		error_text = "";
		return (int) Math.min(Integer.MAX_VALUE, (long) blocks * block_bytes * 1000000000L / elapsed);
	}

	/** Each scan register holds what was last shifted into it and gives back what it held. */
	private boolean Scan(String register, int bits, byte[] data_out, byte[] data_in)
	{
		int byte_count = (bits + 7) / 8;
		if (bits < 0 || data_out.length < byte_count || data_in.length < byte_count)
			return Fail("Invalid scan length: " + bits);
		byte[] shifted = Arrays.copyOf(data_out, byte_count);
		if (bits % 8 != 0)
			shifted[byte_count - 1] &= (byte) ((1 << (bits % 8)) - 1);

		byte[] previous;
		if (register.equalsIgnoreCase("IR"))
		{
			previous = ir_contents;
			ir_contents = shifted;
		}
		else if (register.equalsIgnoreCase("DR"))
		{
			previous = dr_contents;
			dr_contents = shifted;
		}
		else
			return Fail("Invalid scan register: " + register);
		for (int i = 0; i < byte_count; i++)
			data_in[i] = (i < previous.length) ? previous[i] : 0;
		return Succeed();
	}

	private boolean ReadCoprocessor(int[] opcodes, long[] values)
	{
		for (int i = 0; i < opcodes.length && i < values.length; i++)
			values[i] = Active().coprocessor_registers.getOrDefault(opcodes[i], 0L);
		return Succeed();
	}

	private boolean WriteCoprocessor(int[] opcodes, long[] values)
	{
		for (int i = 0; i < opcodes.length && i < values.length; i++)
			Active().coprocessor_registers.put(opcodes[i], values[i]);
		return Succeed();
	}

	private boolean KeepResetTimes(int[] times, int pulse, int settle)
	{
		times[0] = pulse;
		times[1] = settle;
		return Succeed();
	}
}
