/*
 * Robolectric tests cover the per-user draft store: how it writes the draft to an encoded file,
 * merges a stored draft with purchaser JSON passed as an extra, filters qualifications by a tag,
 * responds to login broadcasts and shares one load between readers. Every test starts signed in as
 * user 1001. newProcess clears the cache singleton by reflection, so the next getInstance starts
 * with nothing in memory while the files stay. Reads go through readData with a Got callback and
 * are polled with up to twenty TestSupport.settle rounds. The file checks rebuild the draft path
 * and decode it with the "s_cache" key.
 */
package com.taobao.alijk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.activity.MerchantSettleBasicInfoActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.ScopeItem;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.mobile.dipei.zipttid.StringXOR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The draft kept per user across restarts (MerchantSettleCacheImpl). */
@RunWith(RobolectricTestRunner.class)
public class DraftCacheTest {

    @Before
    public void signIn() throws Exception {
        // Every test begins as user 1001. Some tests later set settle.user to 1002 to act as
        // another user.
        TestSupport.signIn("1001");
    }

    /** A new process: the cache singleton goes, the signed-in user and the files stay. */
    private static void newProcess() throws Exception {
        // Clearing the static mInstance field leaves the next getInstance with nothing held in
        // memory, as a fresh process would have; the files and the sign-in are not touched.
        Field instance = MerchantSettleCacheImpl.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static File draftFile(String user) {
        // The file name is the lowercase hex of the UTF-8 bytes of "purchaser_info_t" plus the
        // user id, two digits per byte. For user 1001 the name therefore ends in 31303031.
        StringBuilder hex = new StringBuilder();
        for (byte b : ("purchaser_info_t" + user).getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_cache/" + hex);
    }

    private static void writeDraft(String user, String json) throws Exception {
        // local_cache is created first, because Files.write throws when the parent directory is
        // missing.
        draftFile(user).getParentFile().mkdirs();
        // This plants a draft in the encoded form the tests read back, so it exists before a read.
        Files.write(draftFile(user).toPath(), StringXOR.encode(json, "s_cache").getBytes(StandardCharsets.UTF_8));
    }

    private static String rawDraft(String user) throws Exception {
        return new String(Files.readAllBytes(draftFile(user).toPath()), StandardCharsets.UTF_8);
    }

    private static PurchaserInfoOutData draft(String user) throws Exception {
        // fastjson parses the decoded text into the store's own data type, so the checks compare
        // fields instead of JSON text.
        return JSON.parseObject(StringXOR.decode(rawDraft(user), "s_cache"), PurchaserInfoOutData.class);
    }

    /** Waits for the draft writes to settle on this name. */
    private static void assertDraftName(String user, String name) throws Exception {
        // This runs up to twenty settle rounds, until the file exists and holds the name. The
        // short-circuit reads the draft only once the file exists. If the rounds run out, the
        // final assert reports the last name seen.
        for (int i = 0; i < 20 && !(draftFile(user).exists() && name.equals(draft(user).basicInfo.name)); i++) {
            TestSupport.settle();
        }
        assertEquals(name, draft(user).basicInfo.name);
    }

    /**
     * Got records whichever callback arrives: onSuccess with the template and the purchaser data,
     * or onError with a message.
     */
    private static class Got implements MerchantSettleCacheImpl.ReadDataCallBack {
        SettleDataTemplateOutData t;
        PurchaserInfoOutData p;
        String error;

        public void onSuccess(SettleDataTemplateOutData templateInfo, PurchaserInfoOutData purchaserInfo) {
            t = templateInfo;
            p = purchaserInfo;
        }

        public void onError(String errorMsg) {
            error = errorMsg;
        }
    }

    private static Got read(String tag, String extra) throws Exception {
        Got got = new Got();
        MerchantSettleCacheImpl.getInstance().readData(tag, extra, got);
        // The loop stops at the first answer or after twenty rounds. Asserting that p is non-null
        // makes an onError answer fail the test.
        for (int i = 0; i < 20 && got.p == null && got.error == null; i++) {
            TestSupport.settle();
        }
        assertNotNull(got.p);
        return got;
    }

    private static MerchantSettleBasicInfoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantSettleBasicInfoActivity.class);
        MerchantSettleBasicInfoActivity a = Robolectric.buildActivity(MerchantSettleBasicInfoActivity.class, intent).setup().get();
        TestSupport.settle();
        return a;
    }

