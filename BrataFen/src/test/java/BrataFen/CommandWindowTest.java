/*
 * Drives MainCommanderFrame through the base class's Connect and Run, and checks the response
 * text, the API's state, the startup file and the menu pane. Connect replaces frame, api and
 * startup_file, so a test that connects twice disposes the first frame itself. Tests that open a
 * dialog start a helper thread first, which polls for the dialog, fills it and presses Ok on the
 * event thread, while the test thread blocks in the call that opened it; the helper is joined only
 * after that call returns.
 */
package BrataFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The frame's own jobs: connecting from a startup file, finding a command's row, macros, user
 * buttons and the menu pane.
 */
public class CommandWindowTest extends CommandWindowTestBase
{
	@Test
	public void ConnectsToTheChainTheStartupFileNames() throws Exception
	{
		// Three vendor and CPU pairs make a three-device chain: OtherJtagDevice at index 0,
		// ARM926T at 1, the TI controller at 2.
		Connect("Usb2Demon", "USB0", "3", "3", "OtherJtagDevice", "5:1F:1", "ARM", "ARM926T",
			"TI", "OMAP35xTapController");
		assertEquals("UNKNOWN", api.GetDeviceName(0));
		assertEquals("OMAP35xTapController", api.GetDeviceName(2));
		// the first device that is no OtherJtagDevice is made active
		assertTrue(Run("device").contains("Currently Active Device = 1: ARM926T"));
		// The @After hook only closes the latest frame, so this one is closed before Connect
		// builds another.
		frame.dispose();

		// The third line, the speed, is not a number; the error is reported with its line and the
		// chain is still connected.
		Connect("Usb2Demon", "USB0", "fast", "1", "ARM", "ARM7TDMI");
		assertTrue(frame.RespjTextArea.getText().contains("[line 3]ParameterError: JTAG Speed = fast"));
		assertTrue(Run("device").contains("0: ARM7TDMI"));
	}

	@Test(timeout = 20000)
	public void DialogConnectsASingleOtherJtagDevice() throws Exception
	{
		Connect("ARM", "ARM926T");
		// the dialog keeps the default startup file; put back whatever it held
		File default_file = new File("/tmp/OcdCommander.Startup");
		// Null records that the file did not exist, so the finally block deletes it instead of
		// restoring it.
		byte[] saved = default_file.exists() ? Files.readAllBytes(default_file.toPath()) : null;
		Thread user = new Thread(() ->
		{
			JDialog dialog = WaitForDialog(ConnectDialog.class, JSpinner.class);
			// The field changes and the Ok click are queued on the event thread, which is busy
			// inside frame.Connect.
			SwingUtilities.invokeLater(() ->
			{
				for (Component component : Components(dialog))
				{
					if (component instanceof JComboBox && "ARM".equals(((JComboBox<?>) component).getItemAt(0)))
						((JComboBox<?>) component).setSelectedItem("OtherJtagDevice");
					if (component instanceof JSpinner)
						((JSpinner) component).setValue(5);
				}
				// A second pass, so Ok is clicked only after both the combo and the spinner are
				// set.
				for (Component component : Components(dialog))
				{
					if (component instanceof JButton && ((JButton) component).getText().equals("Ok"))
						((JButton) component).doClick();
				}
			});
		});
		try
		{
			user.start();
			// An empty path makes the frame ask through ConnectDialog; invokeAndWait returns once
			// Connect has finished.
			SwingUtilities.invokeAndWait(() -> frame.Connect(""));
			user.join();
			assertTrue(frame.RespjTextArea.getText().endsWith("Initialized target at speed1 :  24 MHz\n"));
			assertEquals("UNKNOWN", api.GetDeviceName(0));
			// Index 5 is the first pair's CPU line (0 device, 1 port, 2 speed, 3 count, 4 vendor),
			// where the OtherJtagDevice entry carries the spinner's 5.
			assertEquals("5:1F:1", Files.readAllLines(default_file.toPath()).get(5));
		}
		finally
		{
			if (saved == null)
				default_file.delete();
			else
				Files.write(default_file.toPath(), saved);
		}
	}

	@Test
	public void RunsTheRowForTheActiveCpu() throws Exception
	{
		Connect("Usb2Demon", "USB0", "1", "2", "ARM", "ARM7TDMI", "Intel", "ATOM");
		// The command name in capitals still reaches the ARM7TDMI row.
		assertTrue(Run("CP 5 12").contains("ARM7TDMI_WriteCoprocReg"));
		Run("device 1");
		assertTrue(MenuPage("Commands for ATOM").contains("href=\"#cpuid\""));
		// The same "cp" works on the ARM device, so the row is looked up per active CPU.
		assertTrue(Run("cp 5").contains("Unknown command: cp for CPU ATOM"));
		assertTrue(Run("bogus 1").contains("Unknown command: bogus"));
		assertTrue(Run("word").contains("Missing or bad parameter"));
		// a failing API call shows the API's error text
		assertTrue(Run("device 7").contains("Error: " + api.ErrorText()));
		// Keeps the previous check from passing on an empty error text.
		assertFalse(api.ErrorText().isEmpty());
	}

