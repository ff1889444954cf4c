/*
 * Builds the modal setup dialog that chooses a JTAG interface device, its port or IP address and
 * its clock speed, plus either one target CPU or a scan chain of several devices, and then
 * connects through the MacraigorApi object. The constructor first loads saved settings from a
 * plain-text startup file into the connection fields and the CPU-list table model. It then builds
 * the device descriptor table, lays out the widgets and restores their selections from that state.
 * Pressing Ok, or passing a setup file name to the constructor, runs ConnectToTarget.
 * ConnectToTarget copies widget values back into the same fields, calls SetConnection,
 * InitializeTarget and per-device setup in that order, and records success. After a successful Ok,
 * the fields and table rows are written back to the startup file in the line order the reader
 * expects, followed by ten user button name and command pairs.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

/**
 * Because the dialog is modal, showing it blocks the caller until Ok or Cancel disposes it;
 * afterwards TargetConnected and the user button getters read the state the dialog left behind.
 */
public class ConnectDialog extends JDialog {
	private static final long serialVersionUID = 1L;
    public static final String EMPTYUSERBUTTON = " ";  // SPACE IS NECESSARY
    /**
     * Becomes true only when ConnectToTarget gets through SetConnection, InitializeTarget and
     * every SetJtagDeviceInfo call. It gates the file write on Ok and is what TargetConnected
     * reports; no code here sets it back to false.
     */
    private boolean successful_connection  = false;
    /**
     * Read once at construction and rewritten both by Ok and by saveUserButton; the constructor
     * picks it from the caller's name or an OS-dependent default.
     */
    private String   startup_filename;
    
    //JTAG Debug Device table contains names of DEVICES, CONNECTION Types
    //COMM Port Names, & JTAG Speeds
    private JtagConnectDescriptor[] JtagDeviceTable;
    private String connection_device;    //Name of Connection Device Type
    /**
     * Port text such as USB0, LPT1 or COM2, as listed in the port combo; devices whose name
     * contains ethernet keep USB0 here and use connection_ip_address instead.
     */
    private String connection_port;
    /**
     * One-based speed number kept as text; the speed combo index is this value minus one, so 3
     * selects the third label of the device's list. A value above 8 read from the file is reset to
     * 1.
     */
    private String connection_jtag_speed;
    /**
     * Read from and written to the startup file only for devices whose name contains ethernet, and
     * copied from the IP field on every connect.
     */
    private String connection_ip_address;
    /**
     * Rows of the JTAG scan chain, one per device, holding vendor, CPU name and, for
     * OtherJtagDevice rows, IR length, bypass opcode and bypass DR length. It is filled from the
     * startup file before the widgets exist and is rebuilt to a single row on connect when
     * multiple-device mode is off.
     */
    private JTableDataModel CpuListDataModel = new JTableDataModel();
    /**
     * Parallel arrays indexed by user button number 0 to 9; entry i of both is saved and restored
     * together as two consecutive startup file lines.
     */
    private String[] user_button_name        = new String[10];
    private String[] user_button_api_command = new String[10];
    
    // Define & Initiailize JAVA Swing Variables
    // Main CLASS CONTENT, On Right side of Border Layout
    private JPanel       CenterPanel                = new JPanel();
    private JPanel       ConnectParamsJPanel        = new JPanel();

    // Connection Block Declarations/Defenitions
    private JLabel       JLabelConnectionDevice     = new JLabel("JTAG Device");
    private JComboBox    JComboBoxJTAGDeviceList    = new JComboBox();
    private JComboBox    JComboBoxConnectionPort    = new JComboBox();
    private JLabel       JLabelCommPort             = new JLabel("JTAG Device Port");

    private JTextField   JTextFieldIPAddress        = new JTextField();
    private JLabel       JLabelIPAddress            = new JLabel("TCP/IP Address");

    private JLabel       JLabelBaudRate             = new JLabel("Baud Rate");
    private JComboBox    JComboBoxBaudRate          = new JComboBox();

    private JComboBox    JComboBoxConnectionJtagSpeed     = new JComboBox();
    private JLabel       JLabelDebugClockRate       = new JLabel("JTAG Clock Rate");

    // Target CPU(S) Block Declarations/Defenitions
    private JPanel       TargetCpusJPanel           = new JPanel();
    private JPanel       CpuSelectionJPanel         = new JPanel();
    private JLabel       JLabelTargetCPU            = new JLabel("Target CPU");
    private JComboBox    JComboBoxTargetVendorList  = new JComboBox();
    private JComboBox    JComboBoxTargetCPU         = new JComboBox();

    // "Other Jtag Device" Parameters Block Defenitions/Declarations
    private JPanel                JtagParametersPanel    = new JPanel();
    private JLabel                JLabelIRLength         = new JLabel("IR Length");
    /**
     * Starts at 1 and stays between 1 and 256 in steps of 1; each change rewrites the bypass
     * opcode and DR length fields.
     */
    private JSpinner              JSpinnerIRLength       = new JSpinner(new SpinnerNumberModel(1,1,256,1));
    private JLabel                JLabelBypassOpcode     = new JLabel("Bypass Opcode");
    private JTextField            JTextFieldBypassOpcode = new JTextField();
    private JLabel                JLabelDRBypassLength   = new JLabel("DR Bypass Length");
    private JTextField            JTextFieldDRBypassLength = new JTextField();

    // Multiple CPU Select  Block Declarations/Defenitions
    private JPanel       MultiCpuSelectPanel   = new JPanel();
    private JRadioButton JRadioButtonMultiCPU  = new JRadioButton("Multiple Devices");
    private JPanel       MultipleCpuButtonsPanel = new JPanel();
    private JButton      JButtonAdd            = new JButton("Add");
    private JButton      JButtonInsert            = new JButton("Insert");
    private JButton      JButtonDelete         = new JButton("Delete");
    /**
     * Shares CpuListDataModel, so rows the listeners add or delete through the model appear once
     * updateUI refreshes the table.
     */
    private JTable        JTableCpuList         = new JTable(CpuListDataModel);
    private JScrollPane   JScrollPaneCpuList    = new JScrollPane(JTableCpuList);

    // Bottom Button(OK/CANCEL) Declarations/Defenitions
    private JPanel       DialogButtonsJPanel    = new JPanel();
    private JButton      JButtonOK              = new JButton("Ok");
    private JButton      JButtonCancel          = new JButton("Cancel");
    /**
     * Receives every status and error message from connecting and from reading or writing the
     * startup file.
     */
    private JTextArea MainScreenJTextArea;
    /**
     * Supplies the device, vendor and target lists and carries out all connection calls.
     */
    private MacraigorApi MacraigorApiJni;

