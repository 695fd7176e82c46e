/*
 * Shows a full-size card labelled with its one-based position. newInstance stores the position in
 * the arguments bundle, onCreate reads it back, and onCreateView builds a frame holding a centred
 * text view.
 */
package com.lordenix.ipromindfulnessrecurringtimer;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SuperAwesomeCardFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	private int position;

	public static SuperAwesomeCardFragment newInstance(int position) {
		SuperAwesomeCardFragment frag = new SuperAwesomeCardFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments bundle set by newInstance; a fragment created any other way has
		// no position to read here.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		layout.setLayoutParams(params);

		// Converts 8 dp to pixels for the current screen, for example 16 px at a density of 2.0.
		// The cast truncates any fraction.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		TextView view = new TextView(getActivity());
		// The same params object was already set on the frame above, so these margins are also
		// written into the frame's params.
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.background_card);
		// Shows the position counted from one, so position 0 reads "CARD 1".
		view.setText("CARD " + (position + 1));
		layout.addView(view);
		return layout;
	}

}
