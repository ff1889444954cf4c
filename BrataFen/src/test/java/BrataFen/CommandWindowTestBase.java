package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Builds the command window as main does, with the stand-in API, and connects it from a startup
 * file made by the test. Run() returns what one command line added to the response area.
 */
abstract class CommandWindowTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	MacraigorApi api;
	MainCommanderFrame frame;
	File startup_file;

	/**
	 * Writes a startup file of these lines (device, port, speed, device count, vendor and CPU
	 * pairs, user buttons) and connects through it.
	 */
	void Connect(String... startup_lines) throws IOException
	{
		startup_file = WriteFile("test.Startup", startup_lines);
		api = new MacraigorApi();
		frame = new MainCommanderFrame(api);
		frame.setVisible(true);
		frame.Connect(startup_file.getPath());
	}

	/** A one-CPU chain on the default interface device. */
	void Connect(String vendor, String cpu) throws IOException
	{
		Connect("Usb2Demon", "USB0", "1", "1", vendor, cpu);
	}

	File WriteFile(String name, String... lines) throws IOException
	{
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		for (String line : lines)
		{
			writer.write(line + "\n");
		}
		writer.close();
		return file;
	}

	String Run(String command_line)
	{
		int start = frame.RespjTextArea.getText().length();
		frame.ExecuteCommand(command_line);
		return frame.RespjTextArea.getText().substring(start);
	}

	/** Waits up to ten seconds for text to appear in the response area, for background commands. */
	boolean WaitFor(String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !frame.RespjTextArea.getText().contains(text); i++)
		{
			Thread.sleep(100);
		}
		return frame.RespjTextArea.getText().contains(text);
	}

	/** Waits up to ten seconds for a showing dialog of this class that holds such a component. */
	static JDialog WaitForDialog(Class<? extends JDialog> type, Class<? extends Component> holding)
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && type.isInstance(window) && Find((JDialog) window, holding) != null)
				{
					return (JDialog) window;
				}
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException except)
			{
				return null;
			}
		}
		return null;
	}

	static <T extends Component> T Find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents())
		{
			T found = type.isInstance(child) ? type.cast(child) : (child instanceof Container) ? Find((Container) child, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@After
	public void CloseWindow()
	{
		if (frame != null)
		{
			frame.dispose();
		}
	}
}
