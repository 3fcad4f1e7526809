/*
 * Holds one chart point: a timestamp and the value at that time.
 */
package sk.dorvaro.ccalc.objects;

public class GraphValues {
	
	public long timestamp;
	public double value;
	
	public GraphValues(long timestamp, double value) {
		this.timestamp = timestamp;
		this.value = value;
	}
	
}
