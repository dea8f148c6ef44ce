/*
 * Fragment that adds a "default_open_type" extra to each intent it launches. The value comes from
 * a TypeOpenFragmentActivity host, is 3 for any other host, and is left out while detached. On its
 * first onStart it also runs ViewUtils.setupViews once over its root view.
 */
package com.renvozo.library.util.ui.fragment;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import views.ViewUtils;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

public class OpenTypeFragment extends Fragment {


    /**
     * Protected so a subclass can read it, or set it back to false to have setup run again on the
     * next onStart.
     */
    protected boolean openTypeApplied = false;

    @Override
    public void onStart() {
        super.onStart();
        if (!openTypeApplied) {
            // The flag is set before the setup call, so a later onStart skips setup even if this
            // call throws.
            openTypeApplied = true;
            // The cast assumes the root view is a ViewGroup; a root that is some other View throws
            // ClassCastException here.
            final ViewGroup view = (ViewGroup) getView();
            ViewUtils.setupViews(view, false);

        }
    }

    @Override
    public void startActivity(Intent intent) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof TypeOpenFragmentActivity) {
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
