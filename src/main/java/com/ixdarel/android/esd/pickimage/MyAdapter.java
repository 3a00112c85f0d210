/*
 * Binds image file names from one directory into grid cells and tracks which full paths the user
 * has ticked. convert resets each cell to a placeholder image and an unchecked box, then loads
 * dirPath + "/" + item. A click toggles that path in mSelectedImage and updates the checkbox, the
 * tint and the optional count label. The list outlives individual cells, so a recycled view that
 * shows a chosen image is marked selected again at the end of convert.
 */
package com.ixdarel.android.esd.pickimage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public ArrayList<String> mSelectedImage = new ArrayList<String>();
	private String mDirPath;
	private TextView mTextView;
	private final Context context;

	public MyAdapter(Context context, List<String> mDatas,
			int itemLayoutId, String dirPath,TextView tv) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		mDirPath = dirPath;
		mTextView = tv;
	}


	@Override
	public void convert(ViewHolder helper, final String item) {
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.esd_checkbox_uncheck);

		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Views are recycled, so the tint is cleared first; otherwise a cell that last showed a
		// selected image would keep its dark overlay.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.esd_checkbox_uncheck);
					mImageView.setColorFilter(null);
				}
				// 未选择该图片
				else {
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.esd_checkbox_check);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				if (mTextView!=null) {
					mTextView.setText("已选"+mSelectedImage.size()+"张");
				}
				// The cap is checked after the toggle. For example, five paths are selected and a
				// sixth is clicked: the size becomes 6, so that path is removed again, the cell
				// reverts and the label returns to 5.
				if (mSelectedImage.size() > 5) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mImageView.setColorFilter(null);
					mImageView.setClickable(true);
					mSelect.setImageResource(R.drawable.esd_checkbox_uncheck);
					if (mTextView!=null) {
						mTextView.setText("已选"+mSelectedImage.size()+"张");
					}
					Toast.makeText(context, "上传图片不要多于8张", Toast.LENGTH_SHORT)
							.show();
				} else {
					mImageView.setClickable(true);
					// Sets the checkbox from the list itself, so it shows checked only if the path
					// is still selected after the toggle.
					mSelect.setImageResource(mSelectedImage.contains(mDirPath + "/" + item)
							? R.drawable.esd_checkbox_check : R.drawable.esd_checkbox_uncheck);
				}

			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			// Selected cells get the pictures_selected drawable here, while the click handler uses
			// esd_checkbox_check for the same state.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
