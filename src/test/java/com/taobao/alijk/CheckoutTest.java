/*
 * Robolectric tests drive the account checkout screen through settling, its refusals, its
 * agreement link, its back dialog and a failed load, and check views, toasts, started intents and
 * whether the screen finishes. Each test signs a user in through TestSupport, builds the activity,
 * then calls TestSupport.settle before reading any loaded view. The user id chooses the account
 * data, as the expected rows and toasts show: 1001 is certified, 1002 is bound but not certified,
 * and 1003 has no second account bound. Shared helpers find the list rows and the text views by
 * resource id.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.activity.MerchantSettleCheckoutActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.login4android.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account checkout screen (MerchantSettleCheckoutActivity). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * These are the expected description texts of the first and second account rows. assertRow
     * compares them exactly, so the screen's wording must match them character for character.
     */
    private static final String TAOBAO_DESCRIBE = "淘宝账号：入驻后用此账号登录采购";
    private static final String ALIPAY_DESCRIBE = "支付宝账号：用于实名认证及采购货款支付";

    /**
     * This test follows the only path that gets past the checkout: a certified account, the
     * agreement left ticked, then settle now. The "from" extra given here must reach the next
     * screen's intent unchanged.
     */
    @Test
    public void certifiedUserSettlesNow() throws Exception {
        TestSupport.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantSettleCheckoutActivity.class)
                .putExtra("from", "portal");
        Activity activity = Robolectric.buildActivity(MerchantSettleCheckoutActivity.class, intent).setup().get();
        TestSupport.settle();
        // The loading view is gone, which shows the account request has answered before the rows
        // are read.
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_loading_view).getVisibility());

        assertEquals("退出登录", text(activity.findViewById(R.id.alijk_base_action_bar_back)));
        assertEquals("商家入驻", text(activity.findViewById(R.id.alijk_base_action_bar_title)));
        // The first of the three step labels has the highlight colour and the other two have the
        // grey one, which marks checkout as the current step.
        assertEquals(Color.parseColor("#2AA7DC"), color(activity, R.id.alijk_b2b_settle_status_checkout_textview));
        assertEquals(Color.parseColor("#BABABA"), color(activity, R.id.alijk_b2b_settle_status_data_textview));
        assertEquals(Color.parseColor("#BABABA"), color(activity, R.id.alijk_b2b_settle_status_submit_textview));
        // Each expected account text here is three characters, then "**", then three characters.
        // Neither row shows the not-certified hint for this user.
        assertRow(activity, 0, "ali**r01", false, TAOBAO_DESCRIBE);
        assertRow(activity, 1, "zha**com", false, ALIPAY_DESCRIBE);
        assertEquals(2, list(activity).getCount());
        assertEquals("我已阅读并同意《支付宝直付通服务协议》", text(activity.findViewById(R.id.alijk_b2b_settle_status_agreement_title)));

        // Nothing on the agreement is tapped first, so this click relies on the checkbox starting
        // ticked.
        activity.findViewById(R.id.alijk_b2b_settle_status_settle_now_textview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.alijk.activity.MerchantSettleBasicInfoActivity", next.getComponent().getClassName());
        assertEquals("portal", next.getStringExtra("from"));
        // A successful settle stores true under the user's id in the SP_SKIP_SETTLE_CHECKOUT
        // preferences, so the flag is kept per user. The checkout also finishes itself after it
        // starts the next screen.
        assertTrue(activity.getSharedPreferences("SP_SKIP_SETTLE_CHECKOUT", Context.MODE_PRIVATE).getBoolean("1001", false));
        assertTrue(activity.isFinishing());
    }

    /** Bind comes before certification, certification before the agreement; short accounts are not masked. */
    @Test
    public void refusalsInTheirOrder() throws Exception {
        // User 1003's account text is only four characters and is shown unmasked. The second row
        // has no account, so its text view is hidden and the hint is shown.
        Activity none = open("1003");
        assertRow(none, 0, "jk03", false, TAOBAO_DESCRIBE);
        assertRow(none, 1, null, true, ALIPAY_DESCRIBE);
        // The agreement is unticked here too, yet the bind toast is the one shown, so the bind
        // check runs first.
        untickAndSettle(none);
        assertEquals("请先绑定支付宝账号后再入驻", ShadowToast.getTextOfLatestToast());

        Activity uncertified = open("1002");
        assertRow(uncertified, 1, "138**234", true, ALIPAY_DESCRIBE);
        untickAndSettle(uncertified);
        assertEquals("您的支付宝账号尚未实名认证，请先完成实名认证", ShadowToast.getTextOfLatestToast());

        Activity certified = open("1001");
        untickAndSettle(certified);
        // The unticked agreement only produces its refusal once the account is both bound and
        // certified.
        assertEquals("请先阅读并同意入驻协议", ShadowToast.getTextOfLatestToast());
        // For all three users, a refusal neither starts a screen nor finishes the checkout.
        for (Activity a : new Activity[]{none, uncertified, certified}) {
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void agreementLinkAndBackDialog() throws Exception {
        Activity activity = open("1001");
        // Tapping the agreement text sends its address out in a view intent instead of opening a
        // screen of the app.
        activity.findViewById(R.id.alijk_b2b_settle_status_agreement_textview).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/alijk/settle/alipay-zft-agreement.html", view.getDataString());

        // The action bar's back button asks before signing out. Cancel closes the dialog and
        // leaves the screen open with nothing started.
        activity.findViewById(R.id.alijk_base_action_bar_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alijk_b2b_exit_login_inquiry),
                text(dialog.findViewById(R.id.alijk_base_dialog_message)));
        dialog.findViewById(R.id.alijk_base_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A weed-out value is set first so that the test can see it cleared after the confirm.
        new LoginUtil().setWeedOut("kicked");
        // The system back key shows the same sign-out dialog as the action bar button.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alijk_base_dialog_confirm).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.alijk.activity.LoginSelectActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from_settle", false));
        assertTrue(activity.isFinishing());
        // weedOut is static (it is read with a null instance), so reflection can read it. After
        // the confirm it must be null.
        Field weedOut = LoginUtil.class.getDeclaredField("weedOut");
        weedOut.setAccessible(true);
        assertNull(weedOut.get(null));
    }

    @Test
    public void failedAccountRequestShowsErrorViewAndRefreshLoads() throws Exception {
        TestSupport.signIn("1001");
        // With this property set, the account request fails, as the error view asserted below
        // shows.
        System.setProperty("settle.server.offline", "true");
        Activity activity = Robolectric.buildActivity(MerchantSettleCheckoutActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_loading_view).getVisibility());
        assertEquals(0, list(activity).getCount());
        // Without account data, settle now does nothing: it starts no screen and shows no toast.
        activity.findViewById(R.id.alijk_b2b_settle_status_settle_now_textview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());

        // The property is cleared before the refresh tap so the retry succeeds. The rows then
        // match the certified user's.
        System.clearProperty("settle.server.offline");
        activity.findViewById(R.id.alijk_base_error_refresh).performClick();
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
        assertRow(activity, 1, "zha**com", false, ALIPAY_DESCRIBE);
        assertEquals(2, list(activity).getCount());
    }

    /**
     * This sets up the screen like the first test but passes no extras, so the intent has no
     * "from" value.
     */
    private static Activity open(String userId) throws Exception {
        TestSupport.signIn(userId);
        Activity activity = Robolectric.buildActivity(MerchantSettleCheckoutActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static void untickAndSettle(Activity activity) {
        // Tapping the agreement row toggles the checkbox. Asserting it unchecked after one tap
        // shows it starts ticked.
        activity.findViewById(R.id.alijk_b2b_settle_status_agreement_agree_ll).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.alijk_b2b_settle_status_agreement_checkbox)).isChecked());
        activity.findViewById(R.id.alijk_b2b_settle_status_settle_now_textview).performClick();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.alijk_b2b_settle_status_listview);
    }

    /** Checks a shown row: its account text (null: hidden), the "not certified" hint, the description. */
    private static void assertRow(Activity activity, int position, String account, boolean hint, String describe) {
        // getChildAt counts only the rows laid out on screen, so these positions equal adapter
        // positions only while the list is not scrolled.
        View row = list(activity).getChildAt(position);
        TextView nick = row.findViewById(R.id.alijk_b2b_settle_checkout_merchants_nickname_textview);
        if (account == null) {
            assertEquals(View.GONE, nick.getVisibility());
        } else {
            assertEquals(View.VISIBLE, nick.getVisibility());
            assertEquals(account, nick.getText().toString());
        }
        assertEquals(hint ? View.VISIBLE : View.GONE,
                row.findViewById(R.id.alijk_b2b_settle_checkout_merchants_certify_textview).getVisibility());
        assertEquals(describe, text(row.findViewById(R.id.alijk_b2b_settle_checkout_merchants_describe_textview)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * This returns the colour the text view draws with now, picked from its colour list for its
     * current state.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }
}
