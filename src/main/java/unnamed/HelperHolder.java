package unnamed;

/**
 * An activity that keeps a {@link RefreshMenuHelper} for its fragments.
 */
public interface HelperHolder {
	/**
	 * Fragments reach the shared helper through their activity with this.
	 */
	RefreshMenuHelper getActivityHelper();
}
