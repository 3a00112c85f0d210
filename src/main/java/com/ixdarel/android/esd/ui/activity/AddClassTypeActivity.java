/*
 * Builds one class entry made of a course type, an apply type and a price, and returns it to the
 * calling screen. onCreate sets the layout, wires the two type fields and the add button to
 * onClick, then reads the "classtypelist" extra holding entries already chosen. Each type field
 * opens an ApplyTypeDlg list, and its listener keeps the picked item's ID in course_type or
 * apply_type and shows the item's name. The add button checks the input, rejects a pair already in
 * the list, and only then returns a new ClassType under "classtype".
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.ClassType;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.util.ArrayList;

public class AddClassTypeActivity extends BaseActivity {
    private TextView tvCourseType;
    private TextView tvApplyType;
    private EditText etPrice;
    /**
     * Holds the item last picked in either dialog; both listeners overwrite it, so the lasting
     * choices are kept in course_type and apply_type instead.
     */
    private ApplySearchInfo mSelectApplyType;
    /**
     * Starts empty but is replaced in initValue by the list passed in the intent.
     */
    private ArrayList<ClassType> classtypeList = new ArrayList<>();
    /**
     * Stays null until a course type is picked, and the add button treats null as not chosen;
     * apply_type below follows the same rule.
     */
    private String course_type;
    private String apply_type;
    private String TAG = this.getClass().getCanonicalName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_type);
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_addclasstype);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("添加班型信息");
        tvCourseType = (TextView) findViewById(R.id.tv_course_type);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        etPrice = (EditText) findViewById(R.id.et_price);
        Button btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        tvCourseType.setOnClickListener(this);
        tvApplyType.setOnClickListener(this);
    }
    private void initValue(){
        Intent intent  = getIntent();
        classtypeList = (ArrayList) intent.getSerializableExtra("classtypelist");

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_course_type:
                ApplyTypeDlg dlg1 = new ApplyTypeDlg(this, ApplyUtils.getCurseType());
                dlg1.mTvTitle.setText("课程类型");
                dlg1.show();
                dlg1.setListener(new OnDlgFinishListener() {

                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的课程类型："
                                            + mSelectApplyType.name + ":"
                                            + mSelectApplyType.ID);
                            tvCourseType.setText(mSelectApplyType.name);
                            // The ID, not the displayed name, is what the duplicate check compares
                            // and what the new entry stores.
                            course_type = mSelectApplyType.ID;
                        }

                    }
                });
                break;
            case R.id.tv_apply_type:
                // This dialog keeps its default title, unlike the course dialog whose title is set
                // above.
                ApplyTypeDlg dlg = new ApplyTypeDlg(this, ApplyUtils.getApplyTypes());
                dlg.show();
                dlg.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的报考类型："
                                            + mSelectApplyType.name + ":"
                                            + mSelectApplyType.ID);
                            tvApplyType.setText(mSelectApplyType.name);
                            apply_type = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.btn_add:
                String price = etPrice.getText().toString().trim();
                // The checks run in order and stop at the first failure, so only one missing item
                // is reported; for example, with both types chosen but a price of "  ", trimming
                // leaves an empty string and only the price prompt is shown.
                if (course_type == null) {
                    Toast.makeText(AddClassTypeActivity.this, "请选择课程类型", Toast.LENGTH_SHORT).show();
                    return;
                } else if (apply_type == null) {
                    Toast.makeText(AddClassTypeActivity.this, "请选择报考类型", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isEmpty(price)) {
                    Toast.makeText(AddClassTypeActivity.this, "请输入价格", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A pair counts as a duplicate only when both IDs match; for example, with (A,
                    // X) already listed, picking (A, Y) is accepted, while picking (A, X) again
                    // shows the toast and keeps the screen open.
                    for (int i = 0; i < classtypeList.size(); i++) {
                        ClassType classType = classtypeList.get(i);
                        if (classType.coursetype.equals(course_type) && classType.applytype.equals(apply_type)) {
                            Toast.makeText(AddClassTypeActivity.this, "该班型已经选择，请选择其他班型", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The price is stored as the trimmed text without being parsed as a number.
                    ClassType classType = new ClassType();
                    classType.coursetype = course_type;
                    classType.applytype = apply_type;
                    classType.price = price;
                    Intent intent = new Intent();
                    intent.putExtra("classtype", classType);
                    // The screen finishes with result code 12, and the caller reads the new entry
                    // from the "classtype" extra.
                    setResult(12, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
