/*
 * Tests the merchant settle status screen under Robolectric. Each test signs in as a user whose
 * registration SettleServerStub holds, then opens the screen through open(). open() waits in
 * TestSupport.settle() until the server's answer and any posted main-thread work have run. The
 * test then reads the image, title, description and button by id through the small helpers. The
 * shown status comes from the server or from a regStatus extra, and the settle.server.offline
 * property makes requests fail. signIn clears that property and the stored purchasers, so each
 * test starts from the stored data.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taobao.alijk.activity.MerchantSettleBasicInfoActivity;
import com.taobao.alijk.activity.MerchantSettleStatusDisplayActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.ecoupon.network.SettleServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settle status screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusDisplayTest {

    /**
     * Title expected for statuses awaiting audit; the tests show it for stored statuses "1" and
     * "4".
     */
    private static final String REVIEWING = "资料审核中";

    /** Opens the screen with the given extras (key, value pairs) and lets the server answer. */
    private static MerchantSettleStatusDisplayActivity open(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantSettleStatusDisplayActivity.class);
        // Extras come in key, value pairs, so open("regStatus", "3", "rejectReason", "x") puts two
        // string extras; an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, which send the status request; its answer arrives
        // through the main looper, so settle() must run before the views are read.
        MerchantSettleStatusDisplayActivity activity =
                Robolectric.buildActivity(MerchantSettleStatusDisplayActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * Throws if the id is missing or is not a TextView, which makes a wrong layout fail loudly.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shownImage(Activity activity) {
        ImageView image = activity.findViewById(R.id.alijk_b2b_settle_status_display_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The shadow gives the resource id the drawable was built from, so the result can be
        // compared with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertReviewing(Activity activity) {
        assertEquals(R.drawable.alijk_b2b_settle_status_reviewing_image, shownImage(activity));
        assertEquals(REVIEWING, text(activity, R.id.alijk_b2b_settle_status_display_status_title_textview));
        assertEquals(activity.getString(R.string.alijk_b2b_merchant_settle_awaiting_audit_prompt),
                text(activity, R.id.alijk_b2b_settle_status_display_status_describe_textview));
        assertEquals("刷新审核状态", text(activity, R.id.alijk_b2b_settle_status_display_textview));
        // A reviewing display also requires the error view to be hidden, so a failed request
        // cannot pass as reviewing.
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
    }

    @Test
    public void rejectedUserSeesReasonAndModifyOpensFormWithIt() throws Exception {
        TestSupport.signIn("1004");
        // The reason is read from the stored registration JSON (regInfo.rejectReason), so the test
        // follows whatever user 1004 holds.
        String reason = JsonParser.parseString(SettleServerStub.storedPurchaser("1004")).getAsJsonObject()
                .getAsJsonObject("regInfo").get("rejectReason").getAsString();
        MerchantSettleStatusDisplayActivity activity = open("from", "checkout");

        assertEquals(R.drawable.alijk_b2b_settle_status_rejected_image, shownImage(activity));
        assertEquals("审核未通过", text(activity, R.id.alijk_b2b_settle_status_display_status_title_textview));
        assertEquals(reason, text(activity, R.id.alijk_b2b_settle_status_display_status_describe_textview));
        TextView modify = activity.findViewById(R.id.alijk_b2b_settle_status_display_textview);
        assertEquals("修改资料", modify.getText().toString());

        // The click must both finish the status screen and start the form; the next started intent
        // carries the reason and passes the "from" extra through.
        modify.performClick();
        assertTrue(activity.isFinishing());
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantSettleBasicInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(reason, form.getStringExtra("rejectReason"));
        assertEquals("checkout", form.getStringExtra("from"));

        // Building the form from the captured intent checks that the reason reaches it: its action
        // bar menu holds a single visible item with the reason label.
        MerchantSettleBasicInfoActivity formActivity =
                Robolectric.buildActivity(MerchantSettleBasicInfoActivity.class, form).setup().get();
        TestSupport.settle();
        ViewGroup menu = formActivity.findViewById(R.id.alijk_base_action_bar_menu);
        assertEquals(1, menu.getChildCount());
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
        assertEquals("驳回原因", ((TextView) menu.getChildAt(0)).getText().toString());
    }

    @Test
    public void auditingStatusesFromServerAndExtraAndTheButtonAsksAgain() throws Exception {
        // status "1" stored on the server
        TestSupport.signIn("1007");
        assertReviewing(open());
        // status "4" stored on the server
        TestSupport.signIn("1005");
        assertReviewing(open());

        // a rejected user right after submitting the forms again, through the app's save call
        TestSupport.signIn("1004");
        // Saving 1004's stored registration again through the app's own business call changes what
        // the server answers; settle() lets the save finish before the screen asks.
        new MerchantSettleBusiness().postPurchaserInfo(SettleServerStub.storedPurchaser("1004"));
        TestSupport.settle();
        assertReviewing(open());

        // the extra is shown as is, without asking the (unreachable) server
        TestSupport.signIn("1004");
        // signIn above reset the stored status back to "3", and the server is unreachable, so a
        // reviewing display can only come from the extra.
        System.setProperty("settle.server.offline", "true");
        MerchantSettleStatusDisplayActivity activity = open("regStatus", "4");
        assertReviewing(activity);
        // The loading view stays hidden because no request is sent when the status comes from the
        // extra.
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_loading_view).getVisibility());

        // the button asks the server: it now answers the stored status "3"
        System.clearProperty("settle.server.offline");
        // The refresh button sends a request even though the screen started from an extra; the
        // reset data answers "3", so the rejected display replaces the reviewing one.
        activity.findViewById(R.id.alijk_b2b_settle_status_display_textview).performClick();
        TestSupport.settle();
        assertEquals("审核未通过", text(activity, R.id.alijk_b2b_settle_status_display_status_title_textview));
        assertEquals(R.drawable.alijk_b2b_settle_status_rejected_image, shownImage(activity));

        // a rejected status from the extra takes its reason from the extra too
        activity = open("regStatus", "3", "rejectReason", "资料不全");
        assertEquals("资料不全", text(activity, R.id.alijk_b2b_settle_status_display_status_describe_textview));
        // and without one the reason line stays empty
        activity = open("regStatus", "3");
        assertEquals("审核未通过", text(activity, R.id.alijk_b2b_settle_status_display_status_title_textview));
        // Without a rejectReason extra the description is empty rather than showing the
        // awaiting-audit prompt.
        assertEquals("", text(activity, R.id.alijk_b2b_settle_status_display_status_describe_textview));
    }

    @Test
    public void passedUserGoesToPortal() throws Exception {
        TestSupport.signIn("1008");
        MerchantSettleStatusDisplayActivity activity = open();
        // For a passed registration the screen finishes itself right after the answer and shows
        // nothing of its own.
        assertTrue(activity.isFinishing());
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.alijk.activity.PortalActivity", portal.getComponent().getClassName());
    }

    @Test
    public void failedRequestShowsErrorViewAndRefreshAsksAgain() throws Exception {
        TestSupport.signIn("1004");
        System.setProperty("settle.server.offline", "true");
        MerchantSettleStatusDisplayActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_loading_view).getVisibility());
        // The action button is hidden while the error view shows, so the only way to retry is the
        // error view's refresh.
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_b2b_settle_status_display_textview).getVisibility());

        System.clearProperty("settle.server.offline");
        // Refresh sends the request again; with the server reachable, user 1004's rejected status
        // replaces the error view.
        activity.findViewById(R.id.alijk_base_error_refresh).performClick();
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
        assertEquals("审核未通过", text(activity, R.id.alijk_b2b_settle_status_display_status_title_textview));

        // A registration without a status shows the error view too.
        activity.onSuccess(null, null, 100, new PurchaserInfoOutData());
        // Calling onSuccess directly with an empty PurchaserInfoOutData checks that a missing
        // status is handled as an error.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alijk_base_error_view).getVisibility());
    }

    @Test
    public void actionBarAndBackLeavesSignInOnlyWhenConfirmed() throws Exception {
        TestSupport.signIn("1007");
        MerchantSettleStatusDisplayActivity activity = open();
        assertEquals("商家入驻", text(activity, R.id.alijk_base_action_bar_title));
        assertEquals("退出登录", text(activity, R.id.alijk_base_action_bar_back));
        ViewGroup menu = activity.findViewById(R.id.alijk_base_action_bar_menu);
        // Every menu item must be hidden; an empty menu also passes.
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertEquals(View.GONE, menu.getChildAt(i).getVisibility());
        }

        // back, then cancel: the screen stays
        activity.findViewById(R.id.alijk_base_action_bar_back).performClick();
        // The back text in the action bar opens the sign-out question as a dialog instead of
        // leaving the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alijk_b2b_exit_login_inquiry),
                ((TextView) dialog.findViewById(R.id.alijk_base_dialog_message)).getText().toString());
        dialog.findViewById(R.id.alijk_base_dialog_cancel).performClick();
        TestSupport.settle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Cancelling starts nothing, and the screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // back, then confirm: the sign-in choice opens from the settle flow
        activity.onBackPressed();
        // The system back key shows the same dialog as the action bar button.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alijk_base_dialog_confirm).performClick();
        TestSupport.settle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.taobao.alijk.activity.LoginSelectActivity", login.getComponent().getClassName());
        // from_settle tells the sign-in screen it was opened from the settle flow; the status
        // screen finishes after starting it.
        assertTrue(login.getBooleanExtra("from_settle", false));
        assertTrue(activity.isFinishing());
    }
}
