/*
 * Builds the about screen. It inflates the layout, applies the shared normal and bold typefaces
 * from GlobalInstanceHolder, and then attaches click handlers. The handlers export the database
 * through DatabaseHelper, open the suggestion dialog, start a share chooser with a plain-text
 * message, and pass fixed package ids to Utility.openAppStore. Context and activity are captured
 * in fields during onCreateView so that the listeners created there can use them later.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.GlobalInstanceHolder;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

public class AboutUsFragment extends Fragment {

	/**
	 * Both fields hold the same getActivity() result and stay null until onCreateView runs.
	 */
	Context context;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		activity = getActivity();

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; the container only supplies layout parameters here.
		View view = inflator.inflate(R.layout.fragment_about_us, container,
				false);

		TextView exportDB = view.findViewById(R.id.lblExportDB);
		ScrollView svAboutUs = view.findViewById(R.id.scrlViewAboutUsMain);

		Button buttonSendUs = view.findViewById(R.id.btnSendUs);

		Button buttonShare = view.findViewById(R.id.btnShare);

		TextView iProAppVersion = view.findViewById(R.id.lblAppVersion);

		TextView iProHabitTracker = view.findViewById(R.id.lbliProHabitTracker);
		TextView iProToDoWidget = view.findViewById(R.id.lbliProToDoWidget);
		TextView iProRemember = view.findViewById(R.id.lbliProRememberPastActivities);

		ImageView iProHabitTrackerGooglePlay = view.findViewById(R.id.imgGooglePlayHabit);
		ImageView iProToDoWidgetGooglePlay = view.findViewById(R.id.imgGooglePlayToDoWidget);
		ImageView iProRememberGooglePlay = view.findViewById(R.id.imgGooglePlayRemember);

		iProAppVersion.setText("1.5");  // Setting App Version Name

		// Set selected Font Type in App
		Utility.applyTypeface(svAboutUs,GlobalInstanceHolder.fontTypeNormal);

		// Set Bold Font Type
		buttonSendUs.setTypeface(GlobalInstanceHolder.fontTypeBold);
		buttonShare.setTypeface(GlobalInstanceHolder.fontTypeBold);
		// These calls come after the scroll-view-wide typeface call, so if that call reaches these
		// views, the bold face is the one left in place.
		iProHabitTracker.setTypeface(GlobalInstanceHolder.fontTypeBold);
		iProToDoWidget.setTypeface(GlobalInstanceHolder.fontTypeBold);
		iProRemember.setTypeface(GlobalInstanceHolder.fontTypeBold);


		// This following code is used to create database backup in sdcard
		exportDB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A new helper is opened for each click and closed once the copy returns. Any
					// exception from construction or copying lands in the catch below and is only
					// printed.
					DatabaseHelper db = new DatabaseHelper(getActivity());

					db.copyDataToSDCard();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Opens the suggestion dialog
		buttonSendUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.openDialogForSuggestionOption(context);
			}
		});

		// Sharing the option to share with other Application.
		buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Resources resource = context.getResources();

					Intent emailIntent = new Intent();
					emailIntent.setAction(Intent.ACTION_SEND);
					// The subject is the app name in double quotes, then a space, then the
					// subject_in_share text.
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\""
							+ resource.getString(R.string.app_name) + "\" "
							+ resource.getString(R.string.subject_in_share));
					// The body is the extra_text_in_share text followed by a space and the app
					// name.
					emailIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									resource.getString(R.string.extra_text_in_share)
											+ " " + resource.getString(R.string.app_name));
					// The plain-text type decides which apps the chooser offers.
					emailIntent.setType("text/plain");
					// Wrapping the intent in a chooser titled with share_with makes the user pick
					// a target app on every share.
					startActivity(Intent.createChooser(emailIntent, resource
							.getText(R.string.share_with)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Google Play ImageView Listener for Habit tracker iPro
		iProHabitTrackerGooglePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each store image passes its own hard-coded package id. Context and activity
				// refer to the same object here.
				Utility.openAppStore(context,activity,"com.lordenix.iprohabittrack");
			}
		});

		// Google Play ImageView Listener for To Do Widget iPro
		iProToDoWidgetGooglePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utility.openAppStore(context,activity,"com.lordenix.todowidget");
			}
		});

		// Google Play ImageView Listener for Remember Past Activities iPro
		iProRememberGooglePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utility.openAppStore(context,activity,"com.lordenix.irememberpro");
			}
		});

		// The returned view already has every listener attached, so the clicks work as soon as the
		// framework shows it.
		return view;
	}
}
