package unnamed;

import com.oblatia.wallpapers.fx.color.widgets.PreviewImageFrame;

/**
 * Lets a preview frame show its progress or its image, whichever is due.
 */
public final class ShowProgressRunnable implements Runnable {

    private final PreviewImageFrame frame;

    public ShowProgressRunnable(PreviewImageFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // Keeps only the frame; PreviewImageFrame.refreshVisibility decides what shows at the time
        // this runs.
        PreviewImageFrame.refreshVisibility(frame);
    }
}
