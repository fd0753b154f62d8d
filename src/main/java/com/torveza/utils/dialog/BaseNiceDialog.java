/*
 * A fragment-based dialog. A subclass sets layoutId and convertListener, and onCreateView inflates
 * the layout and hands it to the listener. onSaveInstanceState stores both values so onCreate can
 * restore them after the fragment is re-created.
 */
package com.torveza.utils.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A DialogFragment that shows layoutId, filled in by its ViewConvertListener; both survive a
 * re-creation.
 */
public abstract class BaseNiceDialog extends DialogFragment {

    protected int layoutId;
    protected ViewConvertListener convertListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is built, so the window has no title.
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layout_id");
            convertListener = savedInstanceState.getParcelable("listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must be set before the view is created; its unset value 0 names no layout.
        View view = inflater.inflate(layoutId, container, false);
        if (convertListener != null) {
            convertListener.convertView(ViewHolder.create(view), this);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout_id", layoutId);
        // The listener goes into the bundle as a Parcelable, so its state must survive parceling
        // for a restored dialog to fill its view.
        outState.putParcelable("listener", convertListener);
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // Each show is tagged with the current time. Committing with state loss allowed lets it
        // run even after the activity has saved its state.
        manager.beginTransaction().add(this, String.valueOf(System.currentTimeMillis())).commitAllowingStateLoss();
        return this;
    }
}
