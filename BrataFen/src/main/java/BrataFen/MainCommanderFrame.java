/*
 * Runs the BrataFen command window: main creates one MacraigorApi, shows the frame and connects
 * through ConnectDialog, either interactively or from a setup file named as the first program
 * argument. Lines from the command field, the user buttons and macro files all go through
 * ExecuteCommand. ExecuteCommand splits the line into tokens, picks a CommandTable row by the
 * first word and the active device's name, and hands the remaining tokens to a fresh instance of
 * that row's action class, which writes into the response area. The command history is a static
 * shared by every frame. The HTML menu pane lists only the rows that can run for the active
 * device, and it is rebuilt after a successful connect and whenever a command changes the active
 * device.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The command window and the program's start. It creates the API, connects through ConnectDialog,
 * then runs each typed line, user button or macro line through the command table.
 */
public class MainCommanderFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Added to after each command has run, so a command sees the one before it as LastCommand.
     */
    static APICommandHistory ApiCommandHistory = new APICommandHistory(50);

    /**
     * Sets the length of UserJButtons, the grid's column count and the loop bounds in jbInit and
     * Connect, so button indexes passed to ConnectDialog run from 0 to 9.
     */
    private static final int USER_BUTTON_COUNT = 10;
    /**
     * The single API instance, given by the constructor and passed to ConnectDialog and to every
     * action; ExecuteCommand and BuildMenuPane read the active device from it.
     */
    private MacraigorApi MacraigorApiJni;
    /**
     * The last ConnectDialog, which holds the user buttons and writes them to the startup file.
     */
    private ConnectDialog ConnectJDialog;
    /**
     * Created with the response area; Open, isOpen and ReadLine are its only uses, and together
     * with RunMacro they decide which file's line runs next.
     */
    private MacroFile CommandMacroFile;
    /**
     * True while a macro's lines are being run, so a nested macro only pushes its file.
     */
    private boolean macro_running = false;

    /**
     * One row per command and CPU list; the first row whose word and CPU list match runs.
     */
    private APICommandDescriptor[] CommandTable = {
        new APICommandDescriptor("ALL", "Read or write memory bytes", "byte", 2, "address", "[count]", "", "", "", "", 3, "address", "=", "value", "", "", "",
            new ByteAccess()),
        new APICommandDescriptor("ALL", "Read or write memory halfwords", "half", 2, "address", "[count]", "", "", "", "", 3, "address", "=", "value", "", "", "",
            new HalfAccess()),
        new APICommandDescriptor("ALL", "Read or write memory words", "word", 2, "address", "[count]", "", "", "", "", 3, "address", "=", "value", "", "", "",
            new WordAccess()),
        new APICommandDescriptor("ALL", "Read or write memory doublewords", "dword", 2, "address", "[count]", "", "", "", "", 3, "address", "=", "value", "", "", "",
            new DWordAccess()),
        new APICommandDescriptor("ALL", "Show memory as ASCII", "ascii", 2, "address", "[count]", "", "", "", "",
            new AsciiAccess()),
        new APICommandDescriptor("ALL", "Fill memory with a value", "fill", 5, "address", "value", "count", "size", "[t]", "",
            new FillMemory()),
        new APICommandDescriptor("ALL", "Copy memory", "move", 3, "source", "destination", "count", "", "", "",
            new MoveMemory()),
        new APICommandDescriptor("ALL", "Set or show the memory address space", "space", 1, "[name]", "", "", "", "", "",
            new AddressSpace()),
        new APICommandDescriptor("ALL", "Set or show the endian", "endian", 1, "[big/little]", "", "", "", "", "",
            new EndianAccess()),
        new APICommandDescriptor("ALL", "Read or write registers", "reg", 2, "[name]", "[count]", "", "", "", "", 3, "name", "=", "value", "", "", "",
            new RegisterAccess()),
        new APICommandDescriptor("ALL", "Show the general purpose registers", "gpr",
            new ShowGeneraPurposeRegisters()),
        new APICommandDescriptor("ALL", "List the register names", "regnames",
            new RegNamesList()),
        new APICommandDescriptor("ALL", "Read or write the program counter", "pc", 1, "[value]", "", "", "", "", "",
            new ReadWriteProgramCounter()),
        new APICommandDescriptor("ALL", "Show the CPU state and the instruction at the PC", "cpustate",
            new CpuState()),
        new APICommandDescriptor("ALL", "Run from the PC or from an address", "go", 1, "[address]", "", "", "", "", "",
            new RunTarget()),
        new APICommandDescriptor("ALL", "Stop the target", "halt",
            new HaltTarget()),
        new APICommandDescriptor("ALL", "Reset the target and let it run", "reset",
            new ResetRunTarget()),
        new APICommandDescriptor("ALL", "Reset the target and halt it", "resethalt",
            new ResetHaltTarget()),
        new APICommandDescriptor("ALL", "Single step and show the next instruction", "step", 1, "[count]", "", "", "", "", "",
            new SingleStepTarget()),
        new APICommandDescriptor("ALL", "Show the target status", "status",
            new TargetStatus()),
        new APICommandDescriptor("ALL", "Set, clear or list software breakpoints", "sbr", 2, "[number]", "[address]", "", "", "", "", 1, "all", "", "", "", "", "",
            new SetDeleteSBR()),
        new APICommandDescriptor("ALL", "Set, clear or list hardware breakpoints", "hbr", 2, "[number]", "[address]", "", "", "", "", 1, "all", "", "", "", "", "",
            new SetDeleteHBR()),
        new APICommandDescriptor("ALL", "Show all breakpoints", "bps",
            new ShowBreakpoints()),
        new APICommandDescriptor("ALL", "Disassemble at an address or where the last dasm stopped", "dasm", 1, "[address]", "", "", "", "", "",
            new GetDasm()),
        new APICommandDescriptor("ALL", "Assemble one instruction into memory", "asm", 3, "address", "to", "instruction...", "", "", "",
            new AssembleOpCodeIntoMemory()),
        new APICommandDescriptor("ALL", "Download an image file and set the PC to its start", "download", 2, "[file]", "[size]", "", "", "", "",
            new DownloadImageFile()),
        new APICommandDescriptor("ALL", "Upload memory to a hex or binary file", "upload", 5, "hex/bin", "size", "address", "count", "[file]", "",
            new UploadMemory()),
        new APICommandDescriptor("ALL", "Test RAM with address-line and pattern passes", "ramtest", 4, "address", "count", "size", "[t]", "", "",
            new RamTest()),
        new APICommandDescriptor("ALL", "Memory test", "memtest", 4, "blocks", "blocksize", "address", "size", "", "",
            new MemoryTest()),
        new APICommandDescriptor("ALL", "Download speed test", "speedtest", 4, "blocks", "blocksize", "address", "size", "", "",
            new DownloadSpeedTest()),
        new APICommandDescriptor("ALL", "Register test", "regtest", 1, "[passes]", "", "", "", "", "",
            new RegisterTest()),
        new APICommandDescriptor("ALL", "Continuous memory read or write", "crw", 3, "1", "size", "address", "", "", "", 4, "2", "size", "address", "value", "", "",
            new ContinuousReadWrite()),
        new APICommandDescriptor("ALL", "JTAG scan of the chain", "scanio", 3, "register", "bits", "[data...]", "", "", "",
            new ScanIO()),
        new APICommandDescriptor("ALL", "JTAG scan of the chain ending in a state", "scanstate", 4, "register", "state", "bits", "[data...]", "", "",
            new ScanState()),
        new APICommandDescriptor("ALL", "JTAG scan of the active device", "devscan", 4, "register", "state", "bits", "[data...]", "", "",
            new SingleDeviceScanState()),
        new APICommandDescriptor("ALL", "Set the JTAG speed", "speed", 1, "speed", "", "", "", "", "",
            new SetSpeed()),
        new APICommandDescriptor("ALL", "Set or show the active device", "device", 1, "[index]", "", "", "", "", "",
            new Device()),
        new APICommandDescriptor("ALL", "List the target CPUs", "targets",
            new TargetList()),
        new APICommandDescriptor("ALL", "Show the versions", "version",
            new GetVersion()),
        new APICommandDescriptor("ALL", "Wait a number of milliseconds", "delay", 1, "milliseconds", "", "", "", "", "",
            new Delay()),
        new APICommandDescriptor("ALL", "Run a macro file", "macro", 1, "[file]", "", "", "", "", "",
            new MacroDummy()),
        new APICommandDescriptor("ALL", "Set the register buffer address", "regbuffer", 1, "address", "", "", "", "", "",
            new SetRegisterBufferAddress()),
        new APICommandDescriptor("ALL", "Exit the program", "exit",
            new Exit()),
        new APICommandDescriptor("ARM7TDMI ARM920T ARM926T ARM1136 CORTEXA8 XSCALE", "Open the DCC terminal", "dcc",
            new ArmDCCTerminal()),
        new APICommandDescriptor("ARM7TDMI", "Read or write a coprocessor register", "cp", 2, "opcode", "[value]", "", "", "", "",
            new Arm7CoprocessorAccess()),
        new APICommandDescriptor("ARM7TDMI", "Set the memory wait count", "waitcount", 1, "count", "", "", "", "", "",
            new Arm7SetMemoryWaitCount()),
        new APICommandDescriptor("ARM7TDMI", "Set the reset pulse and settle times", "resettimes", 2, "pulse", "settle", "", "", "", "",
            new Arm7SetResetTimes()),
        new APICommandDescriptor("ARM7TDMI", "Set a hard (1) or soft (0) reset", "resettype", 1, "type", "", "", "", "", "",
            new Arm7SetResetType()),
        new APICommandDescriptor("ARM7TDMI", "RPM PMIC write (operation 7)", "ginzapmic", 2, "address", "data", "", "", "", "",
            new RpmArm7GinzaPmicWrite()),
        new APICommandDescriptor("ARM7TDMI", "RPM PMIC write (operation 8)", "kotopmic", 2, "address", "data", "", "", "", "",
            new RpmArm7KotoPmicWrite()),
        new APICommandDescriptor("ARM920T ARM926T", "Read or write a coprocessor register", "cp", 2, "opcode", "[value]", "", "", "", "",
            new Arm9CoprocessorAccess()),
        new APICommandDescriptor("ARM920T ARM926T", "Set the reset pulse and settle times", "resettimes", 2, "pulse", "settle", "", "", "", "",
            new Arm9SetResetTimes()),
        new APICommandDescriptor("ARM920T ARM926T", "Set a hard (1) or soft (0) reset", "resettype", 1, "type", "", "", "", "", "",
            new Arm9SetResetType()),
        new APICommandDescriptor("ARM1136", "Read or write a coprocessor register", "cp", 2, "opcode", "[value]", "", "", "", "",
            new Arm11CoprocessorAccess()),
        new APICommandDescriptor("ARM1136", "Read or write the TLB", "tlb", 5, "[way]", "[entry]", "[word0", "word1", "word2]", "",
            new ARM11TLB()),
        new APICommandDescriptor("ARM1136", "Show the micro TLBs", "microtlb",
            new ARM11MicroTLB()),
        new APICommandDescriptor("ARM1136", "Read or write the locked TLB", "lockedtlb", 4, "[entry]", "[word0", "word1", "word2]", "", "",
            new ARM11LockedTLB()),
        new APICommandDescriptor("CORTEXA8", "Read or write a coprocessor register", "cp", 2, "opcode", "[value]", "", "", "", "",
            new CortexA8CoprocessorAccess()),
        new APICommandDescriptor("CORTEXA8", "Set the active core", "core", 1, "core", "", "", "", "", "",
            new CortexA8SetActiveCore()),
        new APICommandDescriptor("XSCALE", "Read or write a 32-bit coprocessor register", "cp", 2, "opcode", "[value]", "", "", "", "",
            new XscaleCoprocessorAccess()),
        new APICommandDescriptor("XSCALE", "Read or write a 64-bit coprocessor register", "cp64", 2, "opcode", "[value]", "", "", "", "",
            new Xscale64BitCoprocessorAccess()),
        new APICommandDescriptor("XSCALE", "Set the mini instruction cache monitor address", "xmon", 1, "address", "", "", "", "", "",
            new XscaleSetMiniIcacheMonitorAddress()),
        new APICommandDescriptor("XSCALE", "Set the single step wait time", "stepwait", 1, "time", "", "", "", "", "",
            new XscaleSetSingleStepWaitTime()),
        new APICommandDescriptor("ATOM", "Run CPUID", "cpuid", 1, "eax", "", "", "", "", "",
            new AtomCpuId()),
        new APICommandDescriptor("ATOM", "Read a model specific register", "msr", 2, "address", "[modifier]", "", "", "", "",
            new AtomReadMSR()),
        new APICommandDescriptor("ATOM", "Write a model specific register", "wrmsr", 2, "address", "value", "", "", "", "",
            new AtomWriteMSR()),
        new APICommandDescriptor("ATOM", "Show the segment registers", "segments",
            new AtomSegments()),
        new APICommandDescriptor("ATOM", "Show the processor mode", "mode",
            new AtomMode()),
        new APICommandDescriptor("ATOM", "Set the current thread", "thread", 1, "thread", "", "", "", "", "",
            new AtomSetThread()),
        new APICommandDescriptor("ATOM", "Set the SOC password", "socpassword", 1, "byte...", "", "", "", "", "",
            new AtomSetSOCPassword()),
        new APICommandDescriptor("ATOM", "Set break on reset", "breakonreset", 1, "flag", "", "", "", "", "",
            new AtomBreakOnReset()),
        new APICommandDescriptor("ATOM", "Single step and show the CPU state", "steponly", 1, "[count]", "", "", "", "", "",
            new AtomStepOnly()),
        new APICommandDescriptor("MIPS32 PIC32", "Read or write the TLB", "tlb", 5, "[entry]", "[pagemask", "entryhi", "entrylo0", "entrylo1]", "",
            new MIPS32TLB()),
        new APICommandDescriptor("MIPS32 PIC32", "Set the reset pulse and settle times", "resettimes", 2, "pulse", "settle", "", "", "", "",
            new Mips32SetResetTimes()),
        new APICommandDescriptor("MIPS32 PIC32", "Enter little endian mode", "littleendian",
            new MipsSetEndian()),
        new APICommandDescriptor("MIPS64", "Read or write the TLB", "tlb", 4, "[entry]", "[pagemask", "entryhi", "entrylo]", "", "",
            new MIPS64TLB()),
        new APICommandDescriptor("MIPS64", "Set the reset pulse and settle times", "resettimes", 2, "pulse", "settle", "", "", "", "",
            new Mips64SetResetTimes()),
        new APICommandDescriptor("PPC440", "Read or write the TLB", "tlb", 5, "[entry]", "[word0", "tid", "word1", "word2]", "",
            new AmccTLB()),
        new APICommandDescriptor("PPC405", "Read or write the TLB", "tlb", 4, "[entry]", "[tlbhi", "tid", "tlblo]", "", "",
            new PPC4xxTLB())
    };

    // Swing Variables
    JTextArea            RespjTextArea     = new JTextArea();
    /**
     * Left side of the split pane, where echoed lines, command output and errors appear.
     */
    private JScrollPane  RespJScrollPane   = new JScrollPane(RespjTextArea);
    /**
     * Shows the page that BuildMenuPane writes; it stays empty until a connect succeeds.
     */
    JEditorPane          jEditorPane       = new JEditorPane();
    private JScrollPane  MenuJScrollPane   = new JScrollPane(jEditorPane);
    private JPanel       BottomJPanel      = new JPanel();
    private JPanel       UserButtonsJPanel = new JPanel();
    /**
     * Each label comes from ConnectDialog in Connect; until then every button shows
     * EMPTYUSERBUTTON.
     */
    JButton[]            UserJButtons      = new JButton[USER_BUTTON_COUNT];
    private JTextField   CommandJTextField = new JTextField();

    /**
     * The constructor only builds the widgets. ConnectJDialog stays null until Connect runs, so
     * Connect has to be called before any user button is pressed or edited, because both paths
     * read ConnectJDialog.
     */
    public MainCommanderFrame(MacraigorApi MacraigorApiMethods) {
        super("BrataFen");
        MacraigorApiJni  = MacraigorApiMethods;
        CommandMacroFile = new MacroFile(RespjTextArea);
        jbInit();
    }

    public static void main(String[] args) {
        // The frame is shown before Connect so the connect dialog has a visible parent.
        MainCommanderFrame frame = new MainCommanderFrame(new MacraigorApi());
        frame.setVisible(true);
        // With no argument, the empty string makes Connect show the dialog instead of reading a
        // setup file.
        frame.Connect((args.length > 0) ? args[0] : "");
    }

    /**
     * Response area on the left and menu pane on the right of a split pane; the user buttons sit
     * above the command field in the bottom panel.
     */
    private void jbInit() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(new Dimension(900, 600));

        JMenuBar MainJMenuBar = new JMenuBar();
        JMenu FileJMenu = new JMenu("File");
        JMenuItem ConnectJMenuItem = new JMenuItem("Connect...");
        ConnectJMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Connect("");
            }
        });
        FileJMenu.add(ConnectJMenuItem);
        MainJMenuBar.add(FileJMenu);
        setJMenuBar(MainJMenuBar);

        RespjTextArea.setEditable(false);
        RespjTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jEditorPane.setEditable(false);
        jEditorPane.setContentType("text/html");
        // The listener gets the frame itself, so a clicked link can reach the frame.
        jEditorPane.addHyperlinkListener(new MenuPaneHyperlinkListener(this));
        MenuJScrollPane.setPreferredSize(new Dimension(250, 400));
        JSplitPane MainJSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, RespJScrollPane, MenuJScrollPane);
        // A weight of 0.75 gives three quarters of any extra width to the response area and a
        // quarter to the menu pane.
        MainJSplitPane.setResizeWeight(0.75);

        // User buttons: a click runs the button's command, a right click or an empty button edits it
        UserButtonsJPanel.setLayout(new GridLayout(1, USER_BUTTON_COUNT, 2, 2));
        for (int i = 0; i < USER_BUTTON_COUNT; i++) {
            // The anonymous listeners need a fixed copy of the index, since i keeps changing in
            // the loop.
            final int btn_number = i;
            UserJButtons[i] = new JButton(ConnectDialog.EMPTYUSERBUTTON);
            // an unnamed button keeps its height
            UserJButtons[i].setPreferredSize(new Dimension(80, 25));
            UserJButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A left click on a button with no command opens the editor instead; see
                    // RunUserButton.
                    RunUserButton(btn_number);
                }
            });
            UserJButtons[i].addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        EditUserButton(btn_number);
                    }
                }
            });
            UserButtonsJPanel.add(UserJButtons[i]);
        }

        // Enter runs the line, Up and Down step through the command history
        CommandJTextField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        CommandJTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field is cleared before the line runs, and ExecuteCommand then echoes the
                // line and adds it to the history.
                String command_line = CommandJTextField.getText();
                CommandJTextField.setText("");
                ExecuteCommand(command_line);
            }
        });
        CommandJTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Up and Down only replace the field's text; ExecuteCommand calls Reset on the
                // history after every line it runs.
                if (e.getKeyCode() == KeyEvent.VK_UP) {
                    CommandJTextField.setText(ApiCommandHistory.PreviousCommand());
                }
                else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    CommandJTextField.setText(ApiCommandHistory.NextCommand());
                }
            }
        });

        BottomJPanel.setLayout(new BorderLayout());
        BottomJPanel.add(UserButtonsJPanel, BorderLayout.NORTH);
        BottomJPanel.add(CommandJTextField, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(MainJSplitPane, BorderLayout.CENTER);
        // The bottom panel goes under the split pane, so the command field stays at the foot of
        // the window.
        getContentPane().add(BottomJPanel, BorderLayout.PAGE_END);
    }

    /**
     * An empty setup_filename shows the modal ConnectDialog; a file name connects from that file
     * without showing it.
     */
    void Connect(String setup_filename) {
        // Each call makes a new dialog and drops the old one, so labels, button commands and
        // TargetConnected all come from the newest dialog.
        ConnectJDialog = new ConnectDialog(this, MacraigorApiJni, RespjTextArea, setup_filename);
        if (setup_filename.length() == 0) {
            // A modal dialog's setVisible blocks until it is closed, so the labels and the
            // connection check below see the state the user left.
            ConnectJDialog.setVisible(true);
        }
        for (int i = 0; i < USER_BUTTON_COUNT; i++) {
            UserJButtons[i].setText(ConnectJDialog.getUserButtonName(i));
        }
        // Without a connection the menu pane keeps whatever page it already had.
        if (ConnectJDialog.TargetConnected()) {
            BuildMenuPane();
        }
        // Puts the caret back in the command field after the dialog closes.
        CommandJTextField.requestFocusInWindow();
    }

    /**
     * Echoes the line at the start of a line of its own, then runs its first word's row on a fresh
     * instance of the row's action class with the rest of the line as parameters.
     */
    void ExecuteCommand(String command_line) {
        String response = RespjTextArea.getText();
        // Output that ended without a newline would otherwise run into the echo; for example, if
        // the area ends with "0x12", a "\n" is appended before "word 300000\n".
        if (response.length() > 0 && !response.endsWith("\n")) {
            RespjTextArea.append("\n");
        }
        RespjTextArea.append(command_line + "\n");
        StreamTokenizer ParameterTokens = new StreamTokenizer(new StringReader(command_line));
        // After resetSyntax every character is ordinary and numbers are not parsed. Characters '!'
        // to 255 become word characters and 0 to space become separators, so "word 0x300000 4"
        // gives the three words "word", "0x300000" and "4", and each arrives as a string in sval
        // for the action to parse.
        ParameterTokens.resetSyntax();
        ParameterTokens.wordChars('!', 255);
        ParameterTokens.whitespaceChars(0, ' ');
        // a quoted parameter may hold spaces, e.g. a file name
        ParameterTokens.quoteChar('"');
        try {
            // A blank or all-space line gives TT_EOF at once, so nothing runs and nothing is added
            // to the history.
            if (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) {
                String command = ParameterTokens.sval;
                // The active device is read before the command runs so the check after it can tell
                // whether the command changed the device, as "device 1" would.
                int active_device = MacraigorApiJni.GetActiveDevice();
                String device_name = MacraigorApiJni.GetDeviceName(active_device);
                APICommandDescriptor descriptor = FindCommand(command, device_name);
                if (descriptor == null) {
                    RespjTextArea.append("Unknown command: " + command + " for CPU " + device_name + "\n");
                }
                else if (descriptor.CmdActionClass instanceof MacroDummy) {
                    String filename = (ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) ? ParameterTokens.sval : "";
                    if (CommandMacroFile.Open(filename) && !macro_running) {
                        RunMacro();
                    }
                }
                else {
                    // A new object from the row's no-argument constructor means no state carries
                    // over between runs; the instance in the table serves only as a template. A
                    // class without such a constructor ends in the ReflectiveOperationException
                    // handler below.
                    APIAction action = descriptor.CmdActionClass.getClass().getDeclaredConstructor().newInstance();
                    if (!action.GetParametersAndRun(MacraigorApiJni, ParameterTokens, RespjTextArea)) {
                        String error_text = action.ErrorText();
                        // The action's own text is preferred, and the API's text is used only when
                        // the action gave an empty one.
                        RespjTextArea.append("Error: " + ((error_text.length() > 0) ? error_text : MacraigorApiJni.ErrorText()) + "\n");
                    }
                    if (MacraigorApiJni.GetActiveDevice() != active_device) {
                        // Both the menu and FindCommand depend on the device name, so a change of
                        // device needs a new menu.
                        BuildMenuPane();
                    }
                }
            }
        }
        catch (NumberFormatException except) {
            RespjTextArea.append("Missing or bad parameter: " + except.getMessage() + "\n");
        }
        catch (IOException except) {
            RespjTextArea.append("IO Error: " + except.getMessage() + "\n");
        }
        catch (InterruptedException except) {
            RespjTextArea.append("Interrupted: " + except.getMessage() + "\n");
        }
        catch (ReflectiveOperationException except) {
            RespjTextArea.append("Command Error: " + except + "\n");
        }
        // Unknown and failed lines are also kept so Up can recall them. Macro lines pass through
        // here too, so they are added before the "macro" line that started them, which is added
        // only once RunMacro returns.
        if (command_line.trim().length() > 0) {
            ApiCommandHistory.AddCommand(command_line);
        }
        // Runs after every line, including blank ones.
        ApiCommandHistory.Reset();
    }

    /**
     * The first row with this word, ignoring case, whose CPU list is ALL or names the device.
     */
    private APICommandDescriptor FindCommand(String command, String device_name) {
        // Table order decides ties. An ALL row comes before any CPU row with the same word, so it
        // always wins. For "cp" on an ARM926T, the ARM7TDMI row fails the CPU test and the
        // "ARM920T ARM926T" row is returned.
        for (APICommandDescriptor descriptor : CommandTable) {
            // equalsIgnoreCase, so "WORD" and "word" find the same row.
            if (descriptor.command.equalsIgnoreCase(command) && CpuListHolds(descriptor, device_name)) {
                return descriptor;
            }
        }
        return null;
    }

    private boolean CpuListHolds(APICommandDescriptor descriptor, String device_name) {
        // The list is split on single spaces, and both "ALL" and the device name are compared
        // without regard to case.
        for (String cpu : descriptor.cpu_specific_types.split(" ")) {
            if (cpu.equalsIgnoreCase("ALL") || cpu.equalsIgnoreCase(device_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the innermost macro's lines until every open macro has ended, including the "status"
     * that ReadLine gives at each file's end.
     */
    private void RunMacro() {
        // Set before the loop so any "macro" line read inside it only opens its file and does not
        // start a second loop.
        macro_running = true;
        // Lines are read one at a time from whichever file is current, and empty lines are
        // skipped.
        while (CommandMacroFile.isOpen()) {
            String command_line = CommandMacroFile.ReadLine();
            if (command_line.length() > 0) {
                ExecuteCommand(command_line);
            }
        }
        // Cleared only after every open file has ended, so the next typed "macro" starts a new
        // loop.
        macro_running = false;
    }

    private void RunUserButton(int btn_number) {
        String api_command = ConnectJDialog.getUserButtonApiCommand(btn_number);
        // A command that is empty or only spaces opens the editor, as a right click would.
        if (api_command.trim().length() == 0) {
            EditUserButton(btn_number);
        }
        else {
            ExecuteCommand(api_command);
        }
    }

    private void EditUserButton(int btn_number) {
        UserButtonDialog EditDialog = new UserButtonDialog(this, btn_number,
            ConnectJDialog.getUserButtonName(btn_number), ConnectJDialog.getUserButtonApiCommand(btn_number));
        EditDialog.setLocationRelativeTo(this);
        EditDialog.setVisible(true);
        // Nothing is stored unless Ok is true once the dialog has returned.
        if (EditDialog.Ok()) {
            ConnectJDialog.saveUserButton(btn_number, EditDialog.GetName(), EditDialog.GetApiCommand());
            // The label is read back from ConnectDialog, so the button shows what was stored.
            UserJButtons[btn_number].setText(ConnectJDialog.getUserButtonName(btn_number));
        }
    }

    /**
     * Writes an HTML page of the active device's commands, an index of links then one entry per
     * command, to a new temporary file, so the pane's links have a URL to resolve against.
     */
    private void BuildMenuPane() {
        // The device in use now decides which rows appear, so the page has to be rebuilt whenever
        // the device changes.
        String device_name = MacraigorApiJni.GetDeviceName(MacraigorApiJni.GetActiveDevice());
        StringBuilder index = new StringBuilder();
        StringBuilder entries = new StringBuilder();
        for (APICommandDescriptor descriptor : CommandTable) {
            // only the row that ExecuteCommand would run for this word
            if (FindCommand(descriptor.command, device_name) == descriptor) {
                // Each index link points at the anchor named after the command word that starts
                // its entry below.
                index.append("<a href=\"#" + descriptor.command + "\">" + descriptor.command + "</a><br>\n");
                entries.append("<a name=\"" + descriptor.command + "\"></a><h3>" + descriptor.command + "</h3>\n");
                entries.append("<p>" + descriptor.command_list_descriptor + "</p>\n<ul>\n");
                // Each form is printed as the command word followed by that form's parameter
                // names.
                for (int form = 0; form < descriptor.alternate_forms; form++) {
                    entries.append("<li>" + descriptor.command);
                    for (int i = 0; i < descriptor.parameter_count[form]; i++) {
                        entries.append(" " + descriptor.parameters[form][i]);
                    }
                    entries.append("</li>\n");
                }
                entries.append("</ul>\n");
            }
        }
        try {
            // Every rebuild makes a new file with a new URL; setPage does not reload a URL that is
            // already displayed, so reusing one file would leave the old page on screen.
            File MenuFile = File.createTempFile("BrataFenMenu", ".html");
            // Temporary pages are deleted when the program exits, so repeated rebuilds leave no
            // files behind.
            MenuFile.deleteOnExit();
            FileWriter MenuWriter = new FileWriter(MenuFile);
            MenuWriter.write("<html><body><h2>Commands for " + device_name + "</h2>\n" + index + entries + "</body></html>\n");
            MenuWriter.close();
            // The page is loaded from the file's URL, so the "#word" links resolve within the same
            // page.
            jEditorPane.setPage(MenuFile.toURI().toURL());
        }
        catch (IOException except) {
            // On failure the pane keeps its previous page and only the message is shown.
            RespjTextArea.append("Menu Pane Error: " + except.getMessage() + "\n");
        }
    }
}
