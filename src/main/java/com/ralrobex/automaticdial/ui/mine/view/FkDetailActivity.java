/*
 * Shows one submitted feedback entry. The id from the intent is sent to the presenter in loadData,
 * and the presenter returns the entry through getFkDetail, which fills in the phone, suggestion,
 * pictures and reply. It shares its contract and presenter with the history list, so it also
 * implements the list callback.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.DFImage;
import com.callenix.library.base.BaseMvpActivity;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.FkDetailBean;
import com.ralrobex.automaticdial.bean.FkListBean;
import com.ralrobex.automaticdial.ui.mine.contract.FKListContract;
import com.ralrobex.automaticdial.ui.mine.presenter.FkListPresenter;

import java.util.HashMap;
import java.util.List;

public class FkDetailActivity extends BaseMvpActivity<FkListPresenter> implements FKListContract.View {

    private TextView mFkphoneTv, mJianyiTv, mRepyTv, tv_imgtxt, tv_repy_txt;
    private ImageView mImg1Add, mImg2Add, mImg3Add, mImg4Add;
    private LinearLayout ll_img;
    /**
     * Feedback id taken from the intent extra "id", which the history list sets; it is 0 when the
     * extra is absent.
     */
    private int fid;

    @Override
    public int getContentViewId() {
        return R.layout.activity_fkdetail;
    }

    @Override
    public void initData() {
        super.initData();
        setTitle("反馈详情");
        fid = getIntent().getIntExtra("id", 0);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mFkphoneTv = (TextView) findViewById(R.id.tv_fkphone);
        mJianyiTv = (TextView) findViewById(R.id.tv_jianyi);
        mImg1Add = (ImageView) findViewById(R.id.add_img1);
        mImg2Add = (ImageView) findViewById(R.id.add_img2);
        mImg3Add = (ImageView) findViewById(R.id.add_img3);
        mImg4Add = (ImageView) findViewById(R.id.add_img4);
        mRepyTv = (TextView) findViewById(R.id.tv_repy);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        tv_imgtxt = (TextView) findViewById(R.id.tv_imgtxt);
        tv_repy_txt = (TextView) findViewById(R.id.tv_repy_txt);
    }

    @Override
    public void loadData() {
        super.loadData();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The fid key carries the id of the single entry to fetch.
        params.put("fid", fid);
        getPresenter().doFkDetail(params, "http://api.example/api/user/feedback_detail");
    }

    @Override
    protected FkListPresenter createPresenter() {
        return new FkListPresenter(this);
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
    public void loadFailMsg(Object msg) {
        showToastMsg(String.valueOf(msg));
    }

    @Override
    public void getListData(List<FkListBean> listdata) {

    }

    @Override
    public void getFkDetail(FkDetailBean bean) {
        if (bean != null) {
            mFkphoneTv.setText(bean.getTel());
            mJianyiTv.setText(bean.getContent());
            // An empty value and the literal text "null" both count as no pictures. In that case
            // the pictures label and its container are hidden.
            if (!TextUtils.isEmpty(bean.getImg_url()) && !"null".equals(bean.getImg_url())) {
                // A comma means several pictures. For two, three or four parts, the parts fill the
                // slots in order, and each slot after the first is made visible before its image
                // loads.
                if (bean.getImg_url().contains(",")) {
                    String[] imgs = bean.getImg_url().split(",");
                    if (imgs.length == 2) {
                        // A part containing "http" is loaded as given. Any other part is treated
                        // as a path on the server and gets the fixed host prefix in front of it.
                        if (imgs[0].contains("http")) {
                            DFImage.getInstance().display(mImg1Add, imgs[0]);
                        } else {
                            DFImage.getInstance().display(mImg1Add, "http://api.example/" + imgs[0]);
                        }
                        mImg2Add.setVisibility(View.VISIBLE);
                        if (imgs[1].contains("http")) {
                            DFImage.getInstance().display(mImg2Add, imgs[1]);
                        } else {
                            DFImage.getInstance().display(mImg2Add, "http://api.example/" + imgs[1]);
                        }
                    } else if (imgs.length == 3) {
                        if (imgs[0].contains("http")) {
                            DFImage.getInstance().display(mImg1Add, imgs[0]);
                        } else {
                            DFImage.getInstance().display(mImg1Add, "http://api.example/" + imgs[0]);
                        }
                        mImg2Add.setVisibility(View.VISIBLE);
                        if (imgs[1].contains("http")) {
                            DFImage.getInstance().display(mImg2Add, imgs[1]);
                        } else {
                            DFImage.getInstance().display(mImg2Add, "http://api.example/" + imgs[1]);
                        }
                        mImg3Add.setVisibility(View.VISIBLE);
                        if (imgs[2].contains("http")) {
                            DFImage.getInstance().display(mImg3Add, imgs[2]);
                        } else {
                            DFImage.getInstance().display(mImg3Add, "http://api.example/" + imgs[2]);
                        }
                    } else if (imgs.length == 4) {
                        if (imgs[0].contains("http")) {
                            DFImage.getInstance().display(mImg1Add, imgs[0]);
                        } else {
                            DFImage.getInstance().display(mImg1Add, "http://api.example/" + imgs[0]);
                        }
                        mImg2Add.setVisibility(View.VISIBLE);
                        if (imgs[1].contains("http")) {
                            DFImage.getInstance().display(mImg2Add, imgs[1]);
                        } else {
                            DFImage.getInstance().display(mImg2Add, "http://api.example/" + imgs[1]);
                        }
                        mImg3Add.setVisibility(View.VISIBLE);
                        if (imgs[2].contains("http")) {
                            DFImage.getInstance().display(mImg3Add, imgs[2]);
                        } else {
                            DFImage.getInstance().display(mImg3Add, "http://api.example/" + imgs[2]);
                        }
                        mImg4Add.setVisibility(View.VISIBLE);
                        if (imgs[3].contains("http")) {
                            DFImage.getInstance().display(mImg4Add, imgs[3]);
                        } else {
                            DFImage.getInstance().display(mImg4Add, "http://api.example/" + imgs[3]);
                        }
                    }
                } else {
                    // A single picture goes into the first slot under the same absolute or
                    // relative rule.
                    if (bean.getImg_url().contains("http")) {
                        DFImage.getInstance().display(mImg1Add, bean.getImg_url());
                    } else {
                        DFImage.getInstance().display(mImg1Add, "http://api.example/" + bean.getImg_url());
                    }
                }
            } else {
                tv_imgtxt.setVisibility(View.GONE);
                ll_img.setVisibility(View.GONE);
            }
            // A null reply hides both the reply label and the reply text; otherwise the reply's
            // own text field is shown.
            if (bean.getReply() != null) {
                mRepyTv.setText(bean.getReply().getReply());
            } else {
                tv_repy_txt.setVisibility(View.GONE);
                mRepyTv.setVisibility(View.GONE);
            }
        }
    }

}
