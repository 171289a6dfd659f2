package unnamed;

/**
 * A point of the temperature curve: time, rounded temperature, and its place on screen.
 */
public final class GraphPoint {
	public long timestamp;
	public int temperature;
	/**
	 * x, y and slope start at 0 until the graph fills them in.
	 */
	public float x;
	public float y;
	public float slope;

	public GraphPoint(long timestamp, int temperature) {
		this.timestamp = timestamp;
		this.temperature = temperature;
	}
}
