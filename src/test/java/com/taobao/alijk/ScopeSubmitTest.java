/*
 * Tests of business scope selection, category picking and final submit, plus the commit data and
 * the find-or-create helpers of the scope and qualification models. Form tests open the
 * qualification screen with a purchaser fixture, drive the select-scope screen through
 * QualificationScreen, forward its result to the form, and check what SettleServerStub stored
 * after submit. Fixtures are JSON written with single quotes that json turns into double quotes,
 * and pic builds one entry with a picture and a date. read loads template and purchaser data
 * through MerchantSettleCacheImpl and keeps the template in a static field that one test edits
 * before opening the form. The property settle.server.offline makes the stub fail a submit until
 * it is cleared.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.activity.MerchantSettleSelectScopeActivity;
import com.taobao.alijk.activity.MerchantSettleStatusDisplayActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.CategoryInfoTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.QualificationInfo;
import com.taobao.alijk.business.out.ScopeItem;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.view.MerchantScopeView;
import com.taobao.ecoupon.network.SettleServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.taobao.alijk.QualificationScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Business scopes, category selection and submit. */
@RunWith(RobolectricTestRunner.class)
public class ScopeSubmitTest {

    /** Licence pictures already there (as MySettleInfoActivity passes "purchaserInfo" on), so one upload suffices. */
    private static final String PHARMACY = json("{'basicInfo':{'name':'杭州测试大药房','licenseInOne':true,'eid':'1','property':'1'},"
            + "'invoiceInfo':{'invoiceTitle':'旧抬头'},'qualificationInfo':{'entQualificationList':["
            + pic("1004", "2030-01-01") + "," + pic("1005", "2031-01-01") + "," + pic("1006", "2032-01-01") + "]}}");
    /**
     * Clinic fixture for eid and property 2, holding three pictured licence entries; 3002 carries
     * the long-term date.
     */
    private static final String CLINIC = json("{'basicInfo':{'name':'测试诊所','eid':'2','property':'2'},"
            + "'qualificationInfo':{'entQualificationList':["
            + pic("3003", "2030-01-01") + "," + pic("3001", "2031-01-01") + "," + pic("3002", "2099-01-01") + "]}}");

