/*
 * Collects a feedback entry with a contact number, a suggestion and pictures, and posts it through
 * the presenter. Each picture is picked in an external selector and shown in the slot that
 * launched it. It is then compressed into the cache directory and uploaded at once, and each
 * upload result comes back through getSubPicSuccess, which appends it to a comma-separated list
 * sent with the form. On every resume a direct request fetches the unread count for the stored
 * user id and shows it on a badge, and a title-bar action opens the list of past entries.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callenix.library.base.BaseMvpActivity;
import com.callenix.library.utils.BitmapUtils;
import com.callenix.library.utils.L;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.umeng.analytics.MobclickAgent;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.ui.mine.contract.FanKuiContract;
import com.ralrobex.automaticdial.ui.mine.presenter.FankuiPresenter;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiActivity extends BaseMvpActivity<FankuiPresenter> implements View.OnClickListener, FanKuiContract.View {

    private EditText mFkphoneEt, mJianyiEt;
    private TextView mSubmitTv, tv_msg_num;
    /**
     * Request code linking the selector launch in addImages to the result check in
     * onActivityResult; both must use the same value.
     */
    private int REQUEST_CODE_PICK_IMAGE = 0;

    /**
     * Holds the last bitmap read from a selector result.
     */
    private Bitmap headBitmap;
    /**
     * Comma-separated upload results, built by getSubPicSuccess and sent as img_url on submit; it
     * stays empty until the first upload succeeds.
     */
    private String img_url = "";
    private ImageView add_img1, add_img2, add_img3, add_img4;
    /**
     * User id read in initData and reused by the unread count request and the submit parameters.
     */
    private String uid;

    // Looks up the media store entry for the file, inserting one if it is not there yet
    public static Uri getImageContentUri(Context context, String imagePath) {
        // The query matches on the file path column, so an indexed file yields its row id and the
        // URI is built from it, e.g. id 42 gives the external images URI ending in /42. Both
        // branches close the cursor before returning.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // When no row matches the path, a new row is inserted with only the path set, and the
            // URI the resolver returns is used.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_fankui;
    }

    @Override
    public void initData() {
        setTitle("意见反馈");
        uid = SPUtils.getInstance().getString("userId");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mFkphoneEt = (EditText) findViewById(R.id.et_fkphone);
        mJianyiEt = (EditText) findViewById(R.id.et_jianyi);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        add_img1 = (ImageView) findViewById(R.id.add_img1);
        add_img2 = (ImageView) findViewById(R.id.add_img2);
        add_img3 = (ImageView) findViewById(R.id.add_img3);
        add_img4 = (ImageView) findViewById(R.id.add_img4);
        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
        mSubmitTv.setOnClickListener(this);
        add_img1.setOnClickListener(this);
        add_img2.setOnClickListener(this);
        add_img3.setOnClickListener(this);
        // The right-hand title action opens the history list, whose rows lead to the detail
        // screen.
        getTitleBar().setRightText("反馈记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FkListActivity.class);
                startActivity(intent);
            }
        });
        getTitleBar().setRightTextColor(Color.rgb(255, 255, 255));
    }

    /**
     * Remembers which slot, 1 to 4, launched the selector. The picked image only comes back later
     * in onActivityResult, which uses this value to choose the target view.
     */
    private int imgpos = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img1:
                imgpos = 1;
                addImages();
                break;
            case R.id.add_img2:
                imgpos = 2;
                addImages();
                break;
            case R.id.add_img3:
                imgpos = 3;
                addImages();
                break;
            case R.id.add_img4:
                imgpos = 4;
                addImages();
                break;
            case R.id.tv_submit:
                // Both fields are trimmed, so input of only spaces counts as empty. The phone is
                // checked first, and each failed check shows a toast and returns without sending.
                String fk_tel = mFkphoneEt.getText().toString().trim();
                String fk_jianyi = mJianyiEt.getText().toString().trim();
                if (TextUtils.isEmpty(fk_tel)) {
                    showToastMsg("请输入联系方式");
                    return;
                }
                if (TextUtils.isEmpty(fk_jianyi)) {
                    showToastMsg("请输入反馈建议");
                    return;
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("tel", fk_tel);
                params.put("content", fk_jianyi);
                // nickname falls back to an empty string when none is stored; img_url is the empty
                // string when nothing has been uploaded.
                params.put("nickname", SharedPreferencesUtils.getParam("spnameuser", "usernick", ""));
                params.put("uid", uid);
                params.put("img_url", img_url);
                getPresenter().doFankui(params, "https://api.example/api/user/addFeedback");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-queried on every resume, so the badge shows the server count each time the screen
        // comes back to the foreground, including after the history list closes.
        queryMsgNum();
    }

    private void queryMsgNum() {
        // Posted directly through OkGo rather than through the presenter; only the body of a
        // successful response is inspected.
        PostRequest request = OkGo.post("https://api.example/api/user/feedbackNoReadCount");
        request.params("uid", uid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                try {
                    JSONObject jditem = new JSONObject(data);
                    // Only a code of 0 is acted on. A positive data count shows the badge with the
                    // number, e.g. 3 shows "3", and 0 or less hides it. Any other code leaves the
                    // badge as it was, and malformed JSON is only logged.
                    int code = jditem.getInt("code");
                    if (code == 0) {
                        int count = jditem.getInt("data");
                        if (count > 0) {
                            tv_msg_num.setVisibility(View.VISIBLE);
                            tv_msg_num.setText(count + "");
                        } else {
                            tv_msg_num.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // These overrides only forward to the base callback, so a start, a cached response or
            // an error changes nothing on screen.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected FankuiPresenter createPresenter() {
        return new FankuiPresenter(this);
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
    public void getFankuiSuccess(String msg) {
        // Runs once the presenter's submit succeeds: the server message is shown and the screen
        // closes.
        showToastMsg(msg);
        finish();
    }

    @Override
    public void loadFailMsg(Object msg) {
        showToastMsg(String.valueOf(msg));
    }

    @Override
    public void getSubPicSuccess(String string) {
        // Appends each upload result, e.g. "a.png" then "b.png" gives "a.png,b.png"; a null result
        // is ignored.
        if (string != null) {
            if (TextUtils.isEmpty(img_url)) {
                img_url = string;
            } else {
                img_url += "," + string;
            }
        }
    }

    private void addImages() {
        // The selector returns at most one image per launch, offers a camera entry and skips
        // cropping. Its result arrives in onActivityResult under REQUEST_CODE_PICK_IMAGE.
        ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                // 是否多选
                .multiSelect(true)
                .rememberSelected(false)
                // 确定按钮背景色
                .btnBgColor(Color.WHITE)
                // 确定按钮文字颜色
                .btnTextColor(getResources().getColor(R.color.bg_equipment_live1))
                // 状态栏颜色
                .statusBarColor(getResources().getColor(R.color.bg_modular_color))
                // 返回图标ResId
                .backResId(R.drawable.backup_black)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(getResources().getColor(R.color.bg_modular_color))
                // 不裁剪
                .needCrop(false)
                // 第一个是否显示相机
                .needCamera(true)
                // 最大选择图片数量
                .maxNum(1)
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Loader the selector uses to draw its thumbnails, passing each path straight to Glide.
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
        // Only results for the selector request that finished with OK and carry data are handled;
        // the chosen paths come in the result extra.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && null != data) {
            // 获取选择器返回的数据
            List<String> pathList = data.getStringArrayListExtra("result");
            for (int i = 0; i < pathList.size(); i++) {
                String path = pathList.get(i);
                L.i("PIC", path.toString());
                // The path becomes a media store URI so the bitmap can be read through the content
                // resolver. If the read fails, it is logged and the path is skipped without
                // touching the slots or uploading.
                Uri uri = getImageContentUri(this, path);
                L.i("PIC", uri.toString());
                Bitmap original = null;
                try {
                    original = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (original == null) {
                    continue;
                }
                headBitmap = original;
                // The image fills the slot held in imgpos. Filling slot 1 reveals slot 2, and
                // filling slot 2 reveals slot 3, so the slots open one after another.
                if (imgpos == 1) {
                    add_img1.setImageBitmap(headBitmap);
                    add_img2.setVisibility(View.VISIBLE);
                } else if (imgpos == 2) {
                    add_img2.setImageBitmap(headBitmap);
                    add_img3.setVisibility(View.VISIBLE);
                } else if (imgpos == 3) {
                    add_img3.setImageBitmap(headBitmap);
                } else if (imgpos == 4) {
                    add_img4.setImageBitmap(headBitmap);
                }

                // One timestamp names both the saved file and the file handed to the upload, so
                // they refer to the same cache file. The bitmap is written at quality 50 before
                // the upload starts.
                long tim = new Date().getTime();
                Uri destination = Uri.fromFile(new File(getCacheDir(), "avatar_" + tim + ".png"));
                BitmapUtils.saveBitmap(FankuiActivity.this, destination, original, 50);
                File file = new File(getCacheDir(), "avatar_" + tim + ".png");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("file", file);
                // The upload result reaches getSubPicSuccess, which adds it to img_url.
                getPresenter().subPic(params, "http://api.example/api/common/upload");
            }
        }
    }

}