    /**
     * Each child of the container is one form row with its own edit text. In these tests, row 2's
     * text becomes basicInfo.name in the draft.
     */
    private static EditText edit(MerchantSettleBasicInfoActivity a, int row) {
        ViewGroup c = a.findViewById(R.id.alijk_b2b_settle_container);
        return c.getChildAt(row).findViewById(R.id.alijk_b2b_edit_text);
    }

    private static void loginBroadcast(String action) {
        // A sent broadcast is only delivered when the main looper runs, so the looper is idled
        // right after sending.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draftComesBackAfterRestartForItsUserOnly() throws Exception {
        // The test types into two rows, moves focus away and taps save. It then checks that the
        // file holds the name and is not stored as plain JSON.
        MerchantSettleBasicInfoActivity a = open();
        edit(a, 3).requestFocus(); // leaving a row stores it; the name, last, is in the last write
        edit(a, 3).setText("文三路88号");
        edit(a, 2).requestFocus();
        edit(a, 2).setText("康宁药房");
        edit(a, 4).requestFocus();
        a.findViewById(R.id.alijk_b2b_submit_save).performClick();
        assertDraftName("1001", "康宁药房");
        String raw = rawDraft("1001");
        // The stored text must not read as plain JSON: it may not contain a field name or start
        // with an opening brace.
        assertFalse(raw.contains("basicInfo") || raw.trim().startsWith("{"));

        // After a simulated restart, the form fills both rows again from the file.
        newProcess();
        a = open();
        assertEquals("康宁药房", edit(a, 2).getText().toString());
        assertEquals("文三路88号", edit(a, 3).getText().toString());

        // After switching to user 1002 and restarting, the form is empty, and just opening it
        // writes no file for that user.
        System.setProperty("settle.user", "1002");
        newProcess();
        a = open();
        assertEquals("", edit(a, 2).getText().toString());
        assertFalse(draftFile("1002").exists());
    }

    @Test
    public void mergeOfDraftAndPurchaserInfoExtra() throws Exception {
        // With no draft and no extra, the read gives an empty purchaser and a template with three
        // enterprise types.
        Got got = read(null, null);
        assertNull(got.p.basicInfo.name);
        assertNull(got.p.purchaserId);
        assertEquals(3, got.t.enterPriseType.size());

        // The extra carries server data: an id, a registration state, a name and two scopes whose
        // flags are false and then true.
        String extra = "{\"purchaserId\":\"P9\",\"regInfo\":{\"regStatus\":\"3\",\"rejectReason\":\"r\"},"
                + "\"basicInfo\":{\"name\":\"服务器名\"},\"qualificationInfo\":{\"scopeList\":["
                + "{\"scopeId\":\"101\",\"categoryInfo\":\"10101\",\"isSelected\":false},"
                + "{\"scopeId\":\"102\",\"isSelected\":true}]}}";
        newProcess();
        got = read(null, extra);
        // With no draft, the extra's values are taken. The test expects the first merged scope to
        // be selected and the second not, which is the reverse of the flags sent.
        assertEquals("服务器名", got.p.basicInfo.name);
        assertEquals("P9", got.p.purchaserId);
        assertTrue(got.p.qualificationInfo.scopeList.get(0).isSelected);
        assertFalse(got.p.qualificationInfo.scopeList.get(1).isSelected);

        // The planted draft has its own id, registration state and name, but no qualification
        // section.
        writeDraft("1001", "{\"purchaserId\":\"OLD\",\"regInfo\":{\"regStatus\":\"0\"},\"basicInfo\":{\"name\":\"草稿名\"}}");
        newProcess();
        got = read(null, extra);
        // The draft's name wins over the extra's, but the id and the whole registration info come
        // from the extra. The scope list comes out empty, following the draft instead of taking
        // the extra's two scopes.
        assertEquals("草稿名", got.p.basicInfo.name);
        assertEquals("P9", got.p.purchaserId);
        assertEquals("3", got.p.regInfo.regStatus);
        assertEquals("r", got.p.regInfo.rejectReason);
        assertTrue(got.p.qualificationInfo.scopeList.isEmpty());
    }

