/*
 * The recruiting menu: three buttons that each open a publishing screen, with the target screen
 * chosen by the user's role from Globalvariate. Role "2" gets the school screens and also the
 * grab-order button. Every other role gets the coach screens, and the grab-order button is hidden.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.CoachGroupbuyingActivity;
import com.ixdarel.android.esd.ui.activity.CoachOffrActivity;
import com.ixdarel.android.esd.ui.activity.SchoolGrabsingleActivity;
import com.ixdarel.android.esd.ui.activity.SchoolGroupbuyingActivity;
import com.ixdarel.android.esd.ui.activity.SchoolOfferActivity;

/**
 * 我要招生-Fragment：按身份进入教练或驾校的发布页面
 */
public class AdmissRecruitStudentFragment extends Fragment implements View.OnClickListener {
    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field. Later calls to onCreateView return the same view
        // and skip inflating and listener registration, so the buttons are wired only once.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_admiss_recruit_student, container, false);
            layout.findViewById(R.id.btn_offer).setOnClickListener(this);
            layout.findViewById(R.id.btn_groupbuying).setOnClickListener(this);
            View grabsingle = layout.findViewById(R.id.btn_grabsingle);
            grabsingle.setOnClickListener(this);
            // 派发抢单只有驾校才有
            if (!"2".equals(Globalvariate.getRole())) {
                grabsingle.setVisibility(View.GONE);
            }
        }
        return layout;
    }

    @Override
    public void onClick(View view) {
        // The role is read again on every click rather than cached at creation, so the target
        // follows the current role.
        boolean school = "2".equals(Globalvariate.getRole());
        Class<?> target;
        switch (view.getId()) {
            case R.id.btn_offer:
                target = school ? SchoolOfferActivity.class : CoachOffrActivity.class;
                break;
            case R.id.btn_groupbuying:
                target = school ? SchoolGroupbuyingActivity.class : CoachGroupbuyingActivity.class;
                break;
            // Only the grab-order button reaches this branch, and that button is visible only for
            // role "2", so it always opens the school screen.
            default:
                target = SchoolGrabsingleActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), target));
    }
}
