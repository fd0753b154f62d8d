/*
 * Wraps one root view and caches its child views by id, so repeated lookups skip findViewById.
 * Every setter goes through getView, then applies one text, colour, background or click setting to
 * that child.
 */
package com.torveza.utils.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;

public class ViewHolder {
    private View convertView;
    private SparseArray<View> views;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    //创建ViewHolder
    public static ViewHolder create(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    /**
     * The first request for an id searches the root view and stores the result. The cast to T is
     * unchecked, so asking for the wrong view type fails with ClassCastException where the caller
     * uses the result.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }


    public void setText(int viewId, String string) {
        TextView tv = getView(viewId);
        tv.setText(string);
    }

    public void setText(int viewId, int strId) {
        TextView tv = getView(viewId);
        tv.setText(strId);
    }

    public void setTextColor(int viewId, @ColorInt int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
    }

    public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }

    public void setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    /**
     * colorId is passed straight to setBackgroundColor, so it is treated as a colour value, not a
     * resource id.
     */
    public void setBackgroundColor(int viewId, int colorId) {
        getView(viewId).setBackgroundColor(colorId);
    }

}
