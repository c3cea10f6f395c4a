/*
 * Shows a user's gender, birthday and address, passed in as fragment arguments, with the base
 * toolbar hidden.
 */
package com.example.community.activity.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.qiniu.android.utils.StringUtils;

public class PersonalDataFragment extends BaseFragment {


    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_personal_data_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view){
        // Hides the toolbar row supplied by the base class.
        linear_bar.setVisibility(View.GONE);
        TextView tvGender = (TextView) getView(view, Res.getWidgetID("tv_gender"));
        TextView tvAddress = (TextView) getView(view, Res.getWidgetID("tv_address"));
        TextView tvBirthday = (TextView) getView(view, Res.getWidgetID("tv_birthday"));

        if (getActivity().getIntent() != null) {
            // The values come from the fragment arguments, not from the activity intent checked
            // above.
            Bundle bundle = getArguments();

            String gender = bundle.getString("gender");
            String birthday = bundle.getString("birthday");
            String address = bundle.getString("address");

            // Gender is set even when null or blank; birthday and address are set only when not
            // blank, so otherwise the layout's own text stays.
            tvGender.setText(gender);
            if (!StringUtils.isBlank(birthday)) {
                tvBirthday.setText(birthday);
            }
            if (!StringUtils.isBlank(address)) {
                tvAddress.setText(address);
            }
        }
    }

}
