/*
 * Settings page with three parts: the installed version, a row that opens PrivacyActivity, and two
 * switches stored in the "switch_settings" preferences file. onCreateView reads each switch's key,
 * with true as the default, and sets the switch before attaching its listener. Each later toggle
 * writes the new value with apply(). Both listeners share the single editor created for the view.
 */
package com.peldevo.clear.pro.best.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.PrivacyActivity;
import com.peldevo.clear.pro.best.R;
import com.peldevo.clear.pro.best.base.BaseFragment;

public class SettingsFragment extends BaseFragment {

    private TextView versionText;
    private RelativeLayout privacyLayout;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private SwitchCompat notificationSwitch, screenSwitch;
    private RelativeLayout adLayout;

    /**
     * Prefixes the package's versionName with "v", so a versionName of "1.2" gives "v1.2". If
     * looking up the package info throws any exception, the empty string is returned and the
     * version text shows nothing.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            versionName = "v" + packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_settings, container, false);
        versionText = (TextView) v.findViewById(R.id.text_version_name);
        privacyLayout = (RelativeLayout) v.findViewById(R.id.relative_priacy_policy);
        notificationSwitch = (SwitchCompat) v.findViewById(R.id.switch_notification);
        screenSwitch = (SwitchCompat) v.findViewById(R.id.switch_screen);
        adLayout = (RelativeLayout) v.findViewById(R.id.relative_ad_13);

        versionText.setText(getVersionName());

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
            }
        });

        settings = getActivity().getSharedPreferences("switch_settings", Context.MODE_PRIVATE);
        // One editor serves both switch listeners. apply() writes to memory at once and to disk in
        // the background, so a toggle never blocks the UI thread.
        editor = settings.edit();

        // A missing key reads as true, so both switches start on until the user first turns one
        // off.
        if (settings.getBoolean("switch_notification", true)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so restoring the stored
        // state does not write it straight back.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("switch_notification", isChecked);
                editor.apply();
                // The switch already holds isChecked. CompoundButton ignores a setChecked call
                // that does not change the state, so this does not fire the listener again.
                notificationSwitch.setChecked(isChecked);
            }
        });

        if (settings.getBoolean("switch_screen", true)) {
            screenSwitch.setChecked(true);
        } else {
            screenSwitch.setChecked(false);
        }
        screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the same editor as the notification switch. Each apply() commits only the
                // key put just before it, together with anything else still pending.
                editor.putBoolean("switch_screen", isChecked);
                editor.apply();
                screenSwitch.setChecked(isChecked);
            }
        });

        return v;
    }

}
