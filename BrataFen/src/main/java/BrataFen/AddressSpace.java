/*
 * Selects the memory address space for the active device, by a name from the tokens or by a dialog
 * listing the device's non-empty space names. A case-insensitive match stores its position in the
 * full name list in the static address_space_index, keyed by device number. Set and Index read and
 * write the same array. Cancelling the dialog counts as success, while an unknown name adds a
 * message to error_text, which ErrorText returns.
 */
package BrataFen;

import MacraigorApiPkg.MacraigorApi;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

class AddressSpace extends APIAction
{
	StringBuffer error_text = new StringBuffer(100);
	/**
	 * Shared by all instances, with one slot per device number for 306 devices; every slot starts
	 * at 0.
	 */
	static int address_space_index[] = new int[306];

	boolean GetParametersAndRun(MacraigorApi APIJni, StreamTokenizer ParameterTokens,JTextArea RespjTextArea) 
			throws NumberFormatException, IOException
	{
		StringBuffer user_space = new StringBuffer(100);
		String[] name_list = new String[APIJni.AddressSpaceNameListCount()];
		int j=0;
		int i;
		boolean return_value = false;
		boolean cancelled = false;

		user_space.append("");
		// error_text is only appended to, so messages from earlier calls remain in front of new
		// ones.
		error_text.append("");

		/* copy non zero length address space names from new device to address spaces display list */
		for(i=0;i<APIJni.AddressSpaceNameListCount();i++)
		{
			if(APIJni.AddressSpaceNameList(i).length() > 0)
			{
				name_list[j] = APIJni.AddressSpaceNameList(i);
				j++;
			}
		}

		// display_list drops empty names, so its positions can differ from the full list; this is
		// why the chosen name is looked up again below.
		String[] display_list = new String[j];
		System.arraycopy(name_list, 0, display_list, 0, j);

		if(ParameterTokens.nextToken() != StreamTokenizer.TT_EOF) 
		{
			user_space.append(ParameterTokens.sval);
		}
		else
		{
			// The dialog preselects the name at the device's currently stored index.
			String selection =
				(String) JOptionPane.showInputDialog (
					null,
					APIJni.GetDeviceName(APIJni.GetActiveDevice())+" Address Spaces",
					"Set/Show CPU Memory Address Space",
					JOptionPane.PLAIN_MESSAGE,
					null,
					display_list,
					APIJni.AddressSpaceNameList(address_space_index[APIJni.GetActiveDevice()]));

			// A null selection means the dialog was cancelled
			if(selection == null)
				cancelled = true;
			else
				user_space.append(selection);
		}

		// An empty name, typed or chosen, leaves the result false without adding error text.
		if(cancelled)
		{
			return_value = true;
		}
		else if(user_space.length() > 0)
		{
			// Searches the full list so the stored index matches AddressSpaceNameList positions;
			// if i reaches the count, no name matched.
			for(i=0; 
				(i<APIJni.AddressSpaceNameListCount())
				&&(!(APIJni.AddressSpaceNameList(i)).equalsIgnoreCase(user_space.toString()));
				i++)
				;

			if(i<APIJni.AddressSpaceNameListCount())
			{
				address_space_index[APIJni.GetActiveDevice()] = i;
				RespjTextArea.append("Address Space = " + user_space.toString() + "\n");
				return_value = true;

			}
			else
				error_text.append("Invalid Address Space Name : "+user_space);
		}
		return return_value;
	}

	static void Set(int device, int address_space)
	{
		address_space_index[device] = address_space;
	}

	static int Index(int device)
	{
		return address_space_index[device];
	}
	
	String ErrorText()
	{
		return error_text.toString();
	}
}
