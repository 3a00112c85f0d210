/*
 * Edits the enrollment notice text. The field is prefilled from the BAOMINXUZHI extra, and an
 * example chosen in ExampleActivity can replace its whole content. The finished text is sent back
 * under "xuzhi" with result code 9.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

/**
 * 报名须知界面
 */

public class BaoMingXuzhiActivity extends BaseActivity {
    private EditText et_baoming;
    /**
     * Result code the caller has to match when reading the returned notice.
     */
    private static final int RESULT_XUZHI=9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_ming_xuzhi);
        initView();
    }

    @Override
    protected void initView() {
        Intent intent=getIntent();
        String s=intent.getStringExtra(Constant.VAL.BAOMINXUZHI);
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.title_baoming);
        title.setTitle("报名须知");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        Button btnExample = (Button) findViewById(R.id.btn_example);
        btnExample.setOnClickListener(this);
        et_baoming=(EditText)findViewById(R.id.et_baoming);
        et_baoming.setText(s);
        Button btn_complete = (Button) findViewById(R.id.btn_baoming);
        btn_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_example:
                Intent intentnotice = new Intent(this,ExampleActivity.class);
                // Type "1" is passed to ExampleActivity along with the request code that
                // onActivityResult checks for.
                intentnotice.putExtra("type","1");
                startActivityForResult(intentnotice,Constant.KEY.REQUEST_EXAMPLE_XUZHI);
                break;
            case R.id.btn_baoming:
                String s=et_baoming.getText().toString().trim();
                // Text that is blank after trimming is rejected, so the caller never receives an
                // empty notice.
                if(!s.equals("")){
                    Intent intent=new Intent();
                    intent.putExtra("xuzhi",s);
                    setResult(RESULT_XUZHI,intent);
                    finish();
                }else{
                    Toast.makeText(this,"请填写报名须知",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored, which leaves the current text unchanged.
        if(data!=null){
            if (requestCode==Constant.KEY.REQUEST_EXAMPLE_XUZHI){
                String example=data.getStringExtra("example");
                // The picked example replaces everything typed so far.
                et_baoming.setText(example);
            }
        }

    }
}
