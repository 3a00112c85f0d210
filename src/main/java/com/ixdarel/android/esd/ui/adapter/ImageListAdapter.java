/*
 * Backs an image grid whose last cell acts as an add button. The constructor appends the marker
 * string "add" to the caller's list, so the count includes that cell. Tapping the marker cell
 * starts the image chooser for a result. Other cells show their string as an image, through the
 * ViewHolder helper once a pick has been started, and through UILUtils before that.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.pickimage.ImagesChooseActivity;
import com.ixdarel.android.esd.pickimage.ViewHolder;
import com.ixdarel.android.esd.utils.UILUtils;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
    /**
     * The request code the hosting activity gets back in onActivityResult when the chooser
     * returns.
     */
    private static final int PICK_REQUEST_IMAGE = 4;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Set to true the first time the add cell is tapped and never reset in this adapter. From then
     * on, every non-marker cell loads through the holder helper instead of UILUtils.
     */
    protected boolean isLocal = false;
    protected ArrayList<String> mdata;

    public ImageListAdapter(Context ctx, ArrayList<String> data) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(mContext);
        this.mdata = data;
        // This changes the caller's list: passing two paths makes it [a, b, "add"], and getCount
        // returns 3. Each new adapter adds one marker.
        mdata.add("add");
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int i) {
        return mdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = getViewHolder(i, convertView, viewGroup, R.layout.grid_item);
        convert(viewHolder, (String) getItem(i));
        return viewHolder.getConvertView();
    }

    private void convert(ViewHolder helper, final String item) {
        ImageView mImageView = helper.getView(R.id.id_item_image);
        ImageView mSelect = helper.getView(R.id.id_item_select);
        // The selection overlay from the shared grid item layout is always hidden here.
        mSelect.setVisibility(View.GONE);
        // Any entry equal to "add" is drawn as the button, wherever it sits in the list.
        if (item.equals("add")) {
            mImageView.setImageResource(R.drawable.esd_upload_pictures);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLocal = true;
                    // mContext must be an Activity, because the tap casts it to one to start the
                    // chooser; any other context throws ClassCastException.
                    Intent intent = new Intent(mContext, ImagesChooseActivity.class);
                    // The size sent includes the "add" marker, so with two images it is 3.
                    intent.putExtra("imgsize", mdata.size());  //给图片选择列表传当前proimgs（已经添加的图片）的size
                    ((Activity) mContext).startActivityForResult(intent, PICK_REQUEST_IMAGE);
                }
            });

        } else {
            // Clears a listener an add cell may have left on this recycled view.
            mImageView.setOnClickListener(null);
            if (isLocal) {
                helper.setImageByUrl(R.id.id_item_image, item);
            } else {
                UILUtils.displayImage(item, mImageView);
            }
        }
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int mItemLayoutId) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }
}
