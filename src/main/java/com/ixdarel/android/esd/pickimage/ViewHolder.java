package com.ixdarel.android.esd.pickimage;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holder of one grid cell: inflates the cell once, keeps it as the view's tag and caches the
 * child views looked up by id.
 */
public class ViewHolder {

    /**
     * Child views by id, each looked up once per cell.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds the holder of a recycled cell.
        mConvertView.setTag(this);
    }

    /** The holder of a recycled cell, or a new one (with a new cell) when there is none. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must have been made here; a tag that is not a ViewHolder throws
        // ClassCastException.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The caller chooses T. A mismatch fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so it is looked up again on the next call.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    /** Loads the image file at this local path into the ImageView, off the main thread. */
    public void setImageByUrl(int viewId, String localPath) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage("file://" + localPath, view);
    }
}
