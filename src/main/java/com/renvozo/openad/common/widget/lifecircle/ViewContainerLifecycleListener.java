package com.renvozo.openad.common.widget.lifecircle;

import android.app.Activity;

/** The lifecycle of the screen that holds a view (attach, create, createView, start ... destroy). */
public interface ViewContainerLifecycleListener {
    void onAttach();

    void onCreate();

    void onCreateView();

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDetach();

    void onDestroyView(Activity activity);

    void onDestroy(Activity activity);
}
