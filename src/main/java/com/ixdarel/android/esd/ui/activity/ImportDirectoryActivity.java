/*
 * Loads the phone's contacts once READ_CONTACTS is granted and lists them with checkboxes. Tapping
 * a row toggles it in mChecked. The import button then posts the checked contacts one at a time,
 * and each request's callback starts the next. A contact added successfully is dropped from
 * mChecked, so at the end only failures remain ticked for a retry. A "-1" reply aborts the run,
 * clears the stored password and restarts at the login screen in a fresh task.
 */
package com.ixdarel.android.esd.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.mode.CallHistoryInfo;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 导入通讯录：勾选手机联系人，逐个作为学员添加
 */
public class ImportDirectoryActivity extends BaseActivity {
    /**
     * onRequestPermissionsResult does not compare the request code; it reads only grantResults.
     */
    private static final int REQUEST_CONTACTS = 125;
    private String TAG = getClass().getCanonicalName();
    /**
     * Built from phone rows, not contacts, so a contact with two numbers shows up as two entries.
     */
    private List<CallHistoryInfo> mData = new ArrayList<>();
    /**
     * Current selection; contains and remove go through CallHistoryInfo.equals.
     */
    private List<CallHistoryInfo> mChecked = new ArrayList<>();
    private ContactAdapter mAdapter;
    private ProgressDialog dialog;
    /**
     * Count of successes in the current run, reset on each button press and shown in the final
     * toast.
     */
    private int imported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_directory);
        initView();
        // If permission is already held, contacts load right away; otherwise loading waits for the
        // permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_import);
        title.setTitle("导入通讯录");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_directory);
        mAdapter = new ContactAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallHistoryInfo info = mData.get(position);
                // remove returns false when the entry was not selected, so this single test both
                // deselects and selects.
                if (!mChecked.remove(info)) {
                    mChecked.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_import).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted; that case is treated like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            Toast.makeText(this, "没有读取通讯录的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadContacts() {
        // The projection order fixes column 0 as the name and column 1 as the number; rows are
        // sorted by display name.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CallHistoryInfo info = new CallHistoryInfo();
                info.name = cursor.getString(0);
                // 去掉号码中的空格和连字符
                info.tel = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[\\s-]", "");
                mData.add(info);
            }
            cursor.close();
        }
        if (mData.isEmpty()) {
            Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // With nothing selected no dialog is opened and no request is sent.
        if (mChecked.isEmpty()) {
            Toast.makeText(this, "请选择要导入的联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("导入中...");
        dialog.show();
        imported = 0;
        importStudent(0);
    }

    /**
     * 按手动添加学员的接口逐个提交，学车进度记为其他
     */
    private void importStudent(final int index) {
        // The index advances only on failure, because a success removes that entry. With [A,B,C],
        // A succeeds and leaves [B,C] at index 0. B fails, so index becomes 1. C succeeds and
        // leaves [B] at index 1. Index 1 equals the size 1, so the run ends with 2 imported and B
        // still ticked.
        if (index == mChecked.size()) {
            dialog.dismiss();
            Toast.makeText(this, "成功导入" + imported + "名学员", Toast.LENGTH_SHORT).show();
            // 导入成功的已取消勾选，留下勾选的是失败的，可再次导入
            if (mChecked.isEmpty()) {
                finish();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        CallHistoryInfo info = mChecked.get(index);
        RequestParams params = new RequestParams("http://api.school.example/etxcweb/etweb/Base/manualadds");
        params.addBodyParameter("realname", info.name);
        params.addBodyParameter("phone", info.tel);
        // The same fixed value is sent for every imported contact.
        params.addBodyParameter("learning", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tip = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "-1" stops the chain: the dialog closes and the password is cleared.
                // NEW_TASK with CLEAR_TASK discards the existing back stack before the login
                // screen starts.
                if (tip.getCode().equals("-1")) {
                    dialog.dismiss();
                    Toast.makeText(ImportDirectoryActivity.this, tip.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(ImportDirectoryActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }
                if (tip.getCode().equals("1")) {
                    imported++;
                    // Removing shifts the next contact into this index, so the call repeats with
                    // the same index.
                    mChecked.remove(index);
                    importStudent(index);
                } else {
                    // Any code other than "1" or "-1" counts as a failure; the contact stays
                    // selected and the run moves on.
                    importStudent(index + 1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // A network or parse error also skips to the next contact, leaving this one
                // selected.
                importStudent(index + 1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Lists mData. Each checkbox is set from mChecked on every bind, so recycled rows never carry
     * over a stale tick.
     */
    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; only its texts and checkbox are rewritten below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_directory, parent, false);
            }
            CallHistoryInfo info = mData.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.tv_tel)).setText(info.tel);
            ((CheckBox) view.findViewById(R.id.cb_select)).setChecked(mChecked.contains(info));
            return view;
        }
    }
}
