/*
 * Drives the recharge, pay-result, feedback and about screens under Robolectric against the
 * backend that TestSupport.server starts once for the class. Most tests register and log in a
 * fresh user over HTTP, launch a screen, click views by id and use follow to catch the activity a
 * click started. settle and waitFor let asynchronous replies land before views are read. The
 * backend side is checked with direct post calls, and a feedback reply is made with
 * Server.replyFeedback, so each test sees both ends of one flow.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ralrobex.automaticdial.activity.UserInfoActivity;
import com.ralrobex.automaticdial.ui.mine.view.AboutActivity;
import com.ralrobex.automaticdial.ui.mine.view.FankuiActivity;
import com.ralrobex.automaticdial.ui.mine.view.FkDetailActivity;
import com.ralrobex.automaticdial.ui.mine.view.FkListActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.Server;

import static com.ralrobex.automaticdial.MineTest.find;
import static com.ralrobex.automaticdial.TestSupport.login;
import static com.ralrobex.automaticdial.MineTest.pick;
import static com.ralrobex.automaticdial.TestSupport.post;
import static com.ralrobex.automaticdial.TestSupport.register;
import static com.ralrobex.automaticdial.MineTest.settle;
import static com.ralrobex.automaticdial.MineTest.text;
import static com.ralrobex.automaticdial.MineTest.toast;
import static com.ralrobex.automaticdial.MineTest.uid;
import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.follow;
import static com.ralrobex.automaticdial.TestSupport.launch;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** VIP recharge (Alipay and WeChat stand-ins, nothing is paid), WeChat's pay result, feedback with images, about. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFeedbackTest {
    /**
     * Runs once before any test here, so every test shares one server and whatever users and
     * feedback earlier tests left in it.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Choosing the second plan must put its subject and 80.00 into the order string, and the pay
     * button then ends in the cancel toast. The WeChat path must leave the user non-VIP on the
     * server, on screen and in the saved user_vip preference.
     */
    @Test
    public void rechargeOrdersTheChosenPlanAndNothingIsPaid() throws Exception {
        String tel = register();
        login(tel);
        Activity profile = launch(UserInfoActivity.class);
        click(profile, R.id.ll_gotovip);
        Activity pay = follow(profile);
        assertTrue(pay instanceof RechargeActivity);
        settle();
        assertEquals("月度会员", text(pay, R.id.tv_title1));
        assertEquals("￥ 80.00", text(pay, R.id.tv_vipprice2));
        assertEquals("年度会员", text(pay, R.id.tv_title3));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_vip3).getVisibility());
        assertEquals("您还不是会员", text(pay, R.id.tv_state));

        click(pay, R.id.ll_vip2);
        settle();
        // The order id comes from RechargeActivity's private field through orderId and goes back
        // to the order endpoint to read what the app ordered; it exists only because the ll_vip2
        // click and settle come first.
        String order = post("http://api.example/pay/Alipay/orderStr", "order_id", orderId(pay))
                .getAsJsonObject("data").get("order_str").getAsString();
        assertTrue(order, order.contains("subject=季度会员&total_amount=80.00"));

        click(pay, R.id.tv_btnok);
        toast("支付取消");

        // Ticking cb_wx must untick cb_zfb, so the two boxes act as one choice.
        click(pay, R.id.cb_wx);
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_zfb)).isChecked());
        click(pay, R.id.tv_btnok);
        settle();
        assertEquals(0, post("http://api.example/api/user/getUser", "uid", uid()).getAsJsonObject("data").get("vip").getAsInt());
        assertEquals("您还不是会员", text(pay, R.id.tv_state));
        // The WeChat path must not meet the missing-order refusal that the next test gets for an
        // unknown user.
        assertFalse(ShadowToast.showedCustomToast("订单不存在", R.id.toast_msg));
        assertEquals(0, (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0));
    }

    /** An unknown user gets the server's refusals; paying with no order is refused too. */
    @Test
    public void rechargeRefusalsShowTheServerText() {
        // No register call created this id, so the server's user lookup fails and its refusal text
        // reaches the toast, while the plan titles still show.
        SPUtils.getInstance().put("userId", "987654");
        Activity pay = launch(RechargeActivity.class);
        settle();
        toast("用户不存在");
        assertEquals("月度会员", text(pay, R.id.tv_title1));
        // No order was made for this id, so the pay button yields the server's missing-order text.
        click(pay, R.id.tv_btnok);
        toast("订单不存在");
    }

    @Test
    public void weChatPayResultShowsItsToast() {
        // Index i is sent as errCode -i, so 0 is paired with "支付成功", -1 with "支付失败，请重试" and -2
        // with "支付取消".
        String[] toasts = {"支付成功", "支付失败，请重试", "支付取消"};
        for (int i = 0; i < 3; i++) {
            WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
            PayResp resp = new PayResp();
            resp.errCode = -i;
            entry.onResp(resp);
            toast(toasts[i]);
            // Every result, success or not, finishes the entry activity.
            assertTrue(entry.isFinishing());
        }
        // Across the three results only one broadcast went out, with the wxpaysuccess action, so
        // only errCode 0 broadcasts.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("wxpaysuccess", sent.get(0).getAction());
    }

    /**
     * Walks one feedback cycle: refusals in field order (contact first, then text), three images,
     * submit, a server reply, the unread badge, the row's unread mark, the detail screen, and the
     * badge gone after the detail was read.
     */
    @Test
    public void feedbackWithImagesThenListDetailAndReply() throws Exception {
        String tel = register();
        login(tel);
        Activity fk = launch(FankuiActivity.class);
        click(fk, R.id.tv_submit);
        toast("请输入联系方式");
        type(fk, R.id.et_fkphone, tel);
        click(fk, R.id.tv_submit);
        toast("请输入反馈建议");

        int[] slots = {R.id.add_img1, R.id.add_img2, R.id.add_img3};
        // Each slot click opens a picker that pick answers with a different value per slot, i *
        // 0x40 apart; settle lets each image finish before the next click.
        for (int i = 0; i < slots.length; i++) {
            click(fk, slots[i]);
            pick(fk, 0xFF00FF00 + i * 0x40);
            settle();
        }
        type(fk, R.id.et_jianyi, "拨号后没有声音");
        click(fk, R.id.tv_submit);
        toast("提交成功");
        assertTrue(fk.isFinishing());

        // The user is fresh and has sent only this one entry, so index 0 is it.
        int fid = post("http://api.example/api/user/feedback_list", "uid", uid())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("fid").getAsInt();
        // A reply from the server side must show up as one unread message on a newly launched
        // FankuiActivity.
        Server.replyFeedback(fid, "已为您处理");
        Activity again = launch(FankuiActivity.class);
        waitFor("unread count", () -> again.findViewById(R.id.tv_msg_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(again, R.id.tv_msg_num));

        find(again.getWindow().getDecorView(), "反馈记录").performClick();
        Activity list = follow(again);
        assertTrue(list instanceof FkListActivity);
        settle();
        RecyclerView rows = list.findViewById(R.id.recycle_fk);
        // Measuring and laying out the list by hand makes its view holders exist, which
        // findViewHolderForAdapterPosition needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_isread).getVisibility());
        row.performClick();
        Activity detail = follow(list);
        assertTrue(detail instanceof FkDetailActivity);
        settle();
        assertEquals(tel, text(detail, R.id.tv_fkphone));
        assertEquals("拨号后没有声音", text(detail, R.id.tv_jianyi));
        assertEquals("已为您处理", text(detail, R.id.tv_repy));
        // Only three images were picked, so the fourth slot stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.add_img4).getVisibility());
        for (int id : new int[]{R.id.add_img1, R.id.add_img2, R.id.add_img3}) {
            ImageView img = detail.findViewById(id);
            // Glide loads asynchronously, so each slot is polled until it is visible and holds a
            // GlideDrawable.
            waitFor("image shown", () -> img.getVisibility() == View.VISIBLE && img.getDrawable() instanceof GlideDrawable);
        }

        // Opening the detail marked the reply read, so the badge is hidden on the next launch.
        Activity read = launch(FankuiActivity.class);
        settle();
        assertEquals(View.GONE, read.findViewById(R.id.tv_msg_num).getVisibility());
    }

    @Test
    public void feedbackDetailOfAnUnknownEntryIsRefused() {
        // 99999 is taken as an id the server never issued, so the detail lookup is refused with
        // the server's text.
        launch(FkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), FkDetailActivity.class).putExtra("id", 99999));
        toast("反馈不存在");
    }

    @Test
    public void aboutShowsTheServerText() throws Exception {
        // No login comes first: the about text is fetched for anyone.
        Activity profile = launch(UserInfoActivity.class);
        click(profile, R.id.ll_aboutours);
        Activity about = follow(profile);
        assertTrue(about instanceof AboutActivity);
        settle();
        assertTrue(text(about, R.id.tv_about).startsWith("自动拨号助手"));
    }

    /**
     * Reads RechargeActivity's private orderId by reflection; renaming that field makes this throw
     * NoSuchFieldException.
     */
    private static String orderId(Activity pay) throws Exception {
        Field f = RechargeActivity.class.getDeclaredField("orderId");
        f.setAccessible(true);
        return (String) f.get(pay);
    }
}
