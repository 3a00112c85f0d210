/*
 * Lets the user pick images from the phone's media store, folder by folder, and returns them to
 * the caller. onCreate reads how many images the caller already has. scanImages then groups each
 * non-null image path by its parent folder and opens the folder with the most images. Switching
 * folders builds a new adapter but carries the selection over. The done button checks that
 * something is selected and that the total stays within 8, then returns the images list with
 * RESULT_OK.
 */
package com.ixdarel.android.esd.pickimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.activity.BaseActivity;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片选择：按文件夹显示手机里的图片，勾选后点完成返回所选图片的完整路径
 */
public class ImagesChooseActivity extends BaseActivity {
    private GridView mGridView;
    private TextView mTvCount;
    private TextView mTvDir;
    private MyAdapter mAdapter;
    /** 文件夹路径 → 其中的图片文件名 */
    private Map<String, List<String>> mDirs = new LinkedHashMap<>();
    /** 已添加的图片数（imgsize 含添加按钮那一格） */
    private int mAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_choose);
        // For example, imgsize 4 (three images plus the add cell) gives mAdded 3, so at most 5
        // more may be chosen; a missing extra defaults to 1, which gives 0.
        mAdded = getIntent().getIntExtra("imgsize", 1) - 1;
        initView();
        scanImages();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_images_choose);
        title.setTitle("选择图片");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = (GridView) findViewById(R.id.gv_images);
        mTvCount = (TextView) findViewById(R.id.tv_choose_count);
        mTvDir = (TextView) findViewById(R.id.tv_choose_dir);
        mTvDir.setOnClickListener(this);
        findViewById(R.id.btn_choose_done).setOnClickListener(this);
    }

    private void scanImages() {
        // The cursor is sorted newest first by modification time, and names are appended in cursor
        // order, so each folder's list stays newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        String biggest = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                String dir = file.getParent();
                List<String> names = mDirs.get(dir);
                if (names == null) {
                    names = new ArrayList<>();
                    mDirs.put(dir, names);
                }
                names.add(file.getName());
                // The folder with the most images so far wins. On a tie the earlier folder stays,
                // because only a strictly larger count replaces it.
                if (biggest == null || names.size() > mDirs.get(biggest).size()) {
                    biggest = dir;
                }
            }
            cursor.close();
        }
        // biggest stays null when the cursor is null or holds no non-null path; the method then
        // returns and the grid gets no adapter.
        if (biggest == null) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        showDir(biggest);
    }

    /**
     * 换文件夹时保留已选的图片
     */
    private void showDir(String dir) {
        MyAdapter adapter = new MyAdapter(this, mDirs.get(dir), R.layout.grid_item, dir, mTvCount);
        if (mAdapter != null) {
            // The old selection is copied before setAdapter, so picks made in other folders
            // survive and are included in the count label below.
            adapter.mSelectedImage.addAll(mAdapter.mSelectedImage);
        }
        mAdapter = adapter;
        mGridView.setAdapter(mAdapter);
        mTvDir.setText(new File(dir).getName() + "(" + mDirs.get(dir).size() + "张)");
        mTvCount.setText("已选" + mAdapter.mSelectedImage.size() + "张");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_choose_dir) {
            // LinkedHashMap keys come back in first-seen order, which puts the folder of the
            // newest image first. Dialog rows match dirs by index.
            final String[] dirs = mDirs.keySet().toArray(new String[0]);
            String[] items = new String[dirs.length];
            for (int i = 0; i < dirs.length; i++) {
                items[i] = new File(dirs[i]).getName() + "(" + mDirs.get(dirs[i]).size() + "张)";
            }
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDir(dirs[which]);
                }
            }).show();
        } else if (mAdapter == null || mAdapter.mSelectedImage.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        } else if (mAdded + mAdapter.mSelectedImage.size() > 8) {
            Toast.makeText(this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("images", mAdapter.mSelectedImage);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