    /**
     * A non-empty setup_filename does two things: it replaces the default startup file path, and
     * it makes the dialog connect at once and dispose itself without being shown, skipping the
     * file write that Ok performs. Any exception during setup is printed and then swallowed.
     */
    public ConnectDialog(Frame parent, MacraigorApi MacraigorApiMethods,JTextArea MainScreenTextArea,String setup_filename) {
        super(parent);
        setSize(200, 400);
        Dimension ParentFrameSize = parent.getSize();
        // Uses only the parent's size, not its position, so the dialog's top-left corner lands at
        // half the parent's width and height from the screen origin; an 800 by 600 frame gives
        // (400, 300).
        setLocation ( ParentFrameSize.width/2 , ParentFrameSize.height/2 );
        setModal(true);
        String OSver = System.getProperty("os.name").toLowerCase();
        MainScreenJTextArea = MainScreenTextArea;
        MacraigorApiJni     = MacraigorApiMethods;
        // An empty name falls back to a file in the working directory when os.name contains win,
        // and to a file under /tmp otherwise. These two defaults are also the only names whose
        // absence ReadParametersFromStartupFile does not report.
        startup_filename    = (setup_filename.length()>0) ?
                              setup_filename :
                              (OSver.indexOf("win")>=0) ?
                              "OcdCommander.Startup" :
                              "/tmp/OcdCommander.Startup";

        try {
            // Defaults kept when the startup file is missing; this device name matches table entry
            // 0 only because ManageIODisplay compares names ignoring case.
            connection_device     = "Usb2Demon";
            connection_port       = "USB0";
            connection_jtag_speed = "1";
            // Cleared to empty strings first so that a missing startup file leaves blank buttons;
            // a file that ends early instead fills the remaining slots with EMPTYUSERBUTTON.
            for ( int i=0 ; i < user_button_name.length ; i++) {
                 user_button_name[i] = "";
            	 user_button_api_command[i] = "";
            }
            // Order matters: reading the file fills the connection fields and the CPU table, the
            // device table must exist before jbInit calls ManageIODisplay, and jbInit reads both
            // to set the widgets.
            ReadParametersFromStartupFile( startup_filename );
            CreateJtagDeviceTable();
            jbInit();
            pack();
            // Batch path: connect with whatever the file restored, then discard the dialog.
            if (setup_filename.length() > 0) 
            {
            	ConnectToTarget();
                this.dispose();
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Configures every widget and listener and lays out the panels. Last, it fills the device and
     * vendor combos from the API and selects the values restored from the startup file.
     */
    private void jbInit() throws Exception {
        int i;
        //----------Connection Device Block Defenitions -----------------------
        JLabelConnectionDevice.setMinimumSize ( new Dimension ( 50,15) );
        JLabelConnectionDevice.setPreferredSize ( new Dimension ( 50,15) );
        JComboBoxJTAGDeviceList.setMinimumSize( new Dimension ( 120,15 ) );
        JComboBoxJTAGDeviceList.setPreferredSize( new Dimension( 120, 21 ) );
        JComboBoxJTAGDeviceList.setMaximumRowCount(12);

        // Kept disabled while listeners and lists are built; it is enabled again near the end of
        // jbInit, once the saved selection has been applied.
        JComboBoxJTAGDeviceList.setEnabled(false);
        JComboBoxJTAGDeviceList.setToolTipText("Select Macraigor JTAG Interface Device from this list");
        // Selecting a device rebuilds the port and speed lists through ManageIODisplay. It then
        // resets the speed to its first entry, the highest rate in every descriptor, and resets
        // the port to its first entry when the port combo is enabled.
        JComboBoxJTAGDeviceList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ManageIODisplay( (String) JComboBoxJTAGDeviceList.getSelectedItem() );
                JComboBoxConnectionJtagSpeed.setSelectedIndex(0);
                // if port is enabled default selection to the first row
                if ( JComboBoxConnectionPort.isEnabled() )
                    JComboBoxConnectionPort.setSelectedIndex(0);
            }
        });
        JLabelCommPort.setMinimumSize ( new Dimension ( 30,15) );
        JLabelCommPort.setPreferredSize ( new Dimension ( 30,15) );
        JComboBoxConnectionPort.setMinimumSize( new Dimension( 50, 21 ) );
        JComboBoxConnectionPort.setPreferredSize(new Dimension(50 , 21 ) );
        JComboBoxConnectionPort.setMaximumRowCount(16);
        JComboBoxConnectionPort.setToolTipText("Select Host->Macraigor JTAG Device's USB address/LPT port/COM port from this List");
        JLabelIPAddress.setMinimumSize ( new Dimension ( 30,15) );
        JLabelIPAddress.setPreferredSize ( new Dimension ( 30,15) );
        JTextFieldIPAddress.setMinimumSize( new Dimension ( 50,21) );
        JTextFieldIPAddress.setPreferredSize( new Dimension ( 50,21) );
        JTextFieldIPAddress.setText("");
        JTextFieldIPAddress.setToolTipText("Enter TCP/IP Address of your mpDemon, in the form: xxx.xxx.xxx.xxx");

        JLabelBaudRate.setMinimumSize ( new Dimension ( 30,15 ) );
        JLabelBaudRate.setPreferredSize( new Dimension (30, 15 ) );
        JComboBoxBaudRate.setMinimumSize( new Dimension (50, 21 ) );
        JComboBoxBaudRate.setPreferredSize( new Dimension (50, 21) );
        JComboBoxBaudRate.setEditable(false);
        JComboBoxBaudRate.setToolTipText("Baud Rate used when Sending API Commands to mpDemon's Serial Port");
        JComboBoxBaudRate.addItem("9600");
        JComboBoxBaudRate.addItem("19200");
        JComboBoxBaudRate.addItem("38400");
        JComboBoxBaudRate.addItem("57600");
        JComboBoxBaudRate.addItem("115200");
        // 115200 is preselected; the baud rate is shown only for COM devices, and it is neither
        // written to the startup file nor passed to SetConnection.
        JComboBoxBaudRate.setSelectedItem("115200");

        JLabelDebugClockRate.setMinimumSize ( new Dimension ( 30,15) );
        JLabelDebugClockRate.setPreferredSize ( new Dimension ( 30,15) );
        JComboBoxConnectionJtagSpeed.setMinimumSize( new Dimension ( 70, 21 ) );
        JComboBoxConnectionJtagSpeed.setPreferredSize( new Dimension ( 70, 21 ) );
        JComboBoxConnectionJtagSpeed.setMaximumRowCount(16);
        JComboBoxConnectionJtagSpeed.setToolTipText("Selete the Clock Rate Used to Clock JTAG to the Target(s)");

        //----------Target CPU(S) Defination -----------------------
        JComboBoxTargetVendorList.setAlignmentX( 0.25f );
        JComboBoxTargetVendorList.setAlignmentY( 0.25f );
        JComboBoxTargetVendorList.setMinimumSize( new Dimension ( 120,21) );
        JComboBoxTargetVendorList.setPreferredSize( new Dimension ( 120,21) );
        JComboBoxTargetVendorList.setMaximumRowCount(20);

        JComboBoxTargetVendorList.setEnabled(false);
        JComboBoxTargetVendorList.setToolTipText("Select your Target CPU's Manufacturer OR OtherJtagDevice from this list");
        // Refills the CPU combo for the chosen vendor, or swaps it for the JTAG parameters panel
        // when OtherJtagDevice is chosen, then repacks because the visible widgets changed.
        JComboBoxTargetVendorList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBoxTargetCPU.removeAllItems();
                // The vendor name is fetched again from the API by the combo's selected index;
                // this works because the combo is filled from GetVendorList in index order.
                String vendor_name = MacraigorApiJni.GetVendorList(JComboBoxTargetVendorList.getSelectedIndex());
                if ( !((String) JComboBoxTargetVendorList.getSelectedItem()).equalsIgnoreCase("OtherJtagDevice") ) {
                    JComboBoxTargetCPU.setVisible(true);
                    JtagParametersPanel.setVisible(false);
                    for (int i=0 ; i < MacraigorApiJni.GetTargetListCount(vendor_name) ; i++) {
                        JComboBoxTargetCPU.addItem(MacraigorApiJni.GetTargetList(vendor_name,i));
                    }
                    JComboBoxTargetCPU.setSelectedIndex(0);
                }
                else {
                    JComboBoxTargetCPU.setVisible(false);
                    JtagParametersPanel.setVisible(true);
                }
                pack();
            }
        });
        JComboBoxTargetCPU.setMinimumSize( new Dimension ( 200 , 21 ) );
        JComboBoxTargetCPU.setPreferredSize( new Dimension ( 200, 21 ) );
        JComboBoxTargetCPU.setToolTipText("Select your Target CPU from this list");
        JComboBoxTargetCPU.setMaximumRowCount(20);
        JComboBoxTargetCPU.setVisible(false);

        //----------Other Jtag Device Config Defenition -----------------------
        JSpinnerIRLength.setMinimumSize ( new Dimension ( 50, 21 ) );
        JSpinnerIRLength.setPreferredSize( new Dimension (50, 21 ) );
        JSpinnerIRLength.setToolTipText("JTAG Instruction Register Length in bits");
        // Sets the bypass opcode to all ones across the IR length, which is the JTAG bypass
        // instruction, and resets the DR bypass length to 1.
        JSpinnerIRLength.addChangeListener( new ChangeListener() {
            public void stateChanged(ChangeEvent ev) {
                int opcode = 0;
                // For a length of 4 the loop shifts and adds four times, giving 1, 3, 7, 15, which
                // is binary 1111; IntToHexString turns that into the hex text for the field.
                int current_value = Integer.parseInt(JSpinnerIRLength.getValue().toString());
                for (int i=0 ; i < current_value ; i++) {
                    opcode <<= 1;
                    opcode++;
                }
                JTextFieldBypassOpcode.setText(UnsignedNumber.IntToHexString(opcode));
                JTextFieldDRBypassLength.setText("1");
            }
        });
        JTextFieldBypassOpcode.setMinimumSize ( new Dimension ( 60 ,21 ) );
        JTextFieldBypassOpcode.setPreferredSize ( new Dimension ( 60 ,21 ) );
        JTextFieldBypassOpcode.setToolTipText("Opcode shited into the JTAG Instruction Register to put chip in bypass, JTAG standard = all 1's");
        // Matches the spinner's starting IR length of 1, whose all-ones opcode is 1.
        JTextFieldBypassOpcode.setText("1");

        JTextFieldDRBypassLength.setMinimumSize( new Dimension ( 50 ,21 ) );
        JTextFieldDRBypassLength.setPreferredSize ( new Dimension ( 50 ,21 ) );
        JTextFieldDRBypassLength.setText("1");
        JTextFieldDRBypassLength.setToolTipText("JTAG Data Register length when chip is in bypass mode, JTAG standard = 1");

        //----------Multi Jtag Select Defination -----------------------
        JRadioButtonMultiCPU.setMinimumSize ( new Dimension ( 150,23 ) );
        JRadioButtonMultiCPU.setPreferredSize ( new Dimension ( 150,23 ) );
        JRadioButtonMultiCPU.setToolTipText("Create a Multiple CPUs/OtherJtagDevices List, in SDI <- Device0 .. DeviceN <- SDO Order");
        // Turning multiple-device mode on enables editing of the chain and shows the table.
        // Turning it off hides the table but keeps its rows until ConnectToTarget replaces them.
        JRadioButtonMultiCPU.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if ( JRadioButtonMultiCPU.isSelected() ) {
                  JButtonAdd.setEnabled(true);
                  JButtonInsert.setEnabled(true);
                  JButtonDelete.setEnabled(true);
                  // A lone row is overwritten with the current vendor and CPU and zeroed JTAG
                  // values, so the list starts from what is selected now rather than from the
                  // startup file.
                  if ( CpuListDataModel.getRowCount() == 1 ) 
                  {
                      CpuListDataModel.UpdateRow(
                          0,
                          (String) JComboBoxTargetVendorList.getSelectedItem(),
                          (String) JComboBoxTargetCPU.getSelectedItem(),
                          0,
                          0,
                          0);
                  }
                  JScrollPaneCpuList.setVisible(true);
                  JScrollPaneCpuList.setEnabled(true);
                  JTableCpuList.setEnabled(true);
              }
              else {
                  JButtonAdd.setEnabled(false);
                  JButtonInsert.setEnabled(false);
                  JButtonDelete.setEnabled(false);
                  JScrollPaneCpuList.setVisible(false);
                  JScrollPaneCpuList.setEnabled(false);
                  JTableCpuList.setEnabled(false);
              }
              pack();
           }
        });
        JButtonAdd.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JButtonAdd.setMargin(new Insets(2,10,2,10));
        JButtonAdd.setEnabled(false);
        JButtonAdd.setToolTipText("Add Currently Selected CPU/OtherJtagDevice to Multiple CPUs/OtherJtagDevices List");
        // Appends the current selection as the last row. A normal CPU gets zeros for the JTAG
        // fields, while an OtherJtagDevice row gets no CPU name and takes the spinner and text
        // field values.
        JButtonAdd.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ( !((String) JComboBoxTargetVendorList.getSelectedItem()).equalsIgnoreCase("OtherJtagDevice") ) {
                     CpuListDataModel.AddRow(CpuListDataModel.getRowCount(),
                             (String) JComboBoxTargetVendorList.getSelectedItem(),
                             (String) JComboBoxTargetCPU.getSelectedItem(),
                             0,
                             0,
                             0);
                }
                else {
                    // Prefixing 0x0 means field text such as F reaches HexStringToLong as 0x0F.
                    CpuListDataModel.AddRow(CpuListDataModel.getRowCount(),
                            (String) JComboBoxTargetVendorList.getSelectedItem(),
                            "",
                            (Integer) JSpinnerIRLength.getValue(),
                            UnsignedNumber.HexStringToLong("0x0"+JTextFieldBypassOpcode.getText()),
                            Integer.parseInt(JTextFieldDRBypassLength.getText()));
                }
                // Redraws the table so it shows the model's new row count.
                JTableCpuList.updateUI();
            }
        });

        JButtonInsert.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JButtonInsert.setMargin(new Insets(2,10,2,10));
        JButtonInsert.setEnabled(false);
        JButtonInsert.setToolTipText( "Insert (At the Highlighed Postion) the Currently Selected CPU/Device into Multiple CPUs/OtherJtagDevices List");
        JButtonInsert.addActionListener( new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // Does nothing unless a row is highlighted; the new row is added at the highlighted
               // index, using the same field rules as Add.
               if ( JTableCpuList.getSelectedRow() >= 0 ) {
                    if ( !((String) JComboBoxTargetVendorList.getSelectedItem()).equalsIgnoreCase("OtherJtagDevice") ) {
                        CpuListDataModel.AddRow(JTableCpuList.getSelectedRow(),
                            (String) JComboBoxTargetVendorList.getSelectedItem(),
                            (String) JComboBoxTargetCPU.getSelectedItem(),
                            0,
                            0,
                            0);
                    }
                    else {
                        CpuListDataModel.AddRow(JTableCpuList.getSelectedRow(),
                                (String) JComboBoxTargetVendorList.getSelectedItem(),
                                "",
                                (Integer) JSpinnerIRLength.getValue(),
                                UnsignedNumber.HexStringToLong("0x0"+JTextFieldBypassOpcode.getText()),
                                Integer.parseInt(JTextFieldDRBypassLength.getText()));
                    }
                    JTableCpuList.updateUI();
              }
           }
       });

        JButtonDelete.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JButtonDelete.setMargin(new Insets(2,10,2,10));
        JButtonDelete.setToolTipText("Delete the Highlighted CPU/Device from the Multiple CPUs/OtherJtagDevices List");
        JButtonDelete.setEnabled(false);
        JButtonDelete.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A click with no highlighted row deletes nothing.
                if ( JTableCpuList.getSelectedRow() >= 0 ) {
                    CpuListDataModel.DeleteRow(JTableCpuList.getSelectedRow());
                }
                JTableCpuList.updateUI();
            }
        });
        JTableCpuList.setRowSelectionAllowed(true);
        JTableCpuList.setToolTipText("Multiple CPUs/OtherJtagDevices List, showing the JTAG Scan Chain in SDI <- Device0 .. DeviceN <- SDO Order");
        // The column constants come from the model; only these three widths are set, and the other
        // columns keep the table's default widths.
        JTableCpuList.getColumnModel().getColumn( CpuListDataModel.INDEX ).setPreferredWidth( 40 );
        JTableCpuList.getColumnModel().getColumn( CpuListDataModel.VENDOR ).setPreferredWidth( 100 );
        JTableCpuList.getColumnModel().getColumn( CpuListDataModel.IR_LENGTH ).setPreferredWidth( 40 );
        JScrollPaneCpuList.setMinimumSize( new Dimension ( 210 , 200 ) );
        JScrollPaneCpuList.setPreferredSize( new Dimension ( 210 , 200 ) );

        //----------Bottom Button Defination -----------------------
        JButtonOK.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JButtonOK.setBackground ( java.awt.Color.lightGray );
        JButtonOK.setAlignmentX(Component.RIGHT_ALIGNMENT);
        JButtonOK.setMinimumSize(new Dimension(80, 25));
        JButtonOK.setPreferredSize(new Dimension(80, 24));
        JButtonOK.setHorizontalTextPosition(SwingConstants.CENTER);
        JButtonOK.setToolTipText("Enter Main Window, Save Current Setting and Connect to Target(s)");
        // Connects first and saves the startup file only if the connection succeeded, so a failed
        // attempt leaves the previous file as it was. The dialog closes either way, and callers
        // learn the outcome from TargetConnected.
        JButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConnectToTarget();
                //store configuration details in the startup file
                if ( successful_connection )
                {
                    WriteParametersToStartupFile(startup_filename);
                }
                dispose();
            }
        });

        JButtonCancel.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JButtonCancel.setBackground ( java.awt.Color.lightGray );
        JButtonCancel.setMinimumSize(new Dimension(80, 25));
        JButtonCancel.setPreferredSize(new Dimension(80, 25));
        JButtonCancel.setMargin(new Insets(2,10,2,10));
        JButtonCancel.setMnemonic('0');
        JButtonCancel.setToolTipText("Enter Main Screen Without Saving Settings or Connecting to Target(s)");
        JButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes without connecting or saving, so successful_connection keeps whatever
                // value it had.
                dispose();
            }
        });

        // Draw & LAY OUT EACH BLOCK
        setTitle("Ocd Commander Setup");
        // Fixed 10 by 10 fillers on the line-start and line-end sides give side margins around the
        // central panel.
        getContentPane().setLayout( new BorderLayout(5,10) );
        getContentPane().add(new Box.Filler(new Dimension(10,10), new Dimension(10,10), new Dimension(10,10)), BorderLayout.BEFORE_LINE_BEGINS );
        getContentPane().add(new Box.Filler(new Dimension(10,10), new Dimension(10,10), new Dimension(10,10)), BorderLayout.AFTER_LINE_ENDS);

       //----------CenterPanel Layout Code-----------------------
        CenterPanel.setLayout( new BoxLayout ( CenterPanel,BoxLayout.Y_AXIS) );
        // Five label and field pairs fill ten of the twelve grid cells in the order they are
        // added; GridLayout still gives hidden widgets their cells, so the grid does not reflow
        // when fields are hidden.
        ConnectParamsJPanel.setLayout( new GridLayout( 3, 4, 10, 5 ) );
        ConnectParamsJPanel.setBorder( new TitledBorder(
            new BevelBorder(BevelBorder.RAISED), "Connection Parameters"));

        ConnectParamsJPanel.add(JLabelConnectionDevice);
        ConnectParamsJPanel.add(JComboBoxJTAGDeviceList);
        ConnectParamsJPanel.add(JLabelCommPort);
        ConnectParamsJPanel.add(JComboBoxConnectionPort);
        ConnectParamsJPanel.add(JLabelIPAddress);
        ConnectParamsJPanel.add(JTextFieldIPAddress);
        ConnectParamsJPanel.add(JLabelBaudRate);
        ConnectParamsJPanel.add(JComboBoxBaudRate);
        ConnectParamsJPanel.add(JLabelDebugClockRate);
        ConnectParamsJPanel.add(JComboBoxConnectionJtagSpeed);

        CenterPanel.add( ConnectParamsJPanel );

        //--------- Target Cpus Panel-----------
        // Add(CenterPanel, TargetCpusJPanel)
        TargetCpusJPanel.setLayout( new BoxLayout( TargetCpusJPanel , BoxLayout.Y_AXIS) );
        TargetCpusJPanel.setBorder( new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Target CPU(s)"));

        // Add(TargetCpusJPanel, CpuSelectionJPanel)
        CpuSelectionJPanel.setLayout ( new FlowLayout( FlowLayout.LEFT , 10 , 10 ) );
        CpuSelectionJPanel.add( JLabelTargetCPU );
        CpuSelectionJPanel.add( JComboBoxTargetVendorList );
        CpuSelectionJPanel.add( JComboBoxTargetCPU );
        TargetCpusJPanel.add( CpuSelectionJPanel );

        // Add(TargetCpusJPanel, JtagParametersPanel)
        JtagParametersPanel.setLayout( new FlowLayout( FlowLayout.LEFT , 10 , 10 ) );
        JtagParametersPanel.setBorder( new TitledBorder("JTAG Parameters") );
        JtagParametersPanel.setVisible(false);
        JtagParametersPanel.add( JLabelIRLength );
        JtagParametersPanel.add( JSpinnerIRLength );
        JtagParametersPanel.add( JLabelBypassOpcode );
        JtagParametersPanel.add( JTextFieldBypassOpcode );
        JtagParametersPanel.add( JLabelDRBypassLength );
        JtagParametersPanel.add( JTextFieldDRBypassLength );
        TargetCpusJPanel.add( JtagParametersPanel );

        // Add(TargetCpusJPanel, MultiCpuSelectPanel)
        MultiCpuSelectPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10 , 10 ) );
        MultiCpuSelectPanel.add( JRadioButtonMultiCPU );
        TargetCpusJPanel.add( MultiCpuSelectPanel );

        //--- MultipleCpuButtonsPanel Layout (Add, Insert, Delete)
        MultipleCpuButtonsPanel.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 10 ) );
        MultipleCpuButtonsPanel.add(JButtonAdd);
        MultipleCpuButtonsPanel.add(JButtonInsert);
        MultipleCpuButtonsPanel.add(JButtonDelete);
        TargetCpusJPanel.add( MultipleCpuButtonsPanel );

        // Add(TargetCpuJPanel, JScrollPaneCpuList)
        TargetCpusJPanel.add( JScrollPaneCpuList );

        CenterPanel.add( TargetCpusJPanel );


        // Add(ContentPane, CenterPanel)
        getContentPane().add( CenterPanel,BorderLayout.CENTER);

        //--------- Dialog Bottom Buttons -----------
        DialogButtonsJPanel.setLayout(new FlowLayout( FlowLayout.CENTER , 10 , 10 ) );
        DialogButtonsJPanel.add( JButtonOK );
        DialogButtonsJPanel.add( JButtonCancel );
        getContentPane().add( DialogButtonsJPanel, BorderLayout.PAGE_END );

        //--------- Set GUI State Based On Setup Data Retreived From Startup File-----------
        for (i=0 ; i<MacraigorApiJni.GetDeviceListCount() ; i++) {
            // Filled in API index order; from here on, each selection in this combo runs the
            // device listener.
            JComboBoxJTAGDeviceList.addItem(MacraigorApiJni.GetDeviceList(i));
        }
        // Selecting the saved device runs the device listener, which resets port and speed to
        // their first entries, so the saved port and speed are applied only afterwards.
        JComboBoxJTAGDeviceList.setSelectedItem(connection_device);
        // Called directly so the port and speed lists are built from connection_device itself; an
        // unknown name is reported inside ManageIODisplay and falls back to the first table entry.
        ManageIODisplay(connection_device);
        JComboBoxConnectionPort.setSelectedItem(connection_port);
        // The stored speed is one-based and the combo is zero-based, so speed 3 selects index 2.
        JComboBoxConnectionJtagSpeed.setSelectedIndex(Integer.parseInt(connection_jtag_speed)-1);

        // Filled in API index order, which the vendor listener relies on when it looks a vendor up
        // by its selected index.
        for (i=0; i<MacraigorApiJni.GetVendorListCount(); i++) {
            JComboBoxTargetVendorList.addItem(MacraigorApiJni.GetVendorList(i));
        }

        // Advances i past leading rows whose vendor is OtherJtagDevice, so the vendor and CPU
        // combos are seeded from the first row that names a CPU; for two OtherJtagDevice rows
        // followed by a CPU row, i ends at 2.
        for (i=0 ;
             (((String)CpuListDataModel.getValueAt(i, CpuListDataModel.VENDOR)).equalsIgnoreCase("OtherJtagDevice")) &&
             (i<CpuListDataModel.getRowCount()) ;
              i ++) {}

        // IF CPU is NOT OtherJtagDevice JComboBoxTargetCPU is Displayed, else JtagParametersPanel is Displayed
        JComboBoxTargetVendorList.setSelectedItem(CpuListDataModel.getValueAt(i, CpuListDataModel.VENDOR));
        // Selecting the vendor just above ran its listener, which filled this combo with that
        // vendor's CPUs, so the saved CPU name can now be matched.
        JComboBoxTargetCPU.setSelectedItem(CpuListDataModel.getValueAt(i, CpuListDataModel.CPU));
        JComboBoxTargetVendorList.setEnabled(true);
        JComboBoxJTAGDeviceList.setEnabled(true);
        // The CPU combo is shown and the parameters panel hidden here, whatever the vendor
        // listener chose.
        JComboBoxTargetCPU.setVisible(true);
        JtagParametersPanel.setVisible(false);

        // A chain of more than one row turns multiple-device mode back on; a single row leaves it
        // off with the table hidden.
        if ( CpuListDataModel.getRowCount() > 1 ) {
            JButtonAdd.setEnabled(true);
            JButtonInsert.setEnabled(true);
            JButtonDelete.setEnabled(true);
            JRadioButtonMultiCPU.setSelected(true);
            JScrollPaneCpuList.setVisible(true);
            JScrollPaneCpuList.setEnabled(true);
            JTableCpuList.setEnabled(true);
            pack();
        }
        else {
            JRadioButtonMultiCPU.setSelected(false);
            JButtonAdd.setEnabled(false);
            JButtonInsert.setEnabled(false);
            JButtonDelete.setEnabled(false);
            JScrollPaneCpuList.setVisible(false);
            JScrollPaneCpuList.setEnabled(false);
            JTableCpuList.setEnabled(false);
        }
    }

    public boolean TargetConnected () {
        return successful_connection;
    }

    /**
     * Stores the pair and at once rewrites the whole startup file, including the current
     * connection fields and CPU rows; button numbers of 10 or more are ignored.
     */
    public void saveUserButton(int btn_number, String name, String api_command) {
        if ( btn_number < user_button_name.length ) {
            user_button_name[btn_number] = name;
            user_button_api_command[btn_number] = api_command;
            WriteParametersToStartupFile(startup_filename);
        }
    }

    /**
     * Falls back to EMPTYUSERBUTTON for button numbers of 10 or more, or when the slot holds null.
     */
    public String getUserButtonName(int btn_number) {
        if ( btn_number < user_button_name.length ) {
            return (user_button_name[btn_number] != null) ? user_button_name[btn_number] : EMPTYUSERBUTTON;
        }
        return EMPTYUSERBUTTON;
    }

    public String getUserButtonApiCommand(int btn_number) {
        // Bounds are checked against the name array, which has the same length, 10, as the command
        // array.
        if ( btn_number < user_button_name.length ) {
            return (user_button_api_command[btn_number] != null) ? user_button_api_command[btn_number] : EMPTYUSERBUTTON;
        }
        return EMPTYUSERBUTTON;
    }

    /**
     * Hides and disables every port-related widget, then shows only those that fit the device's
     * connection type. USB gets ports USB0 to USB15, parallel and serial get LPT1 to LPT3 or COM1
     * to COM3, COM also shows the baud rate, and ETHERNET shows the IP field.
     */
    private void ManageIODisplay (String connection_device) {
        int device;
        //Disable ALL Comm Ports
        JLabelIPAddress.setVisible(false);
        JTextFieldIPAddress.setEnabled(false);
        JTextFieldIPAddress.setVisible(false);
        JLabelBaudRate.setVisible(false);
        JComboBoxBaudRate.setEnabled(false);
        JComboBoxBaudRate.setVisible(false);
        JLabelCommPort.setVisible(false);
        JComboBoxConnectionPort.setEnabled(false);
        JComboBoxConnectionPort.setVisible(false);
        // Emptied before the lookup, so a device type that adds no ports, such as ETHERNET, leaves
        // the combo empty.
        JComboBoxConnectionPort.removeAllItems();

        // Linear, case-insensitive search of the descriptor table; when nothing matches, the loop
        // ends with device equal to the table length.
        for (device=0 ; device < JtagDeviceTable.length; device++) {
            if  (JtagDeviceTable[device].getDeviceName().equalsIgnoreCase(connection_device))
                break;
        }

        // An unknown name, such as one from an edited startup file, is reported in the main window
        // and replaced by entry 0 so the code below still has speeds and ports to show.
        if (device >= JtagDeviceTable.length) {
            MainScreenJTextArea.append("INVALID JTAG DEVICE: " + connection_device + " IN " + startup_filename);
            device=0; //default to someting
        }

        // Configure supportd speeds for this connection type
        JComboBoxConnectionJtagSpeed.removeAllItems();
        // Every descriptor holds exactly eight speed labels, added in table order, so combo index
        // i corresponds to API speed i+1.
        for (int i=0 ; i<8 ;i++) {
            JComboBoxConnectionJtagSpeed.addItem(JtagDeviceTable[device].getSpeed(i));
        }

        // Configure supported ports for this connection type
        if ( JtagDeviceTable[device].getConnectionType().equalsIgnoreCase("USB") ) {
            // Sixteen addresses, USB0 to USB15, are added for every USB-type device; for the one
            // device excluded just below, the combo stays hidden and disabled and ConnectToTarget
            // uses USB0.
            for (int i=0; i < 16; i++) {
                JComboBoxConnectionPort.addItem(JtagDeviceTable[device].getConnectionType() + Integer.toString(i));
            }
            // wifi demon comm port is always 0
            if ( !JtagDeviceTable[device].getDeviceName().equalsIgnoreCase("WifiDemon") ){
                JComboBoxConnectionPort.setVisible(true);
                JComboBoxConnectionPort.setEnabled(true);
            }
        }
        else if ( JtagDeviceTable[device].getConnectionType().equalsIgnoreCase("LPT") ||
                  JtagDeviceTable[device].getConnectionType().equalsIgnoreCase("COM") ) {

            // Ports start at 1 here, giving three entries such as LPT1, LPT2 and LPT3.
            for (int i=1; i < 4; i++) {
                JComboBoxConnectionPort.addItem(JtagDeviceTable[device].getConnectionType() + Integer.toString(i));
            }
            JLabelCommPort.setVisible(true);
            JComboBoxConnectionPort.setVisible(true);
            JComboBoxConnectionPort.setEnabled(true);
            // Only serial connections expose the baud rate; parallel ones show just the port.
            if (JtagDeviceTable[device].getConnectionType().equalsIgnoreCase("COM")){
                JLabelBaudRate.setVisible(true);
                JComboBoxBaudRate.setEnabled(true);
                JComboBoxBaudRate.setVisible(true);
            }
        }
        else if (JtagDeviceTable[device].getConnectionType().equalsIgnoreCase("ETHERNET")) {
            JLabelIPAddress.setVisible(true);
            // Pre-filled with the address last read from the startup file or last used to connect.
            JTextFieldIPAddress.setText(connection_ip_address);
            JTextFieldIPAddress.setEnabled(true);
            JTextFieldIPAddress.setVisible(true);
        }
    }

    /**
     * Copies the widget values into the connection fields and builds the CPU name list the API
     * expects. It then runs the connection steps in order, stops at the first failure and reports
     * it with ErrorText in the main window.
     */
    private void ConnectToTarget() {
        boolean return_value = true;
        connection_device     = (String) JComboBoxJTAGDeviceList.getSelectedItem();

        // wifi demon always uses port USB0
        if (connection_device.equalsIgnoreCase("WifiDemon")) {
            connection_port = "USB0";
        }
        else {
            connection_port       = (String) JComboBoxConnectionPort.getSelectedItem();
        }
        connection_ip_address = JTextFieldIPAddress.getText();
        // Converts back to a one-based number, so combo index 0 becomes speed 1.
        connection_jtag_speed = Integer.toString(JComboBoxConnectionJtagSpeed.getSelectedIndex()+1);
        // Devices whose name contains ethernet are addressed by the IP field text; all others are
        // addressed by the port name.
        String device_address = (connection_device.toLowerCase().indexOf("ethernet") != -1) ?
                                connection_ip_address :
                                connection_port;
        //Configure Dialog Parameters
        if ( JRadioButtonMultiCPU.isSelected() == false ) {
            // In single-device mode the table is rebuilt to exactly one row from the current
            // widgets, so it matches what is shown and what the startup file will record. JTAG
            // values are taken here for every vendor, but only OtherJtagDevice rows use them
            // later.
            while ( CpuListDataModel.getRowCount() != 0 ) {
                CpuListDataModel.DeleteRow(0);
            }
            CpuListDataModel.AddRow ( 0,
                                        (String) JComboBoxTargetVendorList.getSelectedItem(),
                                        (String) JComboBoxTargetCPU.getSelectedItem(),
                                        (Integer) JSpinnerIRLength.getValue(),
                                        UnsignedNumber.HexStringToLong("0x0"+JTextFieldBypassOpcode.getText()),
                                        Integer.parseInt(JTextFieldDRBypassLength.getText()) );            
        }

        // One name per chain position, in table order; OtherJtagDevice rows are passed as UNKNOWN
        // because they have no CPU name.
        String[] cpu_list = new String[CpuListDataModel.getRowCount()];
        int i; 
        for (i=0; i<cpu_list.length; i++) {
            if ( ((String)CpuListDataModel.getValueAt(i, CpuListDataModel.VENDOR)).equalsIgnoreCase("OtherJtagDevice") ) {
                cpu_list[i] = "UNKNOWN";
            }
            else {
                cpu_list[i] = (String)CpuListDataModel.getValueAt(i, CpuListDataModel.CPU);
            }
        }

        // SetConnection must succeed before InitializeTarget is tried, and both must succeed
        // before any device is described; each failure is logged and leaves successful_connection
        // unchanged.
        if ( !MacraigorApiJni.SetConnection( connection_device,device_address,"")) {
             MainScreenJTextArea.append("JTAG Device Connection Failed : " + MacraigorApiJni.ErrorText() + "\n");
        }
        else if (!MacraigorApiJni.InitializeTarget(Integer.parseInt(connection_jtag_speed) , cpu_list ) ) {
                MainScreenJTextArea.append("Target Failed to Initialize: " + MacraigorApiJni.ErrorText() + "\n");
        }
        else {
        		// Sends the IR length, bypass opcode and DR bypass length of each OtherJtagDevice
        		// row to the API by chain position. The model returns these columns as strings,
        		// which are parsed here, and the loop stops after the first failed call.
        		for (i=0 ;
                    i < CpuListDataModel.getRowCount() && return_value ;
                    i++) {
	                    if ( ((String) CpuListDataModel.getValueAt(i,CpuListDataModel.VENDOR)).equalsIgnoreCase("OtherJtagDevice") ) {
	                        return_value = MacraigorApiJni.SetJtagDeviceInfo(
	                            i,
	                            Integer.parseInt( (String) CpuListDataModel.getValueAt ( i,CpuListDataModel.IR_LENGTH ) ),
	                            UnsignedNumber.HexStringToInt((String) CpuListDataModel.getValueAt(i,CpuListDataModel.BYPASS_OPCODE)),
	                            Integer.parseInt((String) CpuListDataModel.getValueAt( i,CpuListDataModel.BYPASS_DR_LENGTH)) );
	                        if (!return_value) {
	                            MainScreenJTextArea.append("Target Failed to Initialize: " + MacraigorApiJni.ErrorText() + "\n");
	                        }
	                    }
               }
               // The loop below walks the API's device names from position 0 until one is not
               // UNKNOWN, the name given to OtherJtagDevice rows, and makes that device active;
               // for an OtherJtagDevice followed by a CPU, position 1 becomes active.
               if ( return_value ) {
                   // Make the first device that is not an OtherJtagDevice the active device
                   for (i=0 ; 0 == MacraigorApiJni.GetDeviceName(i).compareToIgnoreCase("UNKNOWN") ; i++) { }
                   MacraigorApiJni.SetActiveDevice(i);
                   // Prints the speed combo's label text, not the one-based number.
                   MainScreenJTextArea.append("Initialized target at speed" +
                       JComboBoxConnectionJtagSpeed.getSelectedItem() + "\n");
                   successful_connection = true;
               }
        }
    }

    /**
     * Reads the startup file line by line in the order WriteParametersToStartupFile writes it,
     * replaces each missing line with a default, and appends one table row per saved device.
     */
    private void ReadParametersFromStartupFile ( String setup_filename ) {
        BufferedReader SetupFile;
        String         StartupFileCpuVendor;
        String         StartupFileCpuName;
        String         StartupFileTargetCount;
        int            next_row;
        int            StartupFileTargetCountInt = 0;
        int            IRLength         = 0;
        long           BypassOpcode     = 0;
        int            DRLength         = 0;
        
        try {
            SetupFile = new BufferedReader(new FileReader(setup_filename));
    
            connection_device = SetupFile.readLine();
            // readLine returns null once the file ends early; each such line gets a default, here
            // the name USB.
            connection_device = (connection_device == null) ? "USB" : connection_device;
    
            // The second line holds a port for most devices, but the IP address when the device
            // name contains ethernet, in which case the port is set to USB0.
            if ( connection_device.toLowerCase().indexOf("ethernet") == -1 ) {
                connection_port = SetupFile.readLine();
                connection_port = (connection_port == null) ? "USB0" : connection_port;
            }
            else {
                connection_port = "USB0";
                connection_ip_address = SetupFile.readLine();
            }
            connection_jtag_speed= SetupFile.readLine();
            connection_jtag_speed= (connection_jtag_speed == null) ? "1" : connection_jtag_speed;
    
            try {
                // Speeds above 8 revert to 1, and a non-numeric speed is reported and also reverts
                // to 1.
                connection_jtag_speed= ( Integer.parseInt(connection_jtag_speed) > 8) ? "1" : connection_jtag_speed;
            }
            catch (NumberFormatException nfe) {
                MainScreenJTextArea.append(setup_filename + "[line 3]ParameterError: JTAG Speed = " + connection_jtag_speed);
                connection_jtag_speed= "1";
            }
    
            StartupFileTargetCount = SetupFile.readLine();
            try {
                // A missing count means one device; a non-numeric count is reported and treated as
                // 1.
                StartupFileTargetCountInt = (StartupFileTargetCount == null) ? 1 : Integer.parseInt(StartupFileTargetCount);
            }
            catch (NumberFormatException nfe) {
                MainScreenJTextArea.append(setup_filename + "[line 4]ParameterError: TargetCount = " + StartupFileTargetCount);
                StartupFileTargetCountInt=1;
            }

            // Each device takes two lines: the vendor, then either the CPU name or, for
            // OtherJtagDevice, the colon-separated JTAG values.
            for (next_row = 0 ; next_row < StartupFileTargetCountInt ; next_row++) {
                StartupFileCpuVendor = SetupFile.readLine();
                // Missing vendor and CPU lines are replaced by the default strings given here.
                StartupFileCpuVendor = (StartupFileCpuVendor == null) ? "MACRAIGOR" : StartupFileCpuVendor;
                StartupFileCpuName   = SetupFile.readLine();
                StartupFileCpuName   = (StartupFileCpuName == null ) ? "SIM" : StartupFileCpuName;

                if ( StartupFileCpuVendor.equalsIgnoreCase("OtherJtagDevice") ) {
                    // Determine   IRLength:InstructionRegisterOPcode:DRLength
                    IRLength     = 0;
                    BypassOpcode = 0;
                    DRLength     = 0;
                    // Tokens split on spaces and colons, while digits, letters and the characters
                    // + - \ / form words, so hex digits stay in one token. For example, 5:1f:1
                    // gives IR length 5, an opcode parsed from 1f by HexStringToInt, and DR length
                    // 1.
                    StringReader RowStream = new StringReader(StartupFileCpuName);
                    StreamTokenizer RowTokens = new StreamTokenizer(RowStream);
                    RowTokens.resetSyntax();
                    RowTokens.whitespaceChars(' ',' ');
                    RowTokens.whitespaceChars(':',':');
                    RowTokens.wordChars('0','9');
                    RowTokens.wordChars('a','z');
                    RowTokens.wordChars('A','Z');
                    RowTokens.wordChars('+','+');
                    RowTokens.wordChars('-','-');
                    RowTokens.wordChars('\\','\\');
                    RowTokens.wordChars('/','/');
                    try {
                        // Each value is read only if a token remains, so a line with fewer than
                        // three values leaves the rest at 0.
                        if ( RowTokens.nextToken() != StreamTokenizer.TT_EOF ) IRLength     = Integer.parseInt(RowTokens.sval);
                        if ( RowTokens.nextToken() != StreamTokenizer.TT_EOF ) BypassOpcode = UnsignedNumber.HexStringToInt(RowTokens.sval);
                        if ( RowTokens.nextToken() != StreamTokenizer.TT_EOF ) DRLength     = Integer.parseInt(RowTokens.sval);
                    }
                    catch (IOException ioe) {}
                    // Rows are added at next_row, so they keep file order, which is the scan chain
                    // order.
                    CpuListDataModel.AddRow ( next_row , StartupFileCpuVendor, "", IRLength, BypassOpcode, DRLength );
                }
                else {
                    CpuListDataModel.AddRow ( next_row , StartupFileCpuVendor, StartupFileCpuName,0,0,0 );
                }
            }
            // Restore User Buttons from Startup File
            for ( next_row = 0; next_row < user_button_name.length; next_row++) {
                // Ten name and command line pairs follow the device lines, and each missing line
                // becomes EMPTYUSERBUTTON.
                user_button_name[next_row] = SetupFile.readLine();
                user_button_name[next_row] = (user_button_name[next_row] == null) ? EMPTYUSERBUTTON  : user_button_name[next_row];
                user_button_api_command[next_row] = SetupFile.readLine();
                user_button_api_command[next_row] = (user_button_api_command[next_row] == null) ? EMPTYUSERBUTTON  : user_button_api_command[next_row];
            }
            SetupFile.close();
        }
        catch (FileNotFoundException fnfexcept) {
            // A missing file under either default name is expected on first use and is not
            // reported; a missing file the caller named is reported.
            if (setup_filename.equals("OcdCommander.Startup") || 
                setup_filename.equals("/tmp/OcdCommander.Startup"))
            {
            	//use default setting, no message
            }
            else
            {
                MainScreenJTextArea.append("OcdCommander Startup File Error: " + fnfexcept.getMessage() + "\n");
            }
        }
        catch (IOException ioexcept) {
            MainScreenJTextArea.append("OcdCommander Startup File Error: " + ioexcept.getMessage() + "\n");
        }
    }

    /**
     * Overwrites the file with the fields and rows in exactly the line order
     * ReadParametersFromStartupFile reads them; an IOException, such as one from opening the file,
     * is reported in the main window.
     */
    private void WriteParametersToStartupFile ( String setup_filename) {
        PrintWriter    SetupFile;
        try {
            SetupFile = new PrintWriter(new FileWriter(setup_filename));
            //Line1: Connection Device
            SetupFile.println(connection_device);
            //Line2: Connection Port
            if ( connection_device.toLowerCase().indexOf("ethernet") == -1 ) {
                SetupFile.println(connection_port);
            }
            else {
                SetupFile.println(connection_ip_address);
            }
            //Line3: JTAG Speed
            SetupFile.println(connection_jtag_speed);
            //Line4: Number Of Devices
            SetupFile.println(CpuListDataModel.getRowCount());
            //Line5 -- To Line4 + CpuListDataModel.getRowCount()
            // CPU VENDOR on 1st LINE, and CPU on Second
            for ( int i=0; i < CpuListDataModel.getRowCount() ; i++ ) {
                SetupFile.println(CpuListDataModel.getValueAt(i, CpuListDataModel.VENDOR));
                if ( ((String)CpuListDataModel.getValueAt(i, CpuListDataModel.VENDOR)).equalsIgnoreCase("OtherJtagDevice") ) {
                	
                    // OtherJtagDevice rows store IR length, bypass opcode and DR length on one
                    // line as IR:opcode:DR, which the reader's tokenizer splits back apart.
                    SetupFile.println( CpuListDataModel.getValueAt(i,CpuListDataModel.IR_LENGTH) + 
                                       ":" +
                                       CpuListDataModel.getValueAt(i,CpuListDataModel.BYPASS_OPCODE) +
                                       ":" +
                                       CpuListDataModel.getValueAt(i,CpuListDataModel.BYPASS_DR_LENGTH) );
                }
                else {
                    SetupFile.println(CpuListDataModel.getValueAt(i,CpuListDataModel.CPU));
                }
            }
            // Backup User Buttons to Startup File
            for ( int i=0; i < user_button_name.length; i++ ) {
            	// All ten pairs are written, so the reader finds them right after the device
            	// lines.
            	SetupFile.println ( user_button_name[i] );
            	SetupFile.println ( user_button_api_command[i] );
            }
            SetupFile.close();
        }
        catch (IOException ioexcept) {
            MainScreenJTextArea.append("OcdCommander Setup Write File Error: " + ioexcept.getMessage() + "\n");
        }
    }

    /**
     * Eleven descriptors pair each device name with a connection type, which drives
     * ManageIODisplay, and with eight speed labels whose leading number is the one-based speed
     * sent to InitializeTarget.
     */
    private void CreateJtagDeviceTable() {
        JtagDeviceTable = new JtagConnectDescriptor[11];

        JtagDeviceTable[ 0] = new JtagConnectDescriptor(
                "USB2DEMON", "USB",
                "1 :  24 MHz", "2 :  12 MHz", "3 :   8 MHz", "4 :   6 MHz", "5 : 4.8 MHz", "6 :   4 MHz", "7 : 300 KHz", "8 : 6.8 KHz");

        JtagDeviceTable[ 1] = new JtagConnectDescriptor(
                "USB", "USB",
                "1 :   6 MHz", "2 :   3 MHz", "3 :   2 MHz", "4 : 1.5 MHz", "5 : 1.2 MHz", "6 :   1 MHz", "7 : 300 KHz", "8 : 6.8 KHz");

        JtagDeviceTable[ 2] = new JtagConnectDescriptor(
                "USB2SPRITE", "USB",
                "1 :   6 MHz", "2 :   3 MHz", "3 :   2 MHz", "4 : 1.5 MHz", "5 : 1.2 MHz", "6 :   1 MHz", "7 : 300 KHz", "8 : 6.8 KHz");

        JtagDeviceTable[ 3] = new JtagConnectDescriptor(
                "USBWIGGLER", "USB",
                "1 :   6 MHz", "2 :   3 MHz", "3 :   2 MHz", "4 : 1.5 MHz", "5 : 1.2 MHz", "6 :   1 MHz", "7 : 300 KHz", "8 : 6.8 KHz");

        // Has the USB type and so gets USB port entries, while the entry at index 5 with the
        // ETHERNET type is addressed by IP.
        JtagDeviceTable[ 4] = new JtagConnectDescriptor(
                "WIFIDEMON", "USB",
                "1 :  24 MHz", "2 :  12 MHz", "3 :   8 MHz", "4 :   6 MHz", "5 : 4.8 MHz", "6 :   4 MHz", "7 : 300 KHz", "8 : 6.8 KHz");
        
        JtagDeviceTable[ 5] = new JtagConnectDescriptor(
                "WIFIDEMON-ETHERNET", "ETHERNET",
                "1 :  24 MHz", "2 :  12 MHz", "3 :   8 MHz", "4 :   6 MHz", "5 : 4.8 MHz", "6 :   4 MHz", "7 : 300 KHz", "8 : 6.8 KHz");

        JtagDeviceTable[ 6] = new JtagConnectDescriptor(
                "MPDEMON-ETHERNET", "ETHERNET",
                "1 :  18 MHz", "2 :   9 MHz", "3 :   5 MHz", "4 : 4.5 MHz", "5 : 2.0 MHz", "6 : 1.0 MHz", "7 : 500 KHz", "8 :  45 KHz");

        JtagDeviceTable[ 7] = new JtagConnectDescriptor(
                "MPDEMON-PARALLEL", "LPT",
                "1 :  18 MHz", "2 :   9 MHz", "3 :   5 MHz", "4 : 4.5 MHz", "5 : 2.0 MHz", "6 : 1.0 MHz", "7 : 500 KHz", "8 :  45 KHz");

        JtagDeviceTable[ 8] = new JtagConnectDescriptor(
                "MPDEMON-SERIAL", "COM",
                "1 :   8 MHz", "2 :   4 MHz", "3 :   2 MHz", "4 :   1 MHz", "5 : 500 KHz", "6 : 125 KHz", "7 :  60 KHz", "8 :  30 KHz");

        JtagDeviceTable[ 9] = new JtagConnectDescriptor(
                "WIGGLER", "LPT",
                "1 : 380 KHz", "2 : 200 KHz", "3 : 140 KHz", "4 : 100 KHz", "5 :  80 KHz", "6 :  68 KHz", "7 :  58 KHz", "8 :   4 KHz");

        JtagDeviceTable[10] = new JtagConnectDescriptor(
                "RAVEN", "LPT",
                "1 :   8 MHz", "2 :   4 MHz", "3 :   2 MHz", "4 :   1 MHz", "5 : 500 KHz", "6 : 125 KHz", "7 :  60 KHz", "8 :  30 KHz");
    }
}
