/*
 * Robolectric tests for the merchant settle basic info form, plus plain unit tests of the input
 * checks, the info models' check-and-set methods and the select dialog item's equality. Each form
 * test builds the activity through open, which fills the shared fields a and c, then drives the
 * rows by their child index in c: pick clicks a row and then the named items of each list dialog,
 * fill types into consecutive edit texts, and next presses submit. The tests then read toasts,
 * text colours, visibility and the started intent. The row helpers need open to have run first,
 * and a later open replaces both fields.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taobao.alijk.activity.MerchantSettleBasicInfoActivity;
import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.BasicInfo;
import com.taobao.alijk.business.out.DeliverInfo;
import com.taobao.alijk.business.out.EntInvoiceInfo;
import com.taobao.alijk.model.MerchantSettleSelectDialogItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.taobao.alijk.utils.SettleInputCheckUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The basic info form. Rows by place: 1 type, 2-5 basic, 6 delivery header, 7-10 delivery, 12-18 invoice. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

    /**
     * Activity under test; each call to open replaces it.
     */
    private MerchantSettleBasicInfoActivity a;
    /**
     * Container whose children are the form rows; every helper finds a row by its position here,
     * so adding or moving a row shifts the numbers used in the tests.
     */
    private ViewGroup c;

    /**
     * Runs before every test, ahead of any open call.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("1001");
    }

    /**
     * Fields a and c are null until this runs; callers pass extras such as the read-only flags or
     * rejectReason in the intent.
     */
    private void open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), MerchantSettleBasicInfoActivity.class);
        // setup() runs the activity through create, start and resume, so the rows exist once it
        // returns.
        a = Robolectric.buildActivity(MerchantSettleBasicInfoActivity.class, intent).setup().get();
        TestSupport.settle();
        c = a.findViewById(R.id.alijk_b2b_settle_container);
    }

    /**
     * Returns null for a row without an edit text, such as a choice row.
     */
    private EditText edit(int row) {
        return c.getChildAt(row).findViewById(R.id.alijk_b2b_edit_text);
    }

    private String chosen(int row) {
        return ((TextView) c.getChildAt(row).findViewById(R.id.alijk_b2b_choose_content)).getText().toString();
    }

    /** Clicks the row, then the dialog's list items named, one per level; no names: returns the open list. */
    private ListView pick(int row, String... names) {
        // The dialog is shown only after the main looper runs, hence the idle before list() reads
        // it.
        c.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            ListView lv = list();
            int i = 0;
            // Scans only the list's laid-out children; the assert, with the missing name as its
            // message, stops the scan at the end of the list.
            while (!name.equals(text(lv, i))) {
                assertTrue(name, ++i < lv.getChildCount());
            }
            // The position is also passed as the item id.
            lv.performItemClick(lv.getChildAt(i), i, i);
            // Lets the click's follow-up, such as the next level's list, appear before the next
            // name is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list();
    }

    private static ListView list() {
        // Reads Robolectric's most recent dialog, so a list from a dialog left open earlier would
        // be found if no new one is shown.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    private static String text(ListView lv, int i) {
        // An item view is either a TextView itself or a layout holding one as text1.
        View v = lv.getChildAt(i);
        return ((TextView) (v instanceof TextView ? v : v.findViewById(android.R.id.text1))).getText().toString();
    }

    private static RadioButton radio(ListView lv, int i) {
        return lv.getChildAt(i).findViewById(android.R.id.checkbox);
    }

    /**
     * Fills rows from row onward, one text each: fill(2, w, x, y, z) sets rows 2, 3, 4 and 5.
     */
    private void fill(int row, String... texts) {
        for (String t : texts) {
            edit(row++).setText(t);
        }
    }

    private void fillBasicAndDelivery() {
        pick(1, "营利性诊所");
        fill(2, "杭州康宁大药房", "文三路88号", "李思", "13912340004");
        pick(7, "浙江省", "杭州市", "西湖区");
        // The row 6 button copies address, contact and mobile from rows 3 to 5 into rows 8 to 10,
        // as the first test checks.
        c.getChildAt(6).findViewById(R.id.alijk_b2b_category_button).performClick();
    }

    private IntentForResult next() {
        // Resetting first makes a check that shows no toast read as null afterwards.
        ShadowToast.reset();
        a.findViewById(R.id.alijk_b2b_submit).performClick();
        // Null when the press started no activity for a result, that is, when a check failed.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void fillAllRowsThenNextOpensQualificationStep() throws Exception {
        open(new Intent());
        fillBasicAndDelivery();
        assertEquals("浙江省杭州市西湖区", chosen(7));
        assertEquals("文三路88号李思13912340004", edit(8).getText() + "" + edit(9).getText() + edit(10).getText());
        // The type list reopens with the stored choice checked, here the second item.
        ListView types = pick(1); // opens on the current choice
        assertTrue(radio(types, 1).isChecked() && !radio(types, 0).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        // The area list reopens at district level, listing the stored city's districts.
        assertEquals("西湖区", text(pick(7), 1)); // starts from the stored city
        ShadowDialog.getLatestDialog().dismiss();

        pick(12, "增值税专用发票");
        fill(14, "91330106MA27XK0041", "文三路88号", "0571-88880004", "工商银行文三路支行", "1202021109900040004");
        IntentForResult started = next();
        assertEquals(MerchantSettleQualificationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // Both purchaser extras carry the chosen type's values, 2 and 2 here.
        assertEquals("2 2", started.intent.getStringExtra("purchaser_eid") + " " + started.intent.getStringExtra("PURCHASER_PROPERTY"));
        // An OK result from the qualification step finishes this activity.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void nextChecksVisibleRowsInScreenOrderAndSkipsHiddenOnes() throws Exception {
        open(new Intent());
        // With no type chosen, the first check fails before anything else is read.
        assertNull(next()); // no type chosen: fails, without a toast (the activity does not call the model)
        fillBasicAndDelivery();
        pick(12, "增值税普通发票");
        assertEquals(View.GONE, c.getChildAt(15).getVisibility());
        assertFalse(edit(13).isFocusable());
        fill(2, "");
        fill(5, "1391234000");
        fill(14, "91330106MA27XK");
        // Each step is the first invalid row in screen order. Row 2 is empty, so the empty-name
        // toast shows; "康宁1号药房" then breaks the no-digit rule; after the valid name, row 5's ten
        // digits fail, then row 14's short id fails.
        String[][] steps = { // row, its next value, the toast now
                {"2", "康宁1号药房", "请输入营业执照上的企业名称"}, {"2", "杭州康宁大药房", "企业名称应为2至50个字，且不能包含数字"},
                {"5", "13912340004", "联系人手机格式错误，请输入11位手机号码"},
                {"14", "91330106MA27XK0041", "纳税人识别号应为15至20位数字或字母"}};
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second, the scroll view has moved so that the first failing row, row 2, is at
        // its top.
        assertEquals(c.getChildAt(2).getTop(), a.findViewById(R.id.alijk_b2b_settle_scroll).getScrollY()); // into view
        for (String[] step : steps) {
            int row = Integer.parseInt(step[0]);
            assertNull(next());
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertEquals(Color.RED, edit(row).getCurrentTextColor());
            fill(row, step[1]);
        }
        assertNotNull(next());

        // The special invoice shows the extra rows, and row 15 is then checked first.
        pick(12, "增值税专用发票");
        assertEquals(View.VISIBLE, c.getChildAt(15).getVisibility());
        assertNull(next());
        assertEquals("请输入开票注册地址", ShadowToast.getTextOfLatestToast());
        fill(15, "文三路88号", "88880004", "工商银行文三路支行", "1202021109900040004");
        assertNull(next());
        assertEquals("发票联系电话格式错误，请填写正确的座机号码，格式示例：010-9988776", ShadowToast.getTextOfLatestToast());
        // Going back to the ordinary invoice hides the extra rows, and their bad phone no longer
        // blocks next.
        pick(12, "增值税普通发票");
        assertEquals(View.GONE, c.getChildAt(16).getVisibility());
        assertNotNull(next());

        // Moving focus from row 3 to row 4 runs row 3's check at once.
        edit(3).requestFocus(); // leaving a field checks it
        fill(3, "文");
        edit(4).requestFocus();
        assertEquals("企业地址长度应为2至100个字", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, edit(3).getCurrentTextColor());
        // A blank mobile counts as unfilled for the copy: the toast names the missing fields, yet
        // the filled address is still copied to row 8.
        fill(5, " ");
        c.getChildAt(6).findViewById(R.id.alijk_b2b_category_button).performClick();
        assertEquals("企业地址、联系人或联系人手机未填写，未能全部复制", ShadowToast.getTextOfLatestToast());
        assertEquals("文", edit(8).getText().toString());
    }

    @Test
    public void nextWithAnEmptyPhoneRowMarksItWithoutAToast() throws Exception {
        open(new Intent());
        fillBasicAndDelivery();
        pick(12, "增值税普通发票");
        fill(14, "91330106MA27XK0041");
        // An emptied phone row fails without a toast and is still marked red; the old number is
        // put back so the next row is tested alone.
        for (int row : new int[]{5, 10}) { // contact mobile, then delivery phone
            String number = edit(row).getText().toString();
            fill(row, "");
            assertNull(next());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(Color.RED, edit(row).getCurrentTextColor());
            fill(row, number);
        }
        assertNotNull(next());
    }

    @Test
    public void saveKeepsEveryValuePastAnInvalidRow() throws Exception {
        open(new Intent());
        pick(1, "药店");
        // The address "文" fails its length rule, yet saving keeps it, as the reopened form shows.
        fill(2, "康宁药房", "文", "李思");
        a.findViewById(R.id.alijk_b2b_submit_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        open(new Intent());
        assertEquals("药店", chosen(1));
        assertEquals("康宁药房|文|李思", edit(2).getText() + "|" + edit(3).getText() + "|" + edit(4).getText());

        // Back in edit mode asks to leave sign-in; confirming opens the sign-in selection.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.alijk_b2b_exit_login_inquiry),
                ((TextView) exit.findViewById(R.id.alijk_base_dialog_message)).getText().toString());
        exit.findViewById(R.id.alijk_base_dialog_confirm).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("com.taobao.alijk.activity.LoginSelectActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from_settle", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void readOnlyModifyFinalAndRejectReason() throws Exception {
        // In read-only mode, the modify action unlocks editing and swaps the modify area for the
        // submit row, status bar and copy button.
        open(new Intent().putExtra("MERCHANT_INFO_READ_ONLY", true));
        View submit = c.getChildAt(c.getChildCount() - 1);
        View modifyArea = a.findViewById(R.id.alijk_b2b_modify_area);
        assertFalse(edit(2).isFocusable() || c.getChildAt(1).isClickable());
        View status = a.findViewById(R.id.alijk_b2b_settle_status_bar);
        View copy = c.getChildAt(6).findViewById(R.id.alijk_b2b_category_button);
        assertEquals("GONE GONE GONE VISIBLE", shown(submit, status, copy, modifyArea));
        a.findViewById(R.id.alijk_b2b_modify).performClick();
        assertTrue(edit(2).isFocusable() && c.getChildAt(1).isClickable());
        assertEquals("VISIBLE VISIBLE VISIBLE GONE", shown(submit, status, copy, modifyArea));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A final record hides the modify area, so it cannot be unlocked.
        open(new Intent().putExtra("MERCHANT_INFO_READ_ONLY", true).putExtra("MERCHANT_INFO_FINAL", true));
        assertEquals(View.GONE, a.findViewById(R.id.alijk_b2b_modify_area).getVisibility());

        // A reject reason adds a menu item that opens a dialog with the reason text.
        open(new Intent().putExtra("rejectReason", "执照不清晰"));
        ViewGroup menu = a.findViewById(R.id.alijk_base_action_bar_menu);
        assertEquals("驳回原因", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("执照不清晰", ((TextView) d.findViewById(R.id.alijk_base_dialog_message)).getText().toString());
        d.dismiss();
    }

    private static String shown(View... views) {
        StringBuilder b = new StringBuilder();
        for (View v : views) {
            b.append(b.length() > 0 ? " " : "").append(v.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        }
        return b.toString();
    }

    /**
     * Checks a result and the toast it left, then clears toasts so the next check starts with
     * none.
     */
    private static void is(boolean result, boolean ok, String toast) {
        assertEquals(ok, result);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void inputChecks() {
        // Every check here passes, for example a 15-character taxpayer id with letters at both
        // ends and a 5-digit bank id.
        assertTrue(checkEmpty(" ", true, "t") && checkStringValid("ab", true, "n", "t", 2, 3)
                && checkMobilePhone("13800000000", true, "n", null) && checkTelephone("010-12345678", true, "n", null)
                && checkAllPhone("0571-8888000", true, "n", "t") && checkTaxpayerId("A2345678901234B", true, "n", "t")
                && checkTaxpayerId("12345678901234567890", true, "n", "t") && checkBankId("12345", true, "n", "t")
                && checkEnterpriseName("药房", true, "n", "t"));
        is(checkEmpty(null, true, "t"), false, "t");
        // A false flag shows no toast even on failure.
        is(checkEmpty("", false, "t") || checkTaxpayerId("1234567-89012345", false, "n", "t"), false, null);
        // Out-of-range length gives the name plus the range, and equal bounds give the
        // single-length wording in the next line.
        is(checkStringValid("abcd", true, "n", "t", 2, 3), false, "n长度应为2至3个字");
        is(checkStringValid("a", true, "n", "t", 4, 4), false, "n长度应为4个字");
        // An empty value shows the last text even when the minimum length is 0.
        is(checkStringValid("", true, "n", "t", 0, 4), false, "t");
        is(checkMobilePhone("23800000000", true, "n", null), false, "n格式错误，请输入11位手机号码");
        // The same 12-digit number shows the given last text here, while a null one builds the
        // message from the name.
        is(checkMobilePhone("138000000001", true, "n", "t"), false, "t");
        is(checkTelephone("12345678", true, "n", null), false, "n格式错误，请输入正确的座机号码");
        is(checkAllPhone("8888000", true, "n", "t"), false, "n格式错误，请输入正确的手机或座机号码");
        is(checkTaxpayerId("123456789012345678901", true, "n", "t"), false, "n应为15至20位数字或字母");
        // The bank id message does not use the name.
        is(checkBankId("1234", true, "n", "t"), false, "请输入合法的银行账号");
        is(checkEnterpriseName("药", true, "n", "t"), false, "n应为2至50个字，且不能包含数字");
    }

    @Test
    public void checkAndSetKeepsValuesEvenWhenInvalid() {
        // Every value is invalid, so each call in the || chain returns false and all of them run.
        BasicInfo b = new BasicInfo(); // all invalid, so || runs each
        assertFalse(b.checkAndSetName("药房1", false, "n", "t") || b.checkAndSetAddress("x", false, "n", "t")
                || b.checkAndSetContactPerson("李", false, "n", "t"));
        is(b.checkAndSetContactMobile("0571-88880004", true, "n", "t"), false, "n格式错误，请输入11位手机号码");
        // An empty eid fails and shows the type prompt.
        is(b.checkAndSetProperty("", "9", true, "n"), false, "请选择企业类型");
        assertTrue(b.checkAndSetProperty("2", "B", true, "n"));
        b.checkAndSetProperty("2", "C", true, "n"); // property changes only with eid
        assertArrayEquals(new String[]{"药房1", "x", "李", "0571-88880004", "2", "B"},
                new String[]{b.name, b.address, b.contactPerson, b.contactMobile, b.eid, b.property});

        DeliverInfo d = new DeliverInfo();
        // The delivery phone accepts a landline, while the contact mobile rejects one.
        is(d.checkAndSetDeliverMobile("0571-88880004", true, "n", "t"), true, null);
        is(d.checkAndSetDeliverArea("", true, "n"), false, "请选择所在地区");
        assertFalse(d.checkAndSetDeliverAddress("a", false, "n", "t") || d.checkAndSetDeliverContact("b", false, "n", "t"));
        assertArrayEquals(new String[]{"0571-88880004", "", "a", "b"},
                new String[]{d.deliverMobile, d.deliverArea, d.deliverAddress, d.deliverContact});

        EntInvoiceInfo e = new EntInvoiceInfo();
        is(e.checkAndSetInvoiceType("", true, "n"), false, "请选择发票类型");
        // The invoice phone takes a landline only, so a valid mobile number fails.
        is(e.checkAndSetInvoiceMobile("13800000000", true, "n", "t"), false,
                "发票联系电话格式错误，请填写正确的座机号码，格式示例：010-9988776");
        assertFalse(e.checkAndSetTaxpayerId("1234", false, "n", "t") || e.checkAndSetInvoiceAddr("文", false, "n", "t")
                || e.checkAndSetBank("银", false, "n", "t") || e.checkAndSetBankAccount("12a45", false, "n", "t"));
        // Each invalid value was still stored.
        assertArrayEquals(new String[]{"", "13800000000", "1234", "文", "银", "12a45"},
                new String[]{e.invoiceType, e.invoiceMobile, e.taxpayerId, e.invoiceAddr, e.bank, e.bankAccount});
    }

    @Test
    public void selectDialogItemEquals() {
        MerchantSettleSelectDialogItem i = item("1,1", "药店");
        // A null id matches any id when the names are equal, in either direction.
        assertTrue(i.equals(item("1,1", "药店")) && i.equals(item(null, "药店")) && item(null, "药店").equals(i));
        // Unequal names, a null name or an object of another type make items unequal.
        assertFalse(i.equals(item("2,2", "药店")) || i.equals(item("1,1", "诊所")) || i.equals(item("1,1", null))
                || i.equals("药店"));
    }

    private static MerchantSettleSelectDialogItem item(String id, String name) {
        return new MerchantSettleSelectDialogItem(id, name);
    }
}
