/*
 * Shared base for the settings screens. It inflates the common frag_setting layout; then
 * onViewCreated fetches the App and its Settings2 and finds the row container that subclasses
 * fill. Helpers append plain dividers, titled dividers and fixed spaces to a parent, and
 * openNavigation routes to the premium page.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvinex.gestures.App;
import com.zenvinex.gestures.MainActivity;
import com.zenvinex.gestures.Settings2;

import navigation.gestures.swipe.buttons.control.R;

/**
 * Base for settings screens. Subclasses must call super.onViewCreated before anything else,
 * because it sets app, settings and rowContainer, which getLabel and all the rows depend on.
 */
public class BaseSettingFragment extends Fragment {

	Settings2 settings;
	App app;
    LinearLayout rowContainer;
	LayoutInflater inflater;

	/**
	 * app stays null until onViewCreated has run, so calling this earlier throws.
	 */
	protected String getLabel(int resourceId) {
		return app.getString(resourceId);
	}

	public BaseSettingFragment() {
		super();

		this.getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater argument is ignored; a new one from the activity is stored in the field
		// that subclasses pass to addDivider.
		this.inflater = LayoutInflater.from(getActivity());
		View root = this.inflater.inflate(R.layout.frag_setting, container, false);
		
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	protected void openNavigation() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			// Does nothing when the host activity is not a MainActivity.
			MainActivity.showPremiumPage(activity);
		}
	}

	View addDivider(ViewGroup parent, LayoutInflater inflater) {
		// Inflating with attachToRoot false takes the layout params from parent, which is why the
		// divider is then added explicitly.
		View divider = inflater.inflate(R.layout.frag_divider, parent, false);
		parent.addView(divider);
		return divider;
	}

	View addDividerTitle(ViewGroup parent, LayoutInflater inflater, String title) {
		View divider = inflater.inflate(R.layout.frag_divider_title, parent,
				false);
		parent.addView(divider);
		
		// frag_divider_title must contain a TextView with id textView1, or setText throws a
		// NullPointerException.
		TextView textView = divider.findViewById(R.id.textView1);
		textView.setText(title);
		
		return divider;
	}

	View addSpace(ViewGroup parent, LayoutInflater inflater) {
		// The inflater parameter is unused; the space is a blank View as wide as the parent and
		// divider_space pixels high.
		View space = new View(getContext());
		parent.addView(space, ViewGroup.LayoutParams.MATCH_PARENT,  getResources().getDimensionPixelSize(R.dimen.divider_space));
		
		return space;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Throws ClassCastException if the application object is not an App.
		app = (App) getActivity().getApplication();
		settings = app.getSettings();
		
		rowContainer = view.findViewById(R.id.layout);
	}
}
