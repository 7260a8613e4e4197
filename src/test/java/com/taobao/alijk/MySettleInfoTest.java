/*
 * Robolectric tests cover the settle info summary screen: the two status labels it derives from
 * the loaded purchaser data, and the read-only forms its two rows open. Each test signs in a user
 * whose stored data sets the statuses, opens the screen and calls TestSupport.settle before
 * reading views. User 1004 has regStatus 3, 1005 has 4, and 1006 has one that is not a number.
 * notifySettleInfoChanged is given hand-built data to probe the label rule, and readCacheFile
 * decodes the local copy kept after a load.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.alijk.activity.MerchantSettleBasicInfoActivity;
import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.activity.MySettleInfoActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.utils.JKHexUtil;
import com.taobao.ecoupon.network.SettleServerStub;
import com.taobao.mobile.dipei.zipttid.StringXOR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My settle info. */
@RunWith(RobolectricTestRunner.class)
public class MySettleInfoTest {

    /**
     * The controller is returned instead of the activity, so tests can pause and resume the screen
     * to make it load again.
     */
    private static ActivityController<MySettleInfoActivity> open() throws Exception {
        ActivityController<MySettleInfoActivity> controller = Robolectric.buildActivity(MySettleInfoActivity.class).setup();
        TestSupport.settle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the form the intent names and lets it load. */
    private static Activity openForm(Intent intent) throws Exception {
        // The activity class is fixed to the basic info form; the intent only supplies its extras.
        Activity form = Robolectric.buildActivity(MerchantSettleBasicInfoActivity.class, intent).setup().get();
        TestSupport.settle();
        return form;
    }

    private static PurchaserInfoOutData statuses(String regStatus, String qualificationStatus) {
        // This builds purchaser data with only the registration status and the qualification
        // status set, as quoted strings, so empty or non-numeric statuses can be given.
        return JSON.parseObject("{\"regInfo\":{\"regStatus\":\"" + regStatus + "\"},\"qualificationInfo\":{\"status\":\""
                + qualificationStatus + "\"}}", PurchaserInfoOutData.class);
    }

    @Test
    public void statusesShownAndBaseInfoOpensReadOnlyFormWithTheData() throws Exception {
        TestSupport.signIn("1004");
        MySettleInfoActivity activity = open().get();
        assertEquals("我的入驻信息", text(activity, R.id.alijk_base_action_bar_title));
        // User 1004 has regStatus 3, as the data sent below shows, and it is labelled 审核不通过.
        assertEquals("审核不通过", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("即将过期", text(activity, R.id.alijk_b2b_qualification_info_status));

        activity.findViewById(R.id.alijk_b2b_base_info_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantSettleBasicInfoActivity.class.getName(), intent.getComponent().getClassName());
        // FINAL is read with a default of true, so the assertion only passes when the extra is
        // present and false.
        assertTrue(intent.getBooleanExtra("MERCHANT_INFO_READ_ONLY", false));
        assertFalse(intent.getBooleanExtra("MERCHANT_INFO_FINAL", true));
        // The purchaser data travels as a JSON string extra, which Gson parses to check two
        // fields.
        JsonObject sent = JsonParser.parseString(intent.getStringExtra("purchaserInfo")).getAsJsonObject();
        assertEquals("杭州康宁大药房有限公司", sent.getAsJsonObject("basicInfo").get("name").getAsString());
        assertEquals("3", sent.getAsJsonObject("regInfo").get("regStatus").getAsString());

        // The form built from this intent shows the passed data as visible texts. It keeps its
        // modify area visible because the registration is not final.
        Activity form = openForm(intent);
        List<String> shown = new ArrayList<String>();
        TestSupport.visibleTexts(form.findViewById(R.id.alijk_b2b_settle_container), shown);
        assertTrue(shown.toString(), shown.contains("药店"));
        assertTrue(shown.toString(), shown.contains("杭州康宁大药房有限公司"));
        assertTrue(shown.toString(), shown.contains("浙江省杭州市西湖区"));
        assertTrue(shown.toString(), shown.contains("增值税专用发票"));
        assertTrue(shown.toString(), shown.contains("中国工商银行杭州文三路支行"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.alijk_b2b_modify_area).getVisibility());
    }

    @Test
    public void finalRegistrationOpensBothDetailsReadOnlyAndFinal() throws Exception {
        TestSupport.signIn("1005");
        MySettleInfoActivity activity = open().get();
        assertEquals("审核中", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("审核中", text(activity, R.id.alijk_b2b_qualification_info_status));

        activity.findViewById(R.id.alijk_b2b_base_info_layout).performClick();
        Intent base = shadowOf(activity).getNextStartedActivity();
        // regStatus 4 makes the data final: the base row sends FINAL true and the form hides its
        // modify area.
        assertTrue(base.getBooleanExtra("MERCHANT_INFO_FINAL", false));
        Activity form = openForm(base);
        assertEquals(View.GONE, form.findViewById(R.id.alijk_b2b_modify_area).getVisibility());

        activity.findViewById(R.id.alijk_b2b_qualification_info_layout).performClick();
        Intent qualification = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantSettleQualificationActivity.class.getName(), qualification.getComponent().getClassName());
        // The qualification row opens the qualification screen with both extras set to "1" and the
        // same read-only and final flags.
        assertEquals("1", qualification.getStringExtra("purchaser_eid"));
        assertEquals("1", qualification.getStringExtra("PURCHASER_PROPERTY"));
        assertTrue(qualification.getBooleanExtra("MERCHANT_INFO_READ_ONLY", false));
        assertTrue(qualification.getBooleanExtra("MERCHANT_INFO_FINAL", false));
        JsonObject sent = JsonParser.parseString(qualification.getStringExtra("purchaserInfo")).getAsJsonObject();
        assertEquals("4", sent.getAsJsonObject("regInfo").get("regStatus").getAsString());
    }

    @Test
    public void labelRuleEdges() throws Exception {
        TestSupport.signIn("1006");
        MySettleInfoActivity activity = open().get();
        // regStatus "abc" is not a number: the empty label; qualification "1"
        assertEquals("", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("审核中", text(activity, R.id.alijk_b2b_qualification_info_status));

        // Statuses 6 and 5 map to 已经过期 and 即将过期.
        activity.notifySettleInfoChanged(statuses("6", "5"));
        assertEquals("已经过期", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("即将过期", text(activity, R.id.alijk_b2b_qualification_info_status));
        // numbers outside 0..6 leave the texts as they were
        activity.notifySettleInfoChanged(statuses("7", "-1"));
        assertEquals("已经过期", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("即将过期", text(activity, R.id.alijk_b2b_qualification_info_status));

        // a status that is not a number replaces the text by the empty label
        activity.notifySettleInfoChanged(statuses("abc", ""));
        assertEquals("", text(activity, R.id.alijk_b2b_base_info_status));
        assertEquals("", text(activity, R.id.alijk_b2b_qualification_info_status));
    }

    @Test
    public void rowsOpenNothingBeforeDataOrWithoutBasicInfoAndAStatusNotANumberIsNotFinal() throws Exception {
        TestSupport.signIn("1006");
        // While the first load fails, neither row opens anything, because there is no data to
        // send.
        System.setProperty("settle.server.offline", "true");
        ActivityController<MySettleInfoActivity> controller = open();
        MySettleInfoActivity activity = controller.get();
        activity.findViewById(R.id.alijk_b2b_base_info_layout).performClick();
        activity.findViewById(R.id.alijk_b2b_qualification_info_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        System.clearProperty("settle.server.offline");
        // Pausing and resuming makes the screen load again, now that the server answers.
        controller.pause().resume();
        TestSupport.settle();
        activity.findViewById(R.id.alijk_b2b_base_info_layout).performClick(); // regStatus "abc"
        // A registration state that is not a number counts as not final.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("MERCHANT_INFO_FINAL", true));

        // With basicInfo removed, the qualification row opens nothing, even though the state is 4.
        PurchaserInfoOutData noBasicInfo = statuses("4", "1");
        noBasicInfo.basicInfo = null;
        activity.notifySettleInfoChanged(noBasicInfo);
        activity.findViewById(R.id.alijk_b2b_qualification_info_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadedDataIsCachedWithSelectionResetAndReloadedAfterResubmitting() throws Exception {
        TestSupport.signIn("1004");
        ActivityController<MySettleInfoActivity> controller = open();
        // After a load, the copy on disk holds the same name. Every stored scope is marked
        // selected, and there are two of them.
        JsonObject cached = readCacheFile("1004");
        assertEquals("杭州康宁大药房有限公司", cached.getAsJsonObject("basicInfo").get("name").getAsString());
        int scopes = 0;
        for (JsonElement scope : cached.getAsJsonObject("qualificationInfo").getAsJsonArray("scopeList")) {
            assertTrue(scope.toString(), scope.getAsJsonObject().get("isSelected").getAsBoolean());
            scopes++;
        }
        assertEquals(2, scopes);

        // the user submits again (status "1" on the server), then comes back to the screen
        new MerchantSettleBusiness().postPurchaserInfo(SettleServerStub.storedPurchaser("1004"));
        TestSupport.settle();
        controller.pause().resume();
        TestSupport.settle();
        assertEquals("审核中", text(controller.get(), R.id.alijk_b2b_base_info_status));
        assertEquals("审核中", text(controller.get(), R.id.alijk_b2b_qualification_info_status));
        // The cache file now holds regStatus 1, so the reload replaced the earlier copy.
        assertEquals("1", readCacheFile("1004").getAsJsonObject("regInfo").get("regStatus").getAsString());
    }

    private static JsonObject readCacheFile(String userId) throws Exception {
        // The file is named as in the draft store: the hex of "purchaser_info_t" plus the id,
        // under local_cache. It is decoded with the "s_cache" key and parsed by Gson.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "local_cache/" + JKHexUtil.bytesToHexString(("purchaser_info_t" + userId).getBytes()));
        String encoded = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(StringXOR.decode(encoded, "s_cache")).getAsJsonObject();
    }
}
