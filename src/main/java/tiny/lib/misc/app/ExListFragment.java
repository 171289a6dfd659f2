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
		int layout = ViewInjector.getLayoutId(getActivity(), getClass());
		if (layout == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View root = inflater.inflate(layout, container, false);
		ViewInjector.injectViews(this, getActivity(), root);
		return root;
	}

}
