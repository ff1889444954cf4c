/*
 * Holds one command's table entry: its CPU list, list name, command word, parameter forms of up to
 * six strings each, and the APIAction that runs it. The three constructors set up no forms, one
 * form or two forms. alternate_forms records how many forms were given, and parameter_count gives
 * a count for each form.
 */
package BrataFen;

class APICommandDescriptor
{
	String command_list_descriptor;
	String command;
	String cpu_specific_types;
	/**
	 * Set to 1 by the first two constructors and to 2 by the third.
	 */
	int alternate_forms;
	String[][] parameters;
	/**
	 * Has two entries in every constructor and is indexed like the rows of parameters.
	 */
	int[] parameter_count;
	APIAction CmdActionClass;

	/**
	 * This form takes no parameters: both rows get an empty first string and a zero count, while
	 * alternate_forms still reads 1.
	 */
	APICommandDescriptor(String cpu_list, String lname, String cmd, APIAction cmd_action_class)
	{
		cpu_specific_types = cpu_list;
		command_list_descriptor = lname;
		command = cmd;
		alternate_forms = 1;
		parameters = new String[2][6];
		parameter_count = new int[2];
		parameters[0][0] = "";
		parameter_count[0] = 0;
		parameters[1][0] = "";
		parameter_count[1] = 0;
		CmdActionClass = cmd_action_class;
	}

	APICommandDescriptor(String cpu_list, String lname, String cmd, int form0_count,
		String form0_param0, String form0_param1, String form0_param2, 
		String form0_param3, String form0_param4, String form0_param5, 
		APIAction cmd_action_class)
	{
		cpu_specific_types = cpu_list;
		command_list_descriptor = lname;
		command = cmd;
		alternate_forms = 1;
		// Only one row is allocated here, so parameters[1] exists only for the other two
		// constructors; parameter_count still has two slots, and the second is zero.
		parameters = new String[1][6];
		parameter_count = new int[2];
		parameter_count[0] = form0_count;
		parameter_count[1] = 0;

		parameters[0][0] = form0_param0;
		parameters[0][1] = form0_param1;
		parameters[0][2] = form0_param2;
		parameters[0][3] = form0_param3;
		parameters[0][4] = form0_param4;
		parameters[0][5] = form0_param5;
		CmdActionClass = cmd_action_class;
	}

	APICommandDescriptor(String cpu_list, String lname, String cmd, int form0_count,
		String form0_param0, String form0_param1, String form0_param2, 
		String form0_param3, String form0_param4, String form0_param5, 
		int form1_count, String form1_param0, String form1_param1, String form1_param2, 
		String form1_param3, String form1_param4, String form1_param5,
		APIAction cmd_action_class)
	{
		cpu_specific_types = cpu_list;
		command_list_descriptor = lname;
		command = cmd;
		alternate_forms = 2;
		parameters = new String[2][6];
		parameter_count = new int[2];
		parameter_count[0] = form0_count;
		parameter_count[1] = form1_count;

		parameters[0][0] = form0_param0;
		parameters[0][1] = form0_param1;
		parameters[0][2] = form0_param2;
		parameters[0][3] = form0_param3;
		parameters[0][4] = form0_param4;
		parameters[0][5] = form0_param5;

		parameters[1][0] = form1_param0;
		parameters[1][1] = form1_param1;
		parameters[1][2] = form1_param2;
		parameters[1][3] = form1_param3;
		parameters[1][4] = form1_param4;
		parameters[1][5] = form1_param5;
		CmdActionClass = cmd_action_class;
	}
}
