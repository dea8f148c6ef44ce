/*
 * Passes each Fragment lifecycle callback to one optional ViewContainerLifecycleListener. Every
 * callback runs after the superclass call, except onCreateView, which notifies before returning
 * the default view. From onStart to onDestroy the listener also receives the host activity.
 */
package lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.openad.common.widget.lifecircle.ViewContainerLifecycleListener;

/**
 * A fragment without a view, added to the host activity so that a view (the reward player) hears
 * the activity's lifecycle.
 */
public class LifeCycleFragment extends Fragment {
    /**
     * Set it before the fragment attaches to hear onAttach and onCreate; callbacks that arrive
     * earlier are lost. While it is null, every forward is skipped.
     */
    private ViewContainerLifecycleListener lifecycleListener;

    public void setLifecycleListener(ViewContainerLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attach, create, createView and detach pass no activity to the listener.
        if (lifecycleListener != null) lifecycleListener.onAttach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lifecycleListener != null) lifecycleListener.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (lifecycleListener != null) lifecycleListener.onCreateView();
        // The default view is returned unchanged, so this fragment adds no view of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is attached from onAttach through onDetach, so getActivity gives the host
        // in every callback from start to destroy.
        if (lifecycleListener != null) lifecycleListener.onStart(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) lifecycleListener.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListener != null) lifecycleListener.onPause(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListener != null) lifecycleListener.onStop(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lifecycleListener != null) lifecycleListener.onDestroyView(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so the activity is still available here.
        if (lifecycleListener != null) lifecycleListener.onDestroy(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The last callback. The listener reference is kept, so a re-added fragment reports to it
        // again.
        if (lifecycleListener != null) lifecycleListener.onDetach();
    }
}
