/*
 * Supplies a read-only JTable with up to 32 device entries, kept as parallel arrays in which one
 * index holds one row's vendor, CPU, IR length, bypass opcode and bypass DR length. AddRow inserts
 * by shifting later rows down, DeleteRow closes the gap by shifting them up, and UpdateRow
 * overwrites a row in place, with row_count marking the used prefix. getValueAt formats each cell
 * as a string and chooses which columns to fill from the row's vendor.
 */
package BrataFen;

import UnsignedNumberPkg.UnsignedNumber;

import javax.swing.table.AbstractTableModel;

//*************************************************************************************************
// support for JTable
//*************************************************************************************************
class JTableDataModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private int row_count;
	/**
	 * Fixed capacity of every column array; AddRow ignores inserts once this many rows exist.
	 */
	private final int MAX_ROWS = 32;
	private String[] vendor;
	private String[] cpu;
	private int[] ir_length;
	private long[] bypass_opcode;
	private int[] bypass_dr_length;
	private String[] column_headers = { "Index", "Vendor", "CPU", "IR Len", "Bypass Op", "DR Bypass Len" };
	// column refrences for cleaner code
	final int INDEX = 0;
	final int VENDOR = 1;
	final int CPU = 2;
	final int IR_LENGTH = 3;
	final int BYPASS_OPCODE = 4;
	final int BYPASS_DR_LENGTH = 5;

	JTableDataModel() {
		// allocate space for the table
		vendor = new String[MAX_ROWS];
		cpu = new String[MAX_ROWS];
		ir_length = new int[MAX_ROWS];
		bypass_opcode = new long[MAX_ROWS];
		bypass_dr_length = new int[MAX_ROWS];

		row_count = 0;
	}

	public void AddRow(int iRowIndex, String vendor, String cpu, int ir_length, long bypass_opcode,
			int bypass_dr_length) {
		// An insert is dropped without notice when the index is 32 or more or the table is already
		// full.
		if (iRowIndex < MAX_ROWS && row_count < MAX_ROWS) {
			// shift any entries at this row index and below down
			for (int i = row_count; i > iRowIndex; i--) {
				this.vendor[i] = this.vendor[i - 1];
				this.cpu[i] = this.cpu[i - 1];
				this.ir_length[i] = this.ir_length[i - 1];
				this.bypass_opcode[i] = this.bypass_opcode[i - 1];
				this.bypass_dr_length[i] = this.bypass_dr_length[i - 1];
			}
			// copy the current values in
			this.vendor[iRowIndex] = vendor;
			this.cpu[iRowIndex] = cpu;
			this.ir_length[iRowIndex] = ir_length;
			this.bypass_opcode[iRowIndex] = bypass_opcode;
			this.bypass_dr_length[iRowIndex] = bypass_dr_length;
			row_count++;
		}
		return;
	}

	public void UpdateRow(int iRowIndex, String vendor, String cpu, int ir_length, long bypass_opcode,
			int bypass_dr_length) {
		// Only rows already in use can be overwritten; indexes at or past row_count are ignored.
		if (iRowIndex < row_count) {
			// overwrite the current values
			this.vendor[iRowIndex] = vendor;
			this.cpu[iRowIndex] = cpu;
			this.ir_length[iRowIndex] = ir_length;
			this.bypass_opcode[iRowIndex] = bypass_opcode;
			this.bypass_dr_length[iRowIndex] = bypass_dr_length;
		}
		return;
	}

	public void DeleteRow(int iRowIndex) {
		if (iRowIndex < row_count) {
			// move all the lines up
			for (int i = iRowIndex; i < (row_count - 1); i++) {
				this.vendor[i] = this.vendor[i + 1];
				this.cpu[i] = this.cpu[i + 1];
				this.ir_length[i] = this.ir_length[i + 1];
				this.bypass_opcode[i] = this.bypass_opcode[i + 1];
				this.bypass_dr_length[i] = this.bypass_dr_length[i + 1];
			}
			// The freed last slot is cleared so no stale values stay behind the shrunken
			// row_count.
			vendor[row_count - 1] = "";
			cpu[row_count - 1] = "";
			ir_length[row_count - 1] = 0;
			bypass_opcode[row_count - 1] = 0;
			bypass_dr_length[row_count - 1] = 0;

			row_count--;
		}
		return;
	}

	public Object getValueAt(int iRowIndex, int iColumnIndex) {
		String return_value = "";
		// Rows past row_count, and unknown columns, give an empty string.
		if (iRowIndex < row_count) {
			switch (iColumnIndex) {
			case INDEX:
				return_value = Integer.toString(iRowIndex);
				break;
			case VENDOR:
				return_value = vendor[iRowIndex];
				break;
			case CPU:
				// For the "OtherJtagDevice" vendor the CPU cell is blank and the IR length, bypass
				// opcode and DR bypass length cells are filled; for any other vendor only the CPU
				// name shows and those three are blank.
				return_value = vendor[iRowIndex].equalsIgnoreCase("OtherJtagDevice") ? "" : cpu[iRowIndex];
				break;
			case IR_LENGTH:
				return_value = vendor[iRowIndex].equalsIgnoreCase("OtherJtagDevice")
						? Integer.toString(ir_length[iRowIndex])
						: "";
				break;
			case BYPASS_OPCODE:
				return_value = vendor[iRowIndex].equalsIgnoreCase("OtherJtagDevice")
						? UnsignedNumber.LongToHexString(bypass_opcode[iRowIndex])
						: "";
				break;
			case BYPASS_DR_LENGTH:
				return_value = vendor[iRowIndex].equalsIgnoreCase("OtherJtagDevice")
						? Integer.toString(bypass_dr_length[iRowIndex])
						: "";
				break;
			default:
				break;
			}
		}

		return return_value;
	}

	// the table is read-only
	public void setValueAt(Object aValue, int iRowIndex, int iColumnIndex) {
	}

	public String getColumnName(int col) {
		// col must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
		return column_headers[col];
	}

	public int getColumnCount() {
		return column_headers.length;
	}

	public int getRowCount() {
		return row_count;
	}
}
