/*
 * Dialog fragment that adds a "default_open_type" extra to every intent it launches, with or
 * without a request code, before passing it to DialogFragment. A TypeOpenFragmentActivity host
 * supplies the value; any other host gets 3. While detached, the intent goes out unchanged.
 */
package com.renvozo.library.util.ui.fragment;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

public class OpenTypeDialogFragment  extends DialogFragment {


    @Override
    public void startActivity(Intent intent) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof TypeOpenFragmentActivity) {
                // Only reached with a live host, so the new screen inherits the host's own open
                // type.
                intent.putExtra("default_open_type", ((TypeOpenFragmentActivity) activity).getOpenType());
            } else {
                intent.putExtra("default_open_type", 3);
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof TypeOpenFragmentActivity) {
                intent.putExtra("default_open_type", ((TypeOpenFragmentActivity) activity).getOpenType());
            } else {
                intent.putExtra("default_open_type", 3);
            }
        }
        super.startActivityForResult(intent, requestCode);
    }
}