    @Test
    public void scopeCategoriesPictureDateSubmitted() throws Exception {
        // Walks the whole flow: turn a scope on, pick two categories, upload the scope's licence,
        // set its date and submit.
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity form = open("1", PHARMACY);
        MerchantScopeView scope = find(form, MerchantScopeView.class, 0); // 处方药 (101)
        // The category picker stays hidden until the scope's switch is turned on, which also marks
        // scope 101 selected.
        assertEquals(View.GONE, scope.findViewById(R.id.alijk_scope_select_layout).getVisibility());
        scope.findViewById(R.id.alijk_switch_button_img).performClick();
        assertEquals(View.VISIBLE, scope.findViewById(R.id.alijk_scope_select_layout).getVisibility());
        assertTrue(purchaser(form).qualificationInfo.getScopeItem("101").isSelected);

        scope.findViewById(R.id.alijk_scope_select_layout).performClick();
        // The select layout starts the selection screen for a result; its intent is reused as the
        // reply key below.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        MerchantSettleSelectScopeActivity select = build(request.intent);
        // Rows 0 and 2 end up as names "抗感染药,消化系统用药" and ids 10101,10103.
        tap(select, 0);
        tap(select, 2);
        submit(select);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Replying with the request's own intent lets the form match the request code and apply
        // the chosen categories.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("抗感染药,消化系统用药", text(scope, R.id.alijk_scopes));
        assertEquals("10101,10103", purchaser(form).qualificationInfo.getScopeItem("101").categoryInfo);

        View licence = item(scope, 0); // 执业药师注册证
        tile(licence).performClick();
        pick(form);
        // A scope licence is stored under the scope's own entry list, not the enterprise list.
        final EntQualificationListItem stored = purchaser(form).qualificationInfo.getScopeItem("101").getEntQualificationItem("2001");
        assertTrue(waitFor(() -> stored.imgList != null && !stored.imgList.isEmpty()));
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        date(licence, year, 5, 20).findViewById(R.id.confirm).performClick();

        form.findViewById(R.id.alijk_b2b_submit).performClick();
        // Submit goes through the stub asynchronously, so the form is settled before the stored
        // JSON is read.
        TestSupport.settle();
        PurchaserInfoOutData saved = JSON.parseObject(SettleServerStub.storedPurchaser("1001"), PurchaserInfoOutData.class);
        // The fixture had no regInfo, yet the stored data carries status "1".
        assertEquals("1", saved.regInfo.regStatus);
        // The stored invoice title equals the basic info name, not the fixture's old title.
        assertEquals("杭州测试大药房", saved.invoiceInfo.invoiceTitle);
        // Only the one selected scope is sent.
        assertEquals(1, saved.qualificationInfo.scopeList.size());
        ScopeItem sent = saved.qualificationInfo.scopeList.get(0);
        assertEquals("10101,10103", sent.categoryInfo);
        assertEquals(stored.imgList, sent.getEntQualificationItem("2001").imgList);
        assertEquals(year + "-05-20", sent.getEntQualificationItem("2001").validityDate);
        // The committed JSON is kept as the purchaser's base info for the user.
        String baseInfo = form.getSharedPreferences("B2B_PURCHASER_BASE_INFO", Context.MODE_PRIVATE).getString("1001", null);
        assertEquals("杭州测试大药房", JSON.parseObject(baseInfo, PurchaserInfoOutData.class).basicInfo.name);
        // A successful submit starts the status display screen, sets RESULT_OK and finishes the
        // form.
        assertEquals(MerchantSettleStatusDisplayActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void commitDataKeepsCurrentLicencesWithPicturesAndSelectedScopes() throws Exception {
        TestSupport.signIn("1001");
        // licenseInOne false; 1002 has no picture, 1004 is the three-in-one licence, and scope 102
        // has no categories.
        String json = "{'basicInfo':{'name':'测试药房','eid':'1','licenseInOne':false},'invoiceInfo':{'invoiceTitle':'旧'},"
                + "'regInfo':{'regStatus':'3'},'qualificationInfo':{'entQualificationList':[" + pic("1001", "2030-01-01")
                + ",{'typeId':'1002'}," + pic("1004", "2030-01-01") + "," + pic("1008", "2099-01-01") + "],"
                + "'scopeList':[{'scopeId':'101','categoryInfo':'10101'},{'scopeId':'102'}]}}";
        // The fixture is passed through json here, since it is written with single quotes.
        PurchaserInfoOutData cached = read("1", json(json));
        String commit = MerchantSettleCacheImpl.getInstance().getCommitData();
        PurchaserInfoOutData sent = JSON.parseObject(commit, PurchaserInfoOutData.class);
        // Kept are 1001 and 1008: 1002 is dropped for having no picture and 1004 for not being a
        // current licence while licenseInOne is false.
        assertEquals("1001,1008", typeIds(sent.qualificationInfo));
        assertEquals(1, sent.qualificationInfo.scopeList.size());
        assertEquals("101", sent.qualificationInfo.scopeList.get(0).scopeId);
        // The commit JSON leaves out both the selection flag and regInfo.
        assertFalse(commit, commit.contains("isSelected"));
        assertFalse(commit, commit.contains("regInfo"));
        assertEquals("测试药房", sent.invoiceInfo.invoiceTitle);
        // The cached scope keeps its flag, so the commit works on copies.
        assertTrue(cached.qualificationInfo.getScopeItem("101").isSelected);

        cached.basicInfo.licenseInOne = true;
        // With licenseInOne true, the current licence becomes 1004 and 1001 drops out instead.
        assertEquals("1004,1008", typeIds(JSON.parseObject(MerchantSettleCacheImpl.getInstance().getCommitData(), PurchaserInfoOutData.class).qualificationInfo));
    }

    @Test
    public void scopeItemAndQualificationInfoFindOrCreate() throws Exception {
        TestSupport.signIn("1001");
        ScopeItem scope = new ScopeItem();
        // resetSelected is false with neither categories nor entries, and true with categoryInfo
        // alone.
        scope.resetSelected();
        assertFalse(scope.isSelected);
        scope.categoryInfo = "10101";
        scope.resetSelected();
        assertTrue(scope.isSelected);
        scope.categoryInfo = null;
        EntQualificationListItem item = scope.getEntQualificationItem("2001");
        assertSame(item, scope.getEntQualificationItem("2001"));
        // An empty type id gives null and adds nothing, so the list still holds the single 2001
        // entry.
        assertNull(scope.getEntQualificationItem(""));
        assertEquals(1, scope.categoryQualificationList.size());
        scope.resetSelected(); // a qualification entry alone keeps it selected
        assertTrue(scope.isSelected);
        scope.copy().isSelected = null; // getCommitData clears the copy's flag only
        assertTrue(scope.isSelected);

        QualificationInfo info = new QualificationInfo();
        // A null entry in scopeList is tolerated; the lookup creates 101, appends it after the
        // null and returns that same object next time, giving size 2.
        info.scopeList.add(null);
        ScopeItem created = info.getScopeItem("101");
        assertEquals("101", created.scopeId);
        assertSame(created, info.getScopeItem("101"));
        // Null and empty ids give null on both lookups instead of creating entries.
        assertNull(info.getScopeItem(null));
        assertEquals(2, info.scopeList.size());
        EntQualificationListItem q = info.getEntQualificationItem("1001");
        assertSame(q, info.getEntQualificationItem("1001"));
        assertNull(info.getEntQualificationItem(""));
        assertEquals(1, info.entQualificationList.size());
    }

    @Test
    public void selectionScreenResultSelectAllAndReadOnly() throws Exception {
        TestSupport.signIn("1001");
        MerchantSettleSelectScopeActivity select = build(selection(true));
        CheckBox all = select.findViewById(R.id.alijk_b2b_settle_select_scope_select_all_check_box);
        // selection preselects "b", so only row 1 starts ticked and select-all starts off.
        assertEquals("false,true,false", ticks(select));
        assertFalse(all.isChecked());
        // Select-all toggles every row on, and a second click turns every row off.
        select.findViewById(R.id.alijk_b2b_settle_select_scope_select_all_layout).performClick();
        assertEquals("true,true,true", ticks(select));
        assertTrue(all.isChecked());
        select.findViewById(R.id.alijk_b2b_settle_select_scope_select_all_layout).performClick();
        assertEquals("false,false,false", ticks(select));
        tap(select, 0);
        tap(select, 1);
        tap(select, 2);
        // Ticking all three rows by hand also ticks select-all, and unticking one clears it.
        assertTrue(all.isChecked()); // follows the rows
        tap(select, 1);
        assertFalse(all.isChecked());
        submit(select);
        Intent result = shadowOf(select).getResultIntent();
        // The result lists the ticked rows in order: names "A,C", ids "a,c", and the scope id
        // passed in.
        assertEquals("A,C", result.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_CATEGORY_NAMES));
        assertEquals("a,c", result.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS));
        assertEquals("101", result.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_SCOPE_ID));

