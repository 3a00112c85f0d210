/*
 * Lets the user pick one of two roles by tapping an image, then forwards the phone and password it
 * was launched with, plus a role code, to one of two submit screens. Tapping an image highlights
 * that choice, greys out the other, and records the choice in the isSt/isCoach flags and role. The
 * Next button reads those flags to pick which screen to start. The live activity is exposed
 * through a public static field from onCreate until onDestroy clears it.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

public class RegisterChooseIDActivity extends BaseActivity {
    private TextView mRegister_st;
    private TextView mRegister_coach;
    /**
     * At most one of these is true after an image tap, and both stay false until the first tap.
     */
    private boolean isSt,isCoach;
    private ImageView img_st;
    private ImageView img_coach;
    private String mPhone;
    private String mPassWord;
    /**
     * Role code sent onward: "2" after tapping the st image and "1" after the coach image. It
     * stays null until either image is tapped.
     */
    private String role;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
     * While set, it keeps the activity reachable from static scope.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_id);
        instance = this;
        initView();
        // Reads extras once. If the launching Intent lacked them, mPhone and mPassWord stay null
        // and are forwarded as null.
        initValue();
    }

    private void initValue() {
        mPhone = getIntent().getStringExtra("phone");
        mPassWord = getIntent().getStringExtra("password");
    }

    @Override
    protected void initView() {
        EsdTitleBar esdTitleBar = (EsdTitleBar) findViewById(R.id.chooseid_title_bar);
        esdTitleBar.setTitle("选择你的身份");
        esdTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRegister_st = (TextView) findViewById(R.id.tv_register_st);
        mRegister_coach = (TextView) findViewById(R.id.tv_register_coach);
        img_st = (ImageView) findViewById(R.id.img_register_st);
        // Both images and the Next button send clicks to this activity's onClick, which branches
        // on the view id.
        img_st.setOnClickListener(this);
        img_coach = (ImageView) findViewById(R.id.img_register_coach);
        img_coach.setOnClickListener(this);
        findViewById(R.id.btn_register_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing st highlights its text and image, dims the coach pair and records the
            // choice. Tapping again just repeats the same state.
            case R.id.img_register_st:
                mRegister_st.setTextColor(getResources().getColor(R.color.font_main));
                mRegister_coach.setTextColor(getResources().getColor(R.color.font_gray));
                img_st.setImageDrawable(getResources().getDrawable(R.drawable.esd_school_press));
                img_coach.setImageDrawable(getResources().getDrawable(R.drawable.esd_coach_unpress));
                isSt = true;
                isCoach= false;
                role="2";
                break;
            // Mirror of the st branch, with the roles of the two views swapped and role set to
            // "1".
            case R.id.img_register_coach:
                mRegister_coach.setTextColor(getResources().getColor(R.color.font_main));
                mRegister_st.setTextColor(getResources().getColor(R.color.gray));
                img_coach.setImageDrawable(getResources().getDrawable(R.drawable.esd_coach_press));
                img_st.setImageDrawable(getResources().getDrawable(R.drawable.esd_school_unpress));
                isCoach=true;
                isSt=false;
                role="1";
                break;
            // Starts only the screen matching the last tap. With no tap yet, both flags are false
            // and Next does nothing. The flags never both hold true, so at most one screen starts
            // per click.
            case R.id.btn_register_next:
                if (isSt) {
                    Intent intent = new Intent(this, RegisterSubmitSchoolActivity.class);
                    intent.putExtra("role",role);
                    intent.putExtra("phone",mPhone);
                    intent.putExtra("password",mPassWord);
                    startActivity(intent);
                }
                if(isCoach){
                    Intent intent = new Intent(this, RegisterSubmitCoachActivity.class);
                    intent.putExtra("role",role);
                    intent.putExtra("phone",mPhone);
                    intent.putExtra("password",mPassWord);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it no longer points at a destroyed activity.
        instance=null;
    }
}
