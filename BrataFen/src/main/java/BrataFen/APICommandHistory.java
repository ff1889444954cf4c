/*
 * Keeps a ring buffer of entered commands and a cursor for stepping back and forward through them.
 * AddCommand stores a command unless it matches the last one, ignoring case. It then moves
 * newest_command on to an emptied slot and pushes oldest_command forward once the ring is full.
 * Reset puts the cursor on that empty newest slot, so PreviousCommand returns the latest entry
 * first.
 */
package BrataFen;

class APICommandHistory
{
	private StringBuffer[] command_log;
	private StringBuffer last_command = new StringBuffer(200);
	private int oldest_command;
	private int newest_command;
	private int index = 0;

	APICommandHistory(int buffer_size)
	{
		oldest_command = 0;
		newest_command = 1;
		command_log = new StringBuffer[buffer_size];

		for(int i=0; i < buffer_size; i++)
		{
			command_log[i] = new StringBuffer(200);
			command_log[i].append("");
		}

		last_command.append("");
	}

	void AddCommand(String command)
	{
		if(! (command.equalsIgnoreCase(last_command.toString())) )
		{
			if(command_log[newest_command].length() > 0)
				command_log[newest_command].delete(0,command_log[newest_command].length());

			command_log[newest_command].append(command);

			last_command.replace(0,last_command.length(),command);

			// Advance newest command pointer
			newest_command++;

			if(newest_command  == command_log.length)
				newest_command = 0;
			// The slot the next command goes to is emptied, so stepping forward onto it gives "".
			command_log[newest_command].setLength(0);

			// Advance oldest command if necessary
			if(newest_command == oldest_command)
			{
				oldest_command++;
				if(oldest_command  == command_log.length)
					oldest_command = 0;
			}
		}

	}

	String PreviousCommand()
	{
		String command;

		// Stops at oldest_command; with a buffer of 4 and index 0, the decrement wraps index to 3.
		if(index != oldest_command)
		{
			index--;
			if(index < 0)
				index = command_log.length -1;

			command = command_log[index].toString();
		}
		else
			command = "";

		return command;
	}

	String NextCommand()
	{
		String command;

		// Moving forward onto newest_command yields the empty slot, so stepping past the latest
		// entry shows "".
		if(index != newest_command)
		{
			index++;
			if(index == command_log.length)
				index = 0;

			command = command_log[index].toString();
		}
		else
			command = "";

		return command;
	}

	String LastCommand()
	{
		return last_command.toString();
	}

	void Reset()
	{
		index = newest_command;
	}
}
