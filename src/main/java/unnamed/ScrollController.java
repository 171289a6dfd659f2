package unnamed;

/**
 * Positioning and scroll-mode control; post queues a Runnable.
 */
public interface ScrollController {
	public int getPositionForOffset(float pos);
	public int checkNotStarted();
	public void reset();
	public void setPosition(int pos);
	public void post(Runnable r);
	public void setScrollMode(ScrollMode mode);
}
