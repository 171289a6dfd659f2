package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: inflates the annotated layout and binds the annotated views in it before
 * onViewCreated.
 */
public class ExFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = ViewInjector.createView(this, inflater, container);
		// With no annotated layout, Fragment's default is used.
		return root != null ? root : super.onCreateView(inflater, container, savedInstanceState);
	}

}
