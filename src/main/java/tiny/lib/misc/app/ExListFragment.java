package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List fragment base: inflates the annotated layout (it holds android:id/list) and binds the
 * annotated views in it before onViewCreated.
 */
public class ExListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = ViewInjector.createView(this, inflater, container);
		// With no annotated layout, ListFragment builds its default list view.
		return root != null ? root : super.onCreateView(inflater, container, savedInstanceState);
	}

}
