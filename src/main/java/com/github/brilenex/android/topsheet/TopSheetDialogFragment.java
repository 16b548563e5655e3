package com.github.brilenex.android.topsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Variant of {@link TopSheetDialog} compatible with the
 * {@link android.support.v4.app.DialogFragment} used by the support library.
 */
public  class TopSheetDialogFragment extends AppCompatDialogFragment {
    /**
     * Gives a TopSheetDialog instead of the default dialog, themed with getTheme(), so the
     * fragment manager handles its lifecycle and restoring.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TopSheetDialog(getContext(), getTheme());
    }
}
