// Stand-in for the host app's sign-in screen (a sign-in service is not rebuilt): signs a user in by name on the community server.
package com.android.jsbcmasterapp.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.user.UserInfoBean;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.example.community.R;
import com.example.community.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name field and a button. The server answers POST user/login {"userName"} with the user; it is
 * stored as the signed-in user ("uid", "username", "user_photo" and MyApplication.userInfoBean)
 * and the screen returns RESULT_OK to whoever asked for sign-in.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etName;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etName = (EditText) findViewById(R.id.et_name);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this, getString(R.string.login_name_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userName", name);
        } catch (JSONException e) {
            return;
        }
        btnLogin.setEnabled(false);
        ApiRequest.getInstace().postJsonCall(this, Urls.baseUrl(this) + "user/login", body, true, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String response) {
                btnLogin.setEnabled(true);
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    if (root.optInt("code") != 200 || data == null) {
                        ToastUtils.showShort(LoginActivity.this, root.optString("message", getString(R.string.login_failed)));
                        return;
                    }
                    UserInfoBean user = new UserInfoBean();
                    user.userId = data.optString("userId");
                    user.userName = data.optString("userName");
                    user.userPortrait = data.optString("userAvatar");
                    user.isV = data.optInt("isV");
                    Utils.saveData(LoginActivity.this, "uid", user.userId);
                    Utils.saveData(LoginActivity.this, "username", user.userName);
                    Utils.saveData(LoginActivity.this, "user_photo", user.userPortrait);
                    Utils.saveIntData(LoginActivity.this, "isV", user.isV);
                    MyApplication.userInfoBean = user;
                    // The "My" screen reloads its header on action 112.
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(
                            new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action", 112));
                    ToastUtils.showShort(LoginActivity.this, root.optString("message"));
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    ToastUtils.showShort(LoginActivity.this, getString(R.string.login_failed));
                }
            }

            @Override
            public void onFailure(int code, String response) {
                btnLogin.setEnabled(true);
                ToastUtils.showShort(LoginActivity.this, getString(R.string.no_net));
            }
        });
    }
}