	@Test
	public void MacroRunsEveryLineOfANestedMacro() throws Exception
	{
		Connect("ARM", "ARM926T");
		WriteFile("inner.mac", "; inner comment", "byte 1000 = 11", "byte 1001 = 22");
		WriteFile("outer.mac", "byte 1002 = 33",
			"macro \"" + new File(folder.getRoot(), "inner.mac").getPath() + "\"", "byte 1003 = 44");
		String output = Run("macro " + new File(folder.getRoot(), "outer.mac").getPath());
		assertTrue(output.contains("; inner comment"));
		// each file's last line runs, then the "status" its end gives
		assertTrue(Run("byte 1000 4").contains("00001000: 11 22 33 44"));
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts the matches:
		// "a\nstatus\nb\nstatus\n" splits into 3, giving 2.
		assertEquals(2, output.split("\nstatus\n", -1).length - 1);
	}

	@Test(timeout = 20000)
	public void UserButtonIsSavedAndRuns() throws Exception
	{
		Connect("ARM", "ARM926T");
		// an empty button opens its editor; fill it in and press Ok from another thread
		Thread editor = new Thread(() ->
		{
			JDialog dialog = WaitForDialog(UserButtonDialog.class, JTextField.class);
			List<JTextField> fields = new ArrayList<JTextField>();
			for (Component component : Components(dialog))
			{
				if (component instanceof JTextField)
					fields.add((JTextField) component);
			}
			SwingUtilities.invokeLater(() ->
			{
				// Components lists depth-first, so the first field is the label and the second the
				// command.
				fields.get(0).setText("Five");
				fields.get(1).setText("byte 2000 = 5");
				for (Component component : Components(dialog))
				{
					if (component instanceof JButton && ((JButton) component).getText().equals("Ok"))
						((JButton) component).doClick();
				}
			});
		});
		editor.start();
		SwingUtilities.invokeAndWait(frame.UserJButtons[3]::doClick);
		editor.join();
		assertEquals("Five", frame.UserJButtons[3].getText());
		List<String> lines = Files.readAllLines(startup_file.toPath());
		// Connect(vendor, cpu) writes six lines, and each button then takes a label line and a
		// command line: button 3 sits at 6 + 2 * 3 = 12 and 13.
		assertEquals("Five", lines.get(6 + 2 * 3));
		assertEquals("byte 2000 = 5", lines.get(7 + 2 * 3));

		// Once labelled, a click runs the command instead of opening the editor.
		SwingUtilities.invokeAndWait(frame.UserJButtons[3]::doClick);
		assertTrue(Run("byte 2000").contains("00002000: 05"));
	}

	@Test
	public void MenuPaneListsTheActiveCpusCommands() throws Exception
	{
		Connect("ARM", "ARM1136");
		String page = MenuPage("Commands for ARM1136");
		assertTrue(page.contains("<a href=\"#tlb\">"));
		assertTrue(page.contains("byte address = value"));
		assertFalse(page.contains("href=\"#cpuid\""));
		// every link has its entry lower on the page
		Matcher link = Pattern.compile("href=\"#([^\"]+)\"").matcher(page);
		int links = 0;
		for (; link.find(); links++)
		{
			// indexOf finds the first anchor of that name, which must come after the link; the
			// failure message is the name.
			assertTrue(link.group(1), page.indexOf("name=\"" + link.group(1) + "\"") > link.start());
		}
		assertTrue(links > 40);
	}

	@Test
	public void UpAndDownStepThroughTheCommandHistory() throws Exception
	{
		Connect("ARM", "ARM926T");
		// The first text field in the content pane, depth-first, is the command line.
		JTextField field = Find(frame.getContentPane(), JTextField.class);
		SwingUtilities.invokeAndWait(() ->
		{
			for (String command_line : new String[] { "byte 1000 = 1", "byte 1000" })
			{
				field.setText(command_line);
				// postActionEvent fires the field's listeners as Enter would.
				field.postActionEvent();
			}
		});
		assertEquals("byte 1000", PressKey(field, KeyEvent.VK_UP));
		assertEquals("byte 1000 = 1", PressKey(field, KeyEvent.VK_UP));
		assertEquals("byte 1000", PressKey(field, KeyEvent.VK_DOWN));
		// once the 50-slot ring has wrapped, Down from the newest command still gives an empty field
		for (int i = 1; i <= 52; i++)
		{
			// With the two earlier commands this makes 54, more than the 50 slots.
			Run("byte " + (300000 + i));
		}
		assertEquals("byte 300052", PressKey(field, KeyEvent.VK_UP));
		assertEquals("", PressKey(field, KeyEvent.VK_DOWN));
	}

	/** Presses a key in the field and returns the field's text after it. */
	static String PressKey(JTextField field, int key_code) throws Exception
	{
		// The key is dispatched on the event thread and the field is read after invokeAndWait
		// returns.
		SwingUtilities.invokeAndWait(() -> field.dispatchEvent(
			new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key_code, KeyEvent.CHAR_UNDEFINED)));
		return field.getText();
	}

	/** The menu pane's page once it has loaded one holding this text; the pane loads in the background. */
	String MenuPage(String text) throws Exception
	{
		// Polls for up to five seconds.
		for (int i = 0; i < 50 && !frame.jEditorPane.getText().contains(text); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(frame.jEditorPane.getText().contains(text));
		// Reads the file behind the pane's URL, so links and anchors are checked as written;
		// File(URI) requires a file: URL.
		return new String(Files.readAllBytes(new File(frame.jEditorPane.getPage().toURI()).toPath()));
	}

	/**
	 * Parents come before their children, and nested containers are searched all the way down.
	 */
	static List<Component> Components(Container container)
	{
		List<Component> components = new ArrayList<Component>();
		for (Component component : container.getComponents())
		{
			components.add(component);
			if (component instanceof Container)
				components.addAll(Components((Container) component));
		}
		return components;
	}
}
