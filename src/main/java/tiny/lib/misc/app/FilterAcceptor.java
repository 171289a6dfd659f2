package tiny.lib.misc.app;

/**
 * Delegate that also decides which items survive filtering.
 */
public interface FilterAcceptor extends ItemViewDelegate {

    /**
     * Called for each item while filtering.
     * @param item the item
     * @param query the filter text, lowercased
     * @return <tt>true</tt> to keep the item in the filtered results, <tt>false</tt> otherwise
     */
    boolean accept(Object item, String query);

}
