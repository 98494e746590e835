/*
 * Opens a DatePickerDialog set to today and gives the picked date to the fragment in the same
 * manager that implements OnDateSetListener. The caller must set the arguments, because the title
 * is read from them.
 */
package com.valvalio.liblotto.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * A date picker titled by its "title" argument; the picked date goes to the history tab.
 */
public class DatePickerFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog.OnDateSetListener listener = null;
        // When several fragments implement the listener, the last one in the manager's list gets
        // the date.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerDialog.OnDateSetListener) {
                listener = (DatePickerDialog.OnDateSetListener) fragment;
            }
        }
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getArguments().getString("title"));
        return dialog;
    }
}
