/*
 * Builds an AlertDialog around a NumberPicker whose range runs from 1 to the "max" argument. OK
 * sends the chosen value to each fragment in the same manager that implements qpListener. Cancel
 * does nothing.
 */
package com.valvalio.liblotto.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valvalio.liblotto.R;

/**
 * Asks how many quick picks to make, 1 to the "max" argument, and hands the number to the
 * quick-pick tab.
 */
public class NumberPickerFragment extends DialogFragment {
    public interface qpListener {
        void genGames(int num);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        // Bundle.getInt gives 0 for a missing key, so the caller must set "max" to 1 or more.
        picker.setMaxValue(getArguments().getInt("max"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qp)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Every matching fragment is called, not only one, and the picker's value is
                    // read when OK is clicked.
                    for (Fragment fragment : getParentFragmentManager().getFragments()) {
                        if (fragment instanceof qpListener) {
                            ((qpListener) fragment).genGames(picker.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
