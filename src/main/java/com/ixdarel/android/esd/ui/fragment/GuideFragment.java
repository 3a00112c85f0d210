/*
 * Shows one guide page: an image chosen by a drawable resource id and, only on position 1, a
 * button that opens the login screen. set() must be called before the fragment is shown, because
 * onCreateView reads position and id from the arguments, which are null if set() never ran.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.activity.LoginActivity;

/**
 * 引导页-Fragment
 */
@SuppressLint("NewApi")
public class GuideFragment extends Fragment {

    private int position;
    private int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than the fields, since only the arguments survive the
        // fragment being recreated.
        position = getArguments().getInt("position");
        id = getArguments().getInt("id");
        View view = inflater.inflate(R.layout.fragment_guide, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_login);
        Button button = (Button) view.findViewById(R.id.btn_guide);
        // Only position 1 shows the button and attaches its listener; other positions leave the
        // button as the layout defines it.
        if (position==1) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // The host activity is finished after the login screen starts, so going back
                    // does not return to the guide.
                    getActivity().finish();
                }
            });
        }

        // id is a drawable resource id.
        imageView.setImageResource(id);// 设置Imageview的数据
        return view;
    }


    /**
     * Stores the page position and image resource for onCreateView. They are kept in the
     * arguments, so a recreated fragment gets them back.
     */
    public void set(int position, int id) {
        this.position = position;
        this.id = id;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("id", id);
        // setArguments must run before the fragment is added; Android rejects it once the
        // fragment's state has been saved.
        setArguments(args);
    }

}