        // Read-only: row taps and select-all change nothing, no menu action is shown and the
        // screen does not finish.
        MerchantSettleSelectScopeActivity readOnly = build(selection(false));
        tap(readOnly, 0);
        readOnly.findViewById(R.id.alijk_b2b_settle_select_scope_select_all_layout).performClick();
        assertEquals("false,true,false", ticks(readOnly));
        ViewGroup menu = readOnly.findViewById(R.id.alijk_base_action_bar_menu);
        assertTrue(menu.getChildCount() == 0 || menu.getVisibility() != View.VISIBLE);
        assertFalse(readOnly.isFinishing());
    }

    @Test
    public void atLeastOneScopeForPharmacyOnlyAndFailingSaveToasts() throws Exception {
        TestSupport.signIn("1001");
        // A pharmacy with no scope selected is refused with a toast and nothing is stored.
        MerchantSettleQualificationActivity pharmacy = open("1", PHARMACY);
        pharmacy.findViewById(R.id.alijk_b2b_submit).performClick();
        TestSupport.settle();
        assertEquals(pharmacy.getString(R.string.alijk_b2b_category_at_least_one), ShadowToast.getTextOfLatestToast());
        assertNull(SettleServerStub.storedPurchaser("1001"));

        // A clinic whose only scope can be switched off is not asked for one.
        TestSupport.signIn("1002");
        // Loads the clinic template into the static field so its only scope can be made switchable
        // before the form opens.
        read("2", CLINIC);
        template.clinicProfit.scopeList.get(0).dispSwitch = true;
        MerchantSettleQualificationActivity clinic = open("2", CLINIC);
        assertFalse(find(clinic, MerchantScopeView.class, 0).isChecked());
        // While the stub is offline, submit shows the network toast and the form stays open; once
        // the property is cleared, the same submit stores and finishes.
        System.setProperty("settle.server.offline", "true");
        clinic.findViewById(R.id.alijk_b2b_submit).performClick();
        TestSupport.settle();
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(clinic.isFinishing());
        System.clearProperty("settle.server.offline");
        clinic.findViewById(R.id.alijk_b2b_submit).performClick();
        TestSupport.settle();
        assertNotNull(SettleServerStub.storedPurchaser("1002"));
        assertTrue(clinic.isFinishing());

        // The rule goes by the property: a clinic type under another id (the pharmacy template) is not asked either.
        TestSupport.signIn("1003");
        // Eid "4" with property "3" and the pharmacy fixture still submits without a scope.
        open("4", "3", PHARMACY).findViewById(R.id.alijk_b2b_submit).performClick();
        TestSupport.settle();
        assertNotNull(SettleServerStub.storedPurchaser("1003"));
    }

    // ---- helpers

    private static String json(String quoted) {
        // Every single quote becomes a double quote, so a fixture value cannot contain an
        // apostrophe.
        return quoted.replace('\'', '"');
    }

    private static String pic(String typeId, String date) {
        // Builds one entry whose picture URL is derived from the type id, with the given validity
        // date.
        return "{'typeId':'" + typeId + "','imgList':'https://img.example.com/t/" + typeId + ".jpg','validityDate':'" + date + "'}";
    }

    /**
     * Written by read's callback and then edited by a test; it holds whatever the last read
     * returned.
     */
    private static SettleDataTemplateOutData template;

    /** Reads the template and purchaser data through the cache as the screen does, for the given eid. */
    private static PurchaserInfoOutData read(String eid, String json) throws Exception {
        // A one-element array carries the result out, because the anonymous callback can only
        // capture effectively final locals.
        final PurchaserInfoOutData[] got = new PurchaserInfoOutData[1];
        MerchantSettleCacheImpl.getInstance().readData(eid, json, new MerchantSettleCacheImpl.ReadDataCallBack() {
            public void onSuccess(SettleDataTemplateOutData templateInfo, PurchaserInfoOutData purchaserInfo) {
                template = templateInfo;
                got[0] = purchaserInfo;
            }

            public void onError(String errorMsg) {
                // Any read error fails the test with the message it was given.
                fail(errorMsg);
            }
        });
        // Settled before returning; if the callback has not run by then, null is returned.
        TestSupport.settle();
        return got[0];
    }

    /**
     * Joins the entry typeIds in list order, for example "1001,1008".
     */
    private static String typeIds(QualificationInfo info) {
        StringBuilder ids = new StringBuilder();
        for (EntQualificationListItem item : info.entQualificationList) {
            ids.append(ids.length() > 0 ? "," : "").append(item.typeId);
        }
        return ids.toString();
    }

    /**
     * Three categories a, b and c, named A, B and C, with "b" preselected for scope 101; editable
     * switches the screen between editable and read-only.
     */
    private static Intent selection(boolean editable) {
        ArrayList<CategoryInfoTemplate> list = new ArrayList<CategoryInfoTemplate>();
        for (String id : new String[] {"a", "b", "c"}) {
            CategoryInfoTemplate c = new CategoryInfoTemplate();
            c.typeId = id;
            c.name = id.toUpperCase();
            list.add(c);
        }
        return new Intent(RuntimeEnvironment.getApplication(), MerchantSettleSelectScopeActivity.class)
                .putParcelableArrayListExtra("template_list", list).putExtra("editable", editable)
                .putExtra("category_type_ids", "b").putExtra("scope_id", "101");
    }
}
