/*
 * Mutable holder for one sensor reading: satellite count, AdBlue values and six temperatures, each
 * temperature paired with an Exists flag.
 */
package app.ui;

public class SensorData {
	public boolean ADBlueEx;
	public int satellites;
	public double ADBlue;
	public double temp;
	public boolean tempExists;
	public double temp2;
	public boolean temp2Exists;
	public double temp3;
	public boolean temp3Exists;
	public double temp4;
	public boolean temp4Exists;
	public double temp5;
	public boolean temp5Exists;
	public double temp6;
	public boolean temp6Exists;
}
