/*
 * Keeps at most one view per state and makes only the current state's view visible. The
 * constructor inflates the state layouts named by attributes and adds them hidden through
 * super.addView; each other child added later goes through the overridden addView, whose first
 * such child becomes the content. onFinishInflate applies the state read from msv_viewState, and
 * setViewState later switches by toggling the visibility of the four views.
 */
package com.lanlatec.ttmj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import com.lanlatec.ttmj.R;

/**
 * A frame that shows one of four states: its content (the child given in the layout), or the
 * loading, empty or error layouts named by msv_loadingView / msv_emptyView / msv_errorView.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, ERROR, EMPTY }

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * Holds the requested state before the views exist; onFinishInflate applies it.
     */
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        int loadingRes = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0);
        // A zero resource id means the attribute is absent, so that state has no view and getView
        // returns null for it.
        if (loadingRes != 0) loadingView = addStateView(inflater.inflate(loadingRes, this, false));
        int emptyRes = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0);
        if (emptyRes != 0) emptyView = addStateView(inflater.inflate(emptyRes, this, false));
        int errorRes = a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0);
        if (errorRes != 0) errorView = addStateView(inflater.inflate(errorRes, this, false));
        // Attribute values map 0 to content, 1 to error, 2 to empty and 3 to loading; any other
        // value falls back to content.
        switch (a.getInt(R.styleable.MultiStateView_msv_viewState, 0)) {
            case 1: viewState = ViewState.ERROR; break;
            case 2: viewState = ViewState.EMPTY; break;
            case 3: viewState = ViewState.LOADING; break;
            default: viewState = ViewState.CONTENT; break;
        }
        a.recycle();
    }

    private View addStateView(View view) {
        // Goes to super directly: the field for this view is assigned only after this returns, so
        // the overridden addView would take it for the content.
        super.addView(view, -1, view.getLayoutParams());
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's children are added, so the content view is known and gets shown
        // or hidden with the rest.
        setViewState(viewState);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first other child counts as content; later children are added but never shown
        // or hidden by state changes.
        if (contentView == null && child != loadingView && child != emptyView && child != errorView) {
            contentView = child;
        }
        super.addView(child, index, params);
    }

    /** The view shown in [state], or null when none was given. */
    @Nullable
    public View getView(ViewState state) {
        switch (state) {
            case LOADING: return loadingView;
            case EMPTY: return emptyView;
            case ERROR: return errorView;
            default: return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (ViewState s : ViewState.values()) {
            View v = getView(s);
            // States without a view are skipped, so setting a state whose view is null leaves
            // every existing state view hidden.
            if (v != null) v.setVisibility(s == state ? VISIBLE : GONE);
        }
    }
}
