/*
 * A modal dialog for editing a numbered user button's name and API command in two text fields laid
 * out in a grid. A ClearAll button sits inside the grid, with Ok and Cancel below it.
 * setVisible(true) blocks until Ok or Cancel hides the dialog. The caller then checks Ok() and
 * reads GetName() and GetApiCommand(). The fields keep their edited text whichever button was
 * used.
 */
package BrataFen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserButtonDialog extends JDialog {
    private JLabel JLabelFiller;
    private JPanel JPanelEditArea;
    private GridBagLayout JPanelEditAreaGridbagLayout;
    private JLabel JLabelName;
    private JTextField JTextFieldName;
    private JLabel JLabelApiCommand;
    private JTextField JTextFieldApiCommand;
    private JButton JButtonClearAll;
    private JPanel JPanelButtons;
    private JButton JButtonOk;
    private JButton JButtonCancel;
    private int btn_num;
    private boolean ok;
    private static final long serialVersionUID = 1L;

    /**
     * Modal editor for the name and api command of a user button
     */
    UserButtonDialog(Frame parent,int btn_num,String name,String command){
	// Passing true makes the dialog modal, so a call to setVisible(true) does not return until the
	// dialog is hidden.
	super(parent,"User Button " + Integer.toString(btn_num) + " Editor", true);

        this.setSize(300,200);

	this.btn_num = btn_num;

	this.jbinit(name,command);	

	// The result starts as not accepted. Only the Ok button sets it to true, so hiding the dialog
	// any other way leaves it false.
	this.ok = false;
    }    

    // init function
    private void jbinit(String name,String command){
        //Create a panel to hold all other components
        JPanelEditArea = new JPanel();
	JPanelEditArea.setName("UserButton" + Integer.toString(btn_num) + " " +name);
	JPanelEditArea.setBorder(BorderFactory.createRaisedBevelBorder());
        JPanelEditAreaGridbagLayout = new GridBagLayout();
        JPanelEditArea.setLayout(JPanelEditAreaGridbagLayout);

	JLabelFiller = new JLabel(" ");
	JLabelFiller.setMinimumSize(new Dimension(30,30));
		
	// Name Row
	JLabelName = new JLabel("Button Name : ");
	JLabelName.setMinimumSize(new Dimension(330,30));
		
	JTextFieldName = new JTextField(name);
	JTextFieldName.setMinimumSize(new Dimension(330,30));
		
	// Api Command Row
	JLabelApiCommand = new JLabel("Api Command : ");
	JLabelApiCommand.setMinimumSize(new Dimension(330,30));
	JTextFieldApiCommand = new JTextField(command);
	JTextFieldApiCommand.setMinimumSize(new Dimension(330,30));
		
	// support buttons
	JButtonClearAll = new JButton("ClearAll");
	JButtonClearAll.setMinimumSize(new Dimension(100,23));
	// ClearAll empties both fields but leaves the dialog open and the result unchanged.
	JButtonClearAll.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
		    JTextFieldName.setText("");
		    JTextFieldApiCommand.setText("");
		}});
		
	//Create a panel to hold the buttons
        JPanelButtons = new JPanel();
		
	// Ok Button
        JButtonOk = new JButton("Ok");
	JButtonOk.setMinimumSize(new Dimension(100, 23));
        JButtonOk.setMargin(new Insets(1,4,1,4));
        JButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// The flag is set before hiding because hiding releases the blocked caller, which then
		// reads Ok().
		ok = true;
		setVisible(false);
            }});
		
        JButtonCancel = new JButton("Cancel");
	JButtonCancel.setMinimumSize(new Dimension(100, 23));
        JButtonCancel.setMargin(new Insets(1,4,1,4));
        JButtonCancel.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ok = false;
		setVisible(false);
	    }});

	// build the child panel
	JPanelEditArea.add(JLabelName, new GridBagConstraints(0, 0, 1, 1, .33,.25,GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0), 0, 0));
	// The name field spans grid columns 1 and 2 beside its label. The command field, on row 2
	// below its label, spans all three columns, and ClearAll sits in column 1 of row 3.
	JPanelEditArea.add(JTextFieldName, new GridBagConstraints(1, 0, 2, 1, .33,.25,GridBagConstraints.CENTER,
		GridBagConstraints.HORIZONTAL,new Insets(0,0,0,10), 0, 0));
	JPanelEditArea.add(JLabelApiCommand, new GridBagConstraints(0, 1, 1, 1, .33,.25,GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL, new Insets(0,10,0,10),0,0));
	JPanelEditArea.add(JTextFieldApiCommand, new GridBagConstraints(0, 2, 3, 1, .33,.25,GridBagConstraints.CENTER,
		GridBagConstraints.HORIZONTAL, new Insets(0,10,0,10),0,0));
		
	// and the buttons
	JPanelEditArea.add(JButtonClearAll, new GridBagConstraints(1, 3, 1, 1, 1,.25,GridBagConstraints.CENTER,
		GridBagConstraints.NONE,new Insets(0,10,0,10), 0, 0));
		
	// middle panel
        getContentPane().add(new JLabel(" "),BorderLayout.PAGE_START);
        getContentPane().add(new JLabel(" "),BorderLayout.LINE_START);
        getContentPane().add(JLabelFiller,BorderLayout.LINE_END);
        getContentPane().add(JPanelEditArea,BorderLayout.CENTER);

        // Ok and Cancel go in a separate panel at the bottom of the dialog, outside the grid.
        JPanelButtons.add(JButtonOk);
        JPanelButtons.add(JButtonCancel);
        getContentPane().add(JPanelButtons,BorderLayout.PAGE_END);
    
    }

    /*
     * JTextFieldName
     */
	
    public String GetName(){
	// Returns the field's current text, including edits made before Cancel, so callers check Ok()
	// first.
	return  JTextFieldName.getText();
    }
	
    /*
     * JTextFieldApiCommand
     */
	
    public String GetApiCommand(){
	return  JTextFieldApiCommand.getText();
    }

    /*
     * Ok method
     */
    public boolean Ok(){
	// False unless the last button pressed was Ok.
	return ok;
    }
	
}
