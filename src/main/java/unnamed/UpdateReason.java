package unnamed;

/**
 * Why the widgets are redrawn; AppWidgetsService skips a reason no widget needs.
 */
public enum UpdateReason {
    /**
     * Changing the order changes ordinal() and compareTo for every reason.
     */
    Any, Time, Battery, Weather
}