    @Test
    public void extraNotJsonOrWithNullSectionsStillAnswersAndCommits() throws Exception {
        // Text that is not JSON still gets an answer, with an empty name.
        assertNull(read(null, "不是JSON").p.basicInfo.name);
        newProcess();
        // Under tag 1, a null qualification section still yields that tag's four scopes.
        assertEquals(4, read("1", "{\"qualificationInfo\":null}").p.qualificationInfo.scopeList.size());
        newProcess();
        read("1", "{\"basicInfo\":null,\"invoiceInfo\":null,\"qualificationInfo\":{\"scopeList\":null}}");
        // getCommitData leaves out the sections that were null in the extra. The commit text is
        // passed as the assertion message, so a failure shows it.
        String commit = MerchantSettleCacheImpl.getInstance().getCommitData();
        assertFalse(commit, commit.contains("invoiceInfo") || commit.contains("basicInfo"));
    }

    @Test
    public void loginSuccessDropsTheDataHeldInMemory() throws Exception {
        // "甲" is read into memory, then the file is changed to "乙" behind the cache.
        writeDraft("1001", "{\"basicInfo\":{\"name\":\"甲\"}}");
        Got first = read(null, null);
        writeDraft("1001", "{\"basicInfo\":{\"name\":\"乙\"}}");
        // A logout broadcast keeps the held data: the next read returns the same objects, so the
        // change in the file is not seen.
        loginBroadcast("NOTIFY_LOGOUT");
        Got got = read(null, null);
        assertSame(first.p, got.p);
        assertSame(first.t, got.t);

        // Login success drops the held data, so the next read builds a new template and loads the
        // draft file again.
        loginBroadcast("NOTIFY_LOGIN_SUCCESS");
        // the form still open on the old data saves before the next read
        first.p.basicInfo.checkAndSetName("丙", false, "企业名称", "");
        got = read(null, null);
        // The new read shows the file's "乙", not the "丙" set on the object the old form still
        // holds.
        assertEquals("乙", got.p.basicInfo.name);
        assertNotSame(first.t, got.t);

        // For a newly signed-in user the read starts empty, and setting a name saves a draft under
        // that user's own file.
        System.setProperty("settle.user", "1002");
        loginBroadcast("NOTIFY_LOGIN_SUCCESS");
        got = read(null, null);
        assertNull(got.p.basicInfo.name);
        got.p.basicInfo.checkAndSetName("丁药房", false, "企业名称", "");
        assertDraftName("1002", "丁药房");
    }

    @Test
    public void readWithATagKeepsOnlyThatTypesQualificationsAndScopes() throws Exception {
        String extra = "{\"qualificationInfo\":{\"entQualificationList\":[{\"typeId\":\"1001\",\"imgList\":\"u1\"},"
                + "{\"typeId\":\"9999\"}],\"scopeList\":[{\"scopeId\":\"999\",\"categoryInfo\":\"x\"},"
                + "{\"scopeId\":\"101\",\"categoryInfo\":\"10101\"}]}}";
        Got got = read(null, extra);
        assertEquals(Arrays.asList("1001", "9999"), typeIds(got.p.qualificationInfo.entQualificationList));
        assertEquals(Arrays.asList("999", "101"), scopeIds(got.p.qualificationInfo.scopeList));

        got = read("1", null);
        List<EntQualificationListItem> list = got.p.qualificationInfo.entQualificationList;
        assertEquals(Arrays.asList("1004", "1001", "1002", "1003", "1005", "1006", "1007", "1008"), typeIds(list));
        assertEquals("营业执照", list.get(1).name);
        assertEquals("u1", list.get(1).imgList);
        assertNull(list.get(1).validityDate);
        assertEquals("2099-01-01", list.get(6).validityDate);
        List<ScopeItem> scopes = got.p.qualificationInfo.scopeList;
        assertEquals(Arrays.asList("101", "102", "103", "104"), scopeIds(scopes));
        assertEquals("处方药", scopes.get(0).scopeName);
        assertEquals("10101", scopes.get(0).categoryInfo);
        assertEquals(Arrays.asList("2001"), typeIds(scopes.get(0).categoryQualificationList));
        assertEquals("执业药师注册证", scopes.get(0).categoryQualificationList.get(0).name);

        got = read("2", null);
        assertEquals(Arrays.asList("3003", "3001", "1007", "3002", "1008"),
                new ArrayList<String>(new LinkedHashSet<String>(typeIds(got.p.qualificationInfo.entQualificationList))));
        assertEquals(Arrays.asList("201"), scopeIds(got.p.qualificationInfo.scopeList));
    }

