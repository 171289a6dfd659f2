package unnamed;

/**
 * Size of the wallpaper surface, positioning and scroll-mode control; post queues a Runnable.
 */
public interface ScrollController {
	public int getSurfaceWidth(float aspectRatio);
	public int getSurfaceHeight();
	public void requestRedraw();
	public void onFrameDrawn(int renderResult);
	public void post(Runnable r);
	public void setScrollMode(ScrollMode mode);
}
