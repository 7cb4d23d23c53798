/*
 * Binds three switches to boolean preferences whose keys are the views' tags, and opens the
 * excluded numbers screen inside MainFragment. Turning on the switch tagged enable_record also
 * starts CallRecorderService in foreground mode. The service reads these preferences at the start
 * of each call.
 */
package com.selrirel.callrecorder.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.service.CallRecorderService;
import com.selrirel.callrecorder.util.AppUtils;

/**
 * The recording switches, each bound to the preference named by its tag, and the entry to the
 * excluded numbers screen.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = AppUtils.getPreferences(requireContext());
        for (int id : new int[]{R.id.switch_enable_record, R.id.switch_record_incoming, R.id.switch_record_outgoing}) {
            CompoundButton button = view.findViewById(id);
            // The state is set before the listener is attached, so setting it does not fire
            // onCheckedChanged, write the preference or start the service.
            button.setChecked(preferences.getBoolean((String) button.getTag(), false));
            button.setOnCheckedChangeListener(this);
        }
        view.findViewById(R.id.setting_excluded_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).addFragment(ExcludedNumbersFragment.newInstance(), true);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Every toggle is saved at once, using the switch's tag as the key.
        preferences.edit().putBoolean((String) button.getTag(), checked).apply();
        // Turning recording off only saves the preference, and the service then declines to record
        // new calls.
        if (checked && "enable_record".equals(button.getTag())) {
            Intent service = new Intent(getContext(), CallRecorderService.class);
            service.setAction("action_start_foreground");
            requireActivity().startService(service);
        }
    }
}
