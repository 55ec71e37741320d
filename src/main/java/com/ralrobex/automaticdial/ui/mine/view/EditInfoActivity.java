/*
 * Edits the signed-in user's nickname and avatar. The avatar changes in two steps: the picked
 * image is uploaded first, and the returned address replaces headimg. The save button then sends
 * uid, nickname and headimg. Only when the edit succeeds are the new nickname and avatar written
 * back to the preferences LoginActivity fills, and the screen then closes.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callenix.library.DFImage;
import com.callenix.library.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.ui.mine.contract.EditInfoContract;
import com.ralrobex.automaticdial.ui.mine.presenter.EditInfoPresenter;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑资料：头像和昵称
 */
public class EditInfoActivity extends BaseMvpActivity<EditInfoPresenter> implements View.OnClickListener, EditInfoContract.View {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private int REQUEST_CODE_PICK_IMAGE = 0;
    private ImageView img_head;
    private EditText et_nickname;
    private TextView tv_save;
    /**
     * User id read from SPUtils, where LoginActivity stores it as a String.
     */
    private String uid;
    /**
     * The avatar address sent with the edit: the stored one until a new picture is uploaded.
     */
    private String headimg;

    @Override
    public int getContentViewId() {
        return R.layout.activity_editinfo;
    }

    @Override
    public void initData() {
        setTitle("编辑资料");
        uid = SPUtils.getInstance().getString("userId");
        // Starts from the stored avatar, or an empty string when none was stored, so saving
        // without a new picture keeps the old one.
        headimg = (String) SharedPreferencesUtils.getParam("spnameuser", "userhead", "");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        img_head = findViewById(R.id.img_head);
        et_nickname = findViewById(R.id.et_nickname);
        tv_save = findViewById(R.id.tv_save);
        et_nickname.setText((String) SharedPreferencesUtils.getParam("spnameuser", "usernick", ""));
        // With no stored avatar, the view keeps its layout image.
        if (!TextUtils.isEmpty(headimg)) {
            DFImage.getInstance().display(img_head, headimg);
        }
        img_head.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:
                addImages();
                break;
            case R.id.tv_save:
                String nickname = et_nickname.getText().toString().trim();
                // The nickname is trimmed, so a field of only spaces counts as empty and nothing
                // is sent.
                if (TextUtils.isEmpty(nickname)) {
                    showToastMsg("请输入昵称");
                    return;
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("uid", uid);
                params.put("nickname", nickname);
                // If an upload is still running or has failed, this sends the previous avatar
                // address.
                params.put("headimg", headimg);
                getPresenter().doEdit(params, "https://phone1.dialer.example/api/user/editUser");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected EditInfoPresenter createPresenter() {
        return new EditInfoPresenter(this);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void loadFailMsg(String errorMsg) {
        showToastMsg(errorMsg);
    }

    @Override
    public void getEditSuccess(String data) {
        showToastMsg(data);
        // The nickname is read from the field again at this point, not taken from what was sent,
        // so text typed while the request ran is what gets stored.
        SharedPreferencesUtils.setParam("spnameuser", "usernick", et_nickname.getText().toString().trim());
        SharedPreferencesUtils.setParam("spnameuser", "userhead", headimg);
        finish();
    }

    @Override
    public void getSubPicSuccess(String data) {
        // A null upload answer leaves headimg and the shown picture unchanged.
        if (data != null) {
            headimg = data;
            DFImage.getInstance().display(img_head, headimg);
        }
    }

    private void addImages() {
        // Single choice, at most one picture; loader draws the picker's thumbnails.
        ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                .multiSelect(false)
                .title("图片")
                .maxNum(1)
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Glide loads each local path the picker asks to show into its ImageView.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result Intent skips the upload.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && null != data) {
            // 获取选择器返回的数据，上传选中的图片
            List<String> pathList = data.getStringArrayListExtra("result");
            if (pathList != null && pathList.size() > 0) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Only the first path is used, sent as a File under the key file.
                params.put("file", new File(pathList.get(0)));
                getPresenter().subPic(params, "http://api.example/api/common/upload");
            }
        }
    }
}
