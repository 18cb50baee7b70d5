/*
 * Adds a floating action button to the bottom-right corner of the preference list, but only when
 * both an icon resource and a click listener are set. The button sits in a container whose height
 * is fed back as bottom padding on the list, so the last rows can scroll clear of it.
 * onDestroyView takes the container out of its parent again.
 */
package jp.selmelor.q.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.selmelor.core.BaseApplication;

public abstract class FabPreferenceFragment extends BasePreferenceFragment {

    private int fabIconResource;
    private View.OnClickListener fabClickListener;
    private FrameLayout fabContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint({"RtlHardcoded", "InlinedApi"})
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here leaves fabContainer null, and onDestroyView relies on that to skip
        // removal.
        if(fabIconResource == 0 || fabClickListener == null) return;
        final View listView = view.findViewById(android.R.id.list);
        fabContainer = new FrameLayout(getActivity()) {
            @Override
            protected final void onSizeChanged(final int w, final int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Posting defers the padding change until after the current size pass, instead of
                // changing padding on another view from inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        // Math.max only grows the bottom padding and keeps any larger existing
                        // value, e.g. padding 0 and h 152 give 152.
                        listView.setPadding(listView.getPaddingLeft(),
                                listView.getPaddingTop(),
                                listView.getPaddingRight(),
                                Math.max(listView.getPaddingBottom(), h));
                    }
                });
            }
        };
        FloatingActionButton fab = new FloatingActionButton(getActivity());
        fab.setImageResource(fabIconResource);
        fab.setOnClickListener(fabClickListener);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Converts 20dp to pixels with rounding, e.g. density 2.0 gives 40.5, truncated to 40px.
        int margin = (int) (BaseApplication.getContext().getResources().getDisplayMetrics().density * 20.0F + 0.5F);
        fabParams.leftMargin = margin;
        fabParams.rightMargin = margin;
        fabParams.topMargin = margin;
        fabParams.bottomMargin = margin;
        fabContainer.addView(fab, fabParams);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Below Android N the button goes into the list's grandparent; from N on it goes into the
        // list_container view.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            ((ViewGroup) listView.getParent().getParent()).addView(fabContainer, containerParams);
        else
            ((ViewGroup) view.findViewById(android.R.id.list_container)).addView(fabContainer, containerParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(fabContainer == null) return;
        ((ViewGroup) fabContainer.getParent()).removeView(fabContainer);
    }

}