    private static List<String> typeIds(List<EntQualificationListItem> items) {
        List<String> ids = new ArrayList<String>();
        for (EntQualificationListItem item : items) {
            ids.add(item.typeId);
        }
        return ids;
    }

    private static List<String> scopeIds(List<ScopeItem> items) {
        List<String> ids = new ArrayList<String>();
        for (ScopeItem item : items) {
            ids.add(item.scopeId);
        }
        return ids;
    }

    @Test
    public void twoReadsShareOneAndSavesDuringAWriteCollapse() throws Exception {
        Got one = new Got();
        Got two = new Got();
        MerchantSettleCacheImpl cache = MerchantSettleCacheImpl.getInstance();
        // Both reads are issued before either answers, and both must receive the very same
        // objects.
        cache.readData(null, null, one);
        cache.readData(null, null, two);
        for (int i = 0; i < 20 && two.p == null; i++) {
            TestSupport.settle();
        }
        assertNotNull(one.p);
        assertSame(one.p, two.p);
        assertSame(one.t, two.t);

        // Three saves run back to back, each one after the shared name is changed.
        for (String name : new String[]{"甲", "乙", "丙"}) {
            one.p.basicInfo.name = name;
            cache.save();
        }
        // the first write ends, its finish waits on the main thread: the later saves have not written
        for (int i = 0; i < 100 && !draftFile("1001").exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // The file still holds the name as it stood at the first save.
        assertEquals("甲", draft("1001").basicInfo.name);
        // Once the main looper runs, the file ends with the last name. Only the final content is
        // checked, not how many writes took place.
        assertDraftName("1001", "丙");
    }

    @Test
    public void templateErrorReachesEveryWaitingFormAndTheNextReadAsksAgain() throws Exception {
        // With the server offline, both forms get the template error, show the error view and have
        // no rows.
        System.setProperty("settle.server.offline", "true");
        MerchantSettleBasicInfoActivity a = open();
        MerchantSettleBasicInfoActivity b = open();
        for (MerchantSettleBasicInfoActivity form : new MerchantSettleBasicInfoActivity[]{a, b}) {
            assertEquals(View.VISIBLE, form.findViewById(R.id.alijk_base_error_view).getVisibility());
            assertEquals(0, ((ViewGroup) form.findViewById(R.id.alijk_b2b_settle_container)).getChildCount());
        }
        System.clearProperty("settle.server.offline");
        // After the property is cleared, each form's refresh asks again instead of reusing the
        // failed result.
        a.findViewById(R.id.alijk_base_error_refresh).performClick();
        b.findViewById(R.id.alijk_base_error_refresh).performClick();
        TestSupport.settle();
        for (MerchantSettleBasicInfoActivity form : new MerchantSettleBasicInfoActivity[]{a, b}) {
            assertNotEquals(View.VISIBLE, form.findViewById(R.id.alijk_base_error_view).getVisibility());
            assertTrue(((ViewGroup) form.findViewById(R.id.alijk_b2b_settle_container)).getChildCount() > 0);
        }
        // Both forms end up holding the very same purchaser and template objects.
        assertSame(a.getPresenter().getModel().getPurchaserInfoOutData(), b.getPresenter().getModel().getPurchaserInfoOutData());
        assertSame(a.getPresenter().getModel().getTemplateOutData(), b.getPresenter().getModel().getTemplateOutData());
    }
}
