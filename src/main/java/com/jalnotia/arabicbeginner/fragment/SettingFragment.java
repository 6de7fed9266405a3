/*
 * Settings screen listing the interface language, the language being learned, the reminder sound
 * and the reminder interval, each row opening a single-choice dialog. updateUI reads the current
 * values from two preference controllers and loads the label arrays that the sound and interval
 * dialogs index into, so it must run before those dialogs open. Picking either language saves it
 * and recreates the activity. Sound and interval picks are saved and their row label is updated in
 * place. The toolbar title adds the app's version name when the package lookup succeeds.
 */
package com.jalnotia.arabicbeginner.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.common.Util;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.controler.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {

	// Khai báo
	View fragment;

	Toolbar toolbar;
	LinearLayout lnChooseLanguage;
	TextView tvLanguage;
	TextView tvLanguageLearning;
	TextView tvSoundRemind;
	TextView tvIntervalReminder;
	String[] arrSoundRemind;
	String[] arrIntervalRemind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_setting, container, false);

		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		
		try {
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// The version name comes from this app's own package info; if the lookup fails, the
			// title is just the settings label.
			toolbar.setTitle(getString(R.string.menu_setting) + " - " + getString(R.string.version) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			toolbar.setTitle(getString(R.string.menu_setting));
		}
		

		lnChooseLanguage = (LinearLayout) fragment.findViewById(R.id.ln_choose_language);
		tvLanguage = (TextView) fragment.findViewById(R.id.tv_language);
		tvLanguageLearning = (TextView) fragment.findViewById(R.id.tv_language_learning);
		tvSoundRemind = (TextView) fragment.findViewById(R.id.tv_sound_remind);
		tvIntervalReminder = (TextView) fragment.findViewById(R.id.tv_interval_remind);
		// Listeners
		lnChooseLanguage.setOnClickListener(this);
		fragment.findViewById(R.id.ln_select_language_learning).setOnClickListener(this);
		fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
		fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);

		updateUI();
		UtilFunction.fadeInView(fragment, 400);
		ViewGroup layout = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), layout);
		return fragment;
	}

	/***
	 * Update tu reference
	 */
	private void updateUI() {
		tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));
		tvLanguageLearning.setText(Util.getLanguageLearning(getActivity()));

		arrSoundRemind = getResources().getStringArray(R.array.sound_remind);
		// The stored sound setting is a 0-based index into the sound_remind array and must lie
		// within its bounds.
		tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);

		arrIntervalRemind = getResources().getStringArray(R.array.interval_remind);
		// The interval is stored 1-based: a stored 2 shows arrIntervalRemind[1]. A stored value of
		// 0, or one above the array length, would throw here.
		tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1]);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ln_choose_language:
			// After the language is committed, the labels are refreshed and the activity is
			// recreated so its views are rebuilt under the new setting.
			View.OnClickListener onCommit = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateUI();
					getActivity().recreate();
				}
			};
			UtilLanguage.chooseLanguage(getActivity(), onCommit, true);
			break;

		case R.id.ln_interval_remind:
			chooseIntervalRemind();
			break;

		case R.id.ln_select_language_learning:
			View.OnClickListener onCommitLanguageLearning = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateUI();
					getActivity().recreate();
				}
			};

			// Same flow as the interface language, but through the static picker below, which
			// stores a learning-language code.
			chooseLanguageLearning(getActivity(), onCommitLanguageLearning, true);
			break;

		case R.id.ln_sound_remind:
			chooseSoundRemind();
			break;

		default:
			break;
		}

	}

	/***
	 * @param context
	 * @param onCommit
	 *            - reload language after selected
	 * @param isCancelable
	 */
	public static void chooseLanguageLearning(final Context context, final View.OnClickListener onCommit,
			boolean isCancelable) {
		// Static and Context-based, so any screen can open this picker. onCommit may be null; when
		// given, it is called with a null view after the code is stored.
		AlertDialog.Builder dialog;
		// The themed Builder constructor needs Honeycomb, so older versions use the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(context);
		} else {
			dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		dialog.setTitle(R.string.select_language_learning);
		dialog.setCancelable(isCancelable);
		String[] arrLanguage = context.getResources().getStringArray(R.array.language_learning_array);
		String[] lang_array_chooser = new String[arrLanguage.length];
		final String[] langCode_array = new String[arrLanguage.length];
		// Uses the app's own ReferenceControl, not the library one used for sound and interval.
		final String langCode = com.jalnotia.arabicbeginner.controller.ReferenceControl.getLanguageCodeLearning(context);
		// Stays -1, meaning no row is preselected, when the stored code matches no entry.
		int checkedItem = -1;

		// Each entry is "name,code"; an entry without a code gets an empty one
		for (int i = 0; i < arrLanguage.length; i++) {
			String[] tempArr = arrLanguage[i].split(",");
			// For example, "French, fr" gives the label "French" and the code "fr". A stored empty
			// code matches an entry that has no comma.
			lang_array_chooser[i] = tempArr[0].trim();
			if (tempArr.length == 1) {
				langCode_array[i] = "";
			} else {
				langCode_array[i] = tempArr[1].trim();
			}
			if (langCode.equals(langCode_array[i]))
				checkedItem = i;
		}

		dialog.setSingleChoiceItems(lang_array_chooser, checkedItem, new DialogInterface.OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row index, and it lines up with langCode_array because both arrays
				// were filled in the same loop.
				com.jalnotia.arabicbeginner.controller.ReferenceControl.setLanguageCodeLearning(context,
						langCode_array[which]);

				if (onCommit != null) {
					onCommit.onClick(null);
				}
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		// Tapping outside closes the dialog without storing a choice.
		alertDialog.setCanceledOnTouchOutside(true);

	}

	/***
	 * Hien thi hop thoai chon kieu nhac hoc
	 */
	private void chooseSoundRemind() {
		AlertDialog.Builder dialog;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(getActivity());
		} else {
			dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		dialog.setTitle(R.string.sound_remind);

		// The stored index preselects the current sound; choosing a row saves that index, updates
		// the label and then closes the dialog.
		dialog.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ReferenceControl.setSoundRemind(getActivity(), which);
				tvSoundRemind.setText(arrSoundRemind[which]);
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

	/***
	 * Hien thi hop thoai doi tg nhac hoc
	 */
	private void chooseIntervalRemind() {
		AlertDialog.Builder dialog;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(getActivity());
		} else {
			dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		dialog.setTitle(R.string.reminder_interval);

		// The stored 1-based interval is shifted down by one to preselect a row, and the chosen
		// row is stored as which + 1, so row 0 saves 1.
		dialog.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReferenceControl.setIntervalHaftHourReminder(getActivity(), which + 1);
						tvIntervalReminder.setText(arrIntervalRemind[which]);
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);

	}
}
