/*
 * Shows the forum settings screen from XML for one module. It rekeys the signature preference per
 * module and reapplies the app configuration on configuration changes and on resume.
 */
package com.wellaren.forum;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ConfigHelper;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.pinkfong.kids.songs.stories.ism.R;

public final class ForumSettingsFragment extends PreferenceFragment {
	protected long moduleId;
	private ApplicationContext appContext;
	private EditTextPreference signaturePref;

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigHelper.apply(getActivity());
	}

	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate. A bundle without a module id finishes the
		// activity, and a null bundle leaves moduleId at 0.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ARG_MODULE_ID")) {
					moduleId = bundle.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.forum_settings);
		// findPreference works only after addPreferencesFromResource. For example, module 42
		// stores its signature under FORUM_SETTINGS_SIGNATURE_42, and a moduleId of 0 uses the key
		// ending in _0.
		signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// the signature is stored per forum module
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		// the value was read under the XML's key, so it is read again under the module's key
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public final void onResume() {
		// The configuration is reapplied before super.onResume each time the screen returns.
		ConfigHelper.apply(getActivity());
		super.onResume();
	}
}
