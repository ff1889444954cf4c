/*
 * Holds a device name, a connection type and eight speed strings given by position to the
 * constructor, and hands them back through getters.
 */
package BrataFen;

//*************************************************************************************************
class JtagConnectDescriptor {
	private String device_name;
	private String[] speed;
	private String connection_type;

	public JtagConnectDescriptor(String device_name, String connection_type, String speed1, String speed2, String speed3,
			String speed4, String speed5, String speed6, String speed7, String speed8) {
		this.device_name = device_name;
		speed = new String[8];
		speed[0] = speed1;
		speed[1] = speed2;
		speed[2] = speed3;
		speed[3] = speed4;
		speed[4] = speed5;
		speed[5] = speed6;
		speed[6] = speed7;
		speed[7] = speed8;

		this.connection_type = connection_type;
	}

	public String getDeviceName() {
		return device_name;
	}

	public String getSpeed(int index) {
		// The index wraps modulo 8, so index 9 returns the second speed; a negative index gives a
		// negative remainder and throws.
		return speed[index % 8];
	}

	public String getConnectionType() {
		return connection_type;
	}

}
