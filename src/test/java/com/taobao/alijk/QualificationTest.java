/*
 * Robolectric tests of qualification pictures, validity dates, the three-in-one licence switch and
 * read-only locking on the qualification form, plus unit checks of the item checks, the template
 * list helpers and DateTimeUtil.compare. UI tests sign in, open the form through
 * QualificationScreen, act on tiles and dialogs, and then read the purchaser model the screen
 * updates in place. Upload failure is switched by the JVM-wide system property settle.upload.fail,
 * which a test sets before a pick and clears before the retry that must succeed. Helpers at the
 * end build template lists from comma-separated ids and join ids back into a string for
 * comparison.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.album.helper.AlbumPickActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.EntQualificationScopeTemplate;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.PictureCompressUtils;
import com.taobao.alijk.view.DatePickerDialog;
import com.taobao.alijk.view.MerchantPictureUploadView;
import com.taobao.alijk.view.MerchantQualificationItemView;
import com.taobao.alijk.view.MerchantQualificationView;
import com.taobao.alijk.view.QualificationChangeView;
import com.taobao.ecoupon.gallery.JKGalleryActivity;
import com.taobao.ecoupon.network.SettleServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.taobao.alijk.QualificationScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Qualification pictures and validity dates on MerchantSettleQualificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class QualificationTest {

    /**
     * Full round trip for the first licence: pick and upload a picture, set a date, save, and find
     * both again on a fresh form.
     */
    @Test
    public void pickedPictureAndDateLandInPurchaserData() throws Exception {
        TestSupport.signIn("1001");
        // Eid "1" with no purchaser JSON gives a form with empty qualification entries.
        MerchantSettleQualificationActivity activity = open("1", null);
        MerchantQualificationItemView licence = item(find(activity, MerchantQualificationView.class, 0), 0);
        assertEquals("* 营业执照", text(licence, R.id.alijk_qualication_des_text));

        View tile = tile(licence);
        tile.performClick();
        pick(activity);
        // The entry is fetched once and only read afterwards, so the test passes only if the
        // upload fills this same object.
        final EntQualificationListItem stored = purchaser(activity).qualificationInfo.getEntQualificationItem("1001");
        // The upload finishes on another thread, so the URL has to be polled for; it is not set by
        // the time pick returns.
        assertTrue(waitFor(() -> stored.imgList != null && !stored.imgList.isEmpty()));
        // The failure message is the URL itself; the prefix is the one the upload stub returns.
        assertTrue(stored.imgList, stored.imgList.startsWith("https://img.upload.stub/"));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).getVisibility());
        // Tapping the shown picture opens the gallery on it.
        tile.performClick();
        // Once a picture is present, a tile click opens the gallery with exactly one URL instead
        // of the album.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(JKGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getStringArrayExtra("urls").length);

        // Next year keeps the date from being refused as past.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        DatePickerDialog dialog = date(licence, year, 3, 7);
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // Month 3 and day 7 are shown and stored zero-padded, as year + "-03-07".
        assertEquals(year + "-03-07", text(licence, R.id.alijk_expiry_date));
        assertEquals(year + "-03-07", stored.validityDate);

        // Saved, the picture and the date show again when the screen is opened again.
        activity.findViewById(R.id.alijk_b2b_submit_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A newly built form for the same eid shows the saved date and picture, so saving stores
        // data that the next load reads.
        MerchantQualificationItemView again = item(find(open("1", null), MerchantQualificationView.class, 0), 0);
        assertEquals(year + "-03-07", text(again, R.id.alijk_expiry_date));
        assertEquals(View.VISIBLE, tile(again).findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).getVisibility());
    }

    @Test
    public void uploadErrorShowsReuploadWhichUploadsAgain() throws Exception {
        // Covers the cancel path, a failing upload, the retry, delete, and re-adding after delete.
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity activity = open("1", null);
        View tile = tile(item(find(activity, MerchantQualificationView.class, 0), 0));
        final EntQualificationListItem stored = purchaser(activity).qualificationInfo.getEntQualificationItem("1001");
        // Cancelling the picker changes nothing: the tile stays in its add state.
        tile.performClick();
        AlbumPickActivity album = Robolectric.buildActivity(AlbumPickActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // RESULT_CANCELED with no data finishes the album and leaves the entry and the tile
        // untouched.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(album.isFinishing());
        assertTrue(stored.imgList == null || stored.imgList.isEmpty());
        assertEquals(View.GONE, tile.findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).getVisibility());
        // Draining this intent is required: without it, the next pick would find the stale picker
        // intent instead of the album and fail its class check.
        shadowOf(activity).getNextStartedActivity(); // the system picker the cancelled album had opened

        // Set before the click, so the upload triggered by this pick fails and the tile shows its
        // reupload control.
        System.setProperty("settle.upload.fail", "true");
        tile.performClick();
        pick(activity);
        final View reupload = tile.findViewById(R.id.alijk_b2b_settle_merchant_picture_reupload);
        assertTrue(waitFor(() -> reupload.getVisibility() == View.VISIBLE));
        assertTrue(stored.imgList == null || stored.imgList.isEmpty());

        // Cleared before the retry so the reupload succeeds; left set, the property would stay in
        // force for the rest of the JVM.
        System.clearProperty("settle.upload.fail");
        reupload.performClick();
        assertTrue(waitFor(() -> stored.imgList != null && stored.imgList.startsWith("https://img.upload.stub/")));
        assertEquals(View.GONE, reupload.getVisibility());
        // Delete returns the tile to the add state and clears the URL.
        tile.findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).performClick();
        // Delete leaves an empty string in imgList, not null.
        assertEquals("", stored.imgList);
        // Made editable again, the emptied tile still adds.
        item(find(activity, MerchantQualificationView.class, 0), 0).setEditableState(true);
        assertEquals(View.GONE, tile.findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).getVisibility());
        tile.performClick();
        assertEquals(AlbumPickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files for real: a text file is no picture
    public void slotOfAFailedUploadEmptiedByTheSwitchUploadsTheNextPicture() throws Exception {
        // A failed upload on one tile must not stop the same tile from uploading once the switch
        // has moved it to another licence.
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity activity = open("1", null);
        MerchantQualificationView view = find(activity, MerchantQualificationView.class, 0);
        View tile = tile(item(view, 2)); // 税务登记证
        System.setProperty("settle.upload.fail", "true");
        tile.performClick();
        pick(activity);
        final View reupload = tile.findViewById(R.id.alijk_b2b_settle_merchant_picture_reupload);
        // The reupload control is waited for, so the failure has fully finished before the switch
        // is used.
        assertTrue(waitFor(() -> reupload.getVisibility() == View.VISIBLE));

        System.clearProperty("settle.upload.fail");
        // The three-in-one switch rebuilds the grid and empties the slot that held the failed
        // picture.
        view.findViewById(R.id.alijk_three_in_one_des).performClick();
        assertSame(tile, tile(item(view, 0))); // now 营业执照（三证合一）, empty
        tile.performClick();
        pick(activity);
        // The new picture is stored under the three-in-one licence's type id, 1004, not under the
        // entry the failed upload belonged to.
        final EntQualificationListItem stored = purchaser(activity).qualificationInfo.getEntQualificationItem("1004");
        assertTrue(waitFor(() -> stored.imgList != null && stored.imgList.startsWith("https://img.upload.stub/")));

        // A file that is no picture gives no compressed file to upload.
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        // compressPicture gives null for a file that does not decode as a picture.
        assertNull(PictureCompressUtils.compressPicture(text.getPath()));
    }

    @Test
    public void dateDialogRefusesPastDateStoresLongTermAndChangeGridHasOneAddSlot() throws Exception {
        // Checks that a past date is refused, that the long-term switch stores a fixed far date,
        // and that the change-qualification view is built once with one slot.
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity activity = open("1", null);
        MerchantQualificationItemView licence = item(find(activity, MerchantQualificationView.class, 0), 0);
        EntQualificationListItem stored = purchaser(activity).qualificationInfo.getEntQualificationItem("1001");

        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is 0-based, hence + 1 for the 1-based wheel; yesterday may fall in last
        // year, which date handles.
        DatePickerDialog dialog = date(licence, past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.confirm).performClick();
        // On refusal the dialog stays open and nothing is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择的日期不能小于"));
        assertTrue(dialog.isShowing());
        assertNull(stored.validityDate);

        ((SwitchCompat) dialog.findViewById(R.id.long_date_switch)).setChecked(true);
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // The long-term switch stores "2099-01-01" whatever the wheels show, while the item
        // displays the long-term label.
        assertEquals("2099-01-01", stored.validityDate);
        assertEquals(activity.getString(R.string.alijk_b2b_validate_date_long), text(licence, R.id.alijk_expiry_date));

        // The change-qualification view holds its layout once, and its grid one add slot.
        QualificationChangeView change = find(activity, QualificationChangeView.class, 0);
        // One child means the layout was inflated once, not added again on each refresh.
        assertEquals(1, change.getChildCount());
        ViewGroup grid = grid(change);
        assertEquals(1, grid.getChildCount());
        // The single add slot has a null urlList, not an empty list.
        assertEquals(null, ((MerchantPictureUploadView) grid.getChildAt(0)).urlList);
        // Without change templates for the type the check still passes.
        QualificationChangeView none = new QualificationChangeView(activity);
        // With an empty template there are no change qualifications to require, so
        // checkQualifications returns true.
        none.setData(new SettleDataTemplateOutData(), purchaser(activity), "1");
        assertTrue(none.checkQualifications());
    }

    @Test
    public void readOnlyLocksTilesSwitchAndDatesUntilModify() throws Exception {
        // Built by hand because open always passes read-only false; the purchaser JSON is whatever
        // the server stub holds for this sign-in.
        TestSupport.signIn("1004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantSettleQualificationActivity.class)
                .putExtra(MerchantSettleQualificationActivity.PURCHASER_EID, "1")
                .putExtra(MerchantSettleQualificationActivity.PURCHASER_PROPERTY, "1")
                .putExtra("MERCHANT_INFO_READ_ONLY", true)
                .putExtra("purchaserInfo", SettleServerStub.storedPurchaser("1004"));
        MerchantSettleQualificationActivity activity =
                Robolectric.buildActivity(MerchantSettleQualificationActivity.class, intent).setup().get();
        TestSupport.settle();
        MerchantQualificationView view = find(activity, MerchantQualificationView.class, 0);
        MerchantQualificationItemView licence = item(view, 0);
        View delete = tile(licence).findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview);
        // Read-only hides delete and the switch, and the date field opens no dialog.
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.alijk_three_in_one_des).getVisibility());
        licence.findViewById(R.id.alijk_expiry_date).performClick();
        // Null also depends on no earlier dialog in this test, as the latest dialog is the only
        // one looked at.
        assertNull(ShadowDialog.getLatestDialog());

        // Modify unlocks all three: delete and the switch reappear and the date field opens a
        // DatePickerDialog.
        activity.findViewById(R.id.alijk_b2b_modify).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.alijk_three_in_one_des).getVisibility());
        licence.findViewById(R.id.alijk_expiry_date).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void threeInOneSwitchShownWhereLicenceListsDiffer() throws Exception {
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity pharmacy = open("1", null);
        MerchantQualificationView view = find(pharmacy, MerchantQualificationView.class, 0);
        View switchText = view.findViewById(R.id.alijk_three_in_one_des);
        assertEquals(View.VISIBLE, switchText.getVisibility());
        // Pharmacy eid 1 shows six items before switching; after switching, licenseInOne is set
        // and the single licence replaces three, leaving four.
        assertEquals(6, grid(view).getChildCount()); // three licences + three others
        switchText.performClick();
        assertTrue(purchaser(pharmacy).basicInfo.licenseInOne);
        assertEquals(4, grid(view).getChildCount());
        assertEquals("* 营业执照（三证合一）", text(item(view, 0), R.id.alijk_qualication_des_text));

        MerchantSettleQualificationActivity clinic = open("2", null);
        MerchantQualificationView clinicView = find(clinic, MerchantQualificationView.class, 0);
        // For clinic eid 2, neither the switch text nor its image is shown.
        assertEquals(View.GONE, clinicView.findViewById(R.id.alijk_three_in_one_des).getVisibility());
        assertEquals(View.GONE, clinicView.findViewById(R.id.alijk_switch_three_in_img_).getVisibility());
    }

    @Test
    public void nonProfitClinicLicenceKeepsPictureAndDateThroughSwitchAndSave() throws Exception {
        // Expected item labels, joined as names builds them, for the non-profit clinic template,
        // eid 3.
        String clinicAndId = "* 医疗机构执业许可证,* 法定代表人身份证";
        String threeLicences = "* 事业单位法人证书,* 组织机构代码证," + clinicAndId;
        TestSupport.signIn("1001");
        MerchantSettleQualificationActivity activity = open("3", null);
        MerchantQualificationView view = find(activity, MerchantQualificationView.class, 0);
        assertEquals(threeLicences, names(view));
        tile(item(view, 2)).performClick();
        pick(activity);
        // Item 2 is the clinic licence, stored under type id 3001.
        final EntQualificationListItem stored = purchaser(activity).qualificationInfo.getEntQualificationItem("3001");
        assertTrue(waitFor(() -> stored.imgList != null && !stored.imgList.isEmpty()));
        String url = stored.imgList;
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        date(item(view, 2), year, 3, 7).findViewById(R.id.confirm).performClick();

        View switchText = view.findViewById(R.id.alijk_three_in_one_des);
        String[] shown = {"* 统一社会信用代码证书," + clinicAndId, threeLicences};
        // The clinic licence is item 2 in the three-licence layout and item 1 in the three-in-one
        // layout, so i + 1 reaches it after each switch: 1, then 2.
        for (int i = 0; i < 2; i++) { // to three-in-one (the licence second), then back (third)
            switchText.performClick();
            assertEquals(shown[i], names(view));
            MerchantQualificationItemView licence = item(view, i + 1);
            assertEquals(year + "-03-07", text(licence, R.id.alijk_expiry_date));
            assertEquals(View.VISIBLE, tile(licence).findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview).getVisibility());
            activity.findViewById(R.id.alijk_b2b_submit_save).performClick();
            // Comparing one joined string reports both the URL and the date in a single failure
            // message; saving keeps both unchanged.
            assertEquals(url + " " + year + "-03-07", stored.imgList + " " + stored.validityDate);
        }
    }

    /**
     * Joins every grid item's label with commas, in display order.
     */
    private static String names(View section) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid(section).getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(item(section, i), R.id.alijk_qualication_des_text));
        }
        return names.toString();
    }

    @Test
    public void qualificationItemChecks() throws Exception {
        // Unit checks of the picture and date rules of one entry; failures are reported by toast.
        TestSupport.signIn("1001");
        EntQualificationItemTemplate required = template("1001", "营业执照", true, true);
        EntQualificationListItem item = new EntQualificationListItem();
        // A required template refuses an empty picture list with a toast, and a non-required one
        // accepts it.
        assertFalse(item.checkAndSetImgList(true, "", required));
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        assertTrue(item.checkAndSetImgList(true, "", template("1007", "身份证", false, false)));
        // A date is asked only once pictures exist.
        assertTrue(item.checkAndSetValidityDate(true, "", required));
        assertTrue(item.checkAndSetImgList(true, "https://a/1.jpg", required));
        assertEquals("https://a/1.jpg", item.imgList);
        assertFalse(item.checkAndSetValidityDate(true, "", required));
        assertEquals("请选择营业执照的有效期", ShadowToast.getTextOfLatestToast());
        assertTrue(item.checkAndSetValidityDate(true, "2030-01-02", required));
        assertEquals("2030-01-02", item.validityDate);
        // needValidity false stores the long-term date whatever is handed in.
        assertTrue(item.checkAndSetValidityDate(true, "2030-05-05", template("1007", "身份证", false, false)));
        // A template with needValidity false stores "2099-01-01" instead of the date passed in.
        assertEquals("2099-01-01", item.validityDate);
    }

    @Test
    public void templateListHelpersAndDateCompare() {
        // Each scope has others "o" and changes "x", so the cases differ only in their one-licence
        // and three-licence lists.
        SettleDataTemplateOutData data = new SettleDataTemplateOutData();
        data.pharmacy = scope("a,b", "c");
        data.clinicProfit = scope("a,b", "a,b");
        data.clinicProfitNot = scope("a,b", "b,a");
        // Pharmacy eid 1 traces as: all lists are a,b (one), c (three), o, x; the three-in-one
        // choice drops c; the three-licence choice drops a,b; the WithoutChange variants also drop
        // x.
        assertEquals("a,b,c,o,x", ids(data.getEntAllQualificationList("1")));
        assertEquals("a,b,o,x", ids(data.getEntAllQualificationListThreeInOne("1", true)));
        assertEquals("c,o,x", ids(data.getEntQualificationList("1", false)));
        assertEquals("c,o", ids(data.getEntQualificationListWithoutChange("1", false)));
        // A null eid still yields a,b,o, which is what any of the three scopes would give here.
        assertEquals("a,b,o", ids(data.getEntQualificationListWithoutChange(null, true)));
        assertFalse(data.isSameThreeInOne("1"));
        assertTrue(data.isSameThreeInOne("2"));
        // isSameThreeInOne compares ids in order: a,b against a,b is true, and a,b against b,a is
        // false.
        assertFalse(data.isSameThreeInOne("3")); // same ids, other order
        data.clinicProfit.licenseInThree = templates("");
        assertFalse(data.isSameThreeInOne("2"));
        data.clinicProfit.licenseInOne = templates("");
        // An empty three-licence list differs from a,b, but two empty lists count as the same.
        assertTrue(data.isSameThreeInOne("2"));
        // Lists the server leaves out are skipped.
        data.pharmacy.licenseInOne = null;
        data.pharmacy.others = null;
        data.pharmacy.changes = null;
        // Null lists are skipped rather than failing, so only the remaining three-licence id c
        // appears, and the three-in-one list is empty.
        assertEquals("c", ids(data.getEntAllQualificationList("1")));
        assertEquals("", ids(data.getEntAllQualificationListThreeInOne("1", true)));
        assertEquals("c", ids(data.getEntQualificationList("1", false)));
        assertEquals("c", ids(data.getEntQualificationListWithoutChange("1", false)));

        // compare is true only when the first date is strictly earlier: equal, later and
        // unparseable dates all give false.
        assertTrue(DateTimeUtil.compare("2024-01-01", "2024-01-02", "yyyy-MM-dd"));
        assertFalse(DateTimeUtil.compare("2024-01-02", "2024-01-02", "yyyy-MM-dd"));
        assertFalse(DateTimeUtil.compare("2024-02-01", "2024-01-31", "yyyy-MM-dd"));
        assertFalse(DateTimeUtil.compare("bad", "2024-01-31", "yyyy-MM-dd"));
    }

    private static EntQualificationItemTemplate template(String typeId, String name, boolean required, boolean needValidity) {
        EntQualificationItemTemplate t = new EntQualificationItemTemplate();
        t.typeId = typeId;
        t.name = name;
        t.required = required;
        t.needValidity = needValidity;
        return t;
    }

    private static EntQualificationScopeTemplate scope(String one, String three) {
        EntQualificationScopeTemplate s = new EntQualificationScopeTemplate();
        s.licenseInOne = templates(one);
        s.licenseInThree = templates(three);
        s.others = templates("o");
        s.changes = templates("x");
        return s;
    }

    /**
     * Empty ids are dropped, so templates("") returns an empty list; every template is required
     * and needs a validity date.
     */
    private static List<EntQualificationItemTemplate> templates(String ids) {
        List<EntQualificationItemTemplate> list = new ArrayList<EntQualificationItemTemplate>();
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                list.add(template(id, id, true, true));
            }
        }
        return list;
    }

    /**
     * Joins typeIds with commas; an empty list gives "".
     */
    private static String ids(List<EntQualificationItemTemplate> list) {
        StringBuilder ids = new StringBuilder();
        for (EntQualificationItemTemplate t : list) {
            ids.append(ids.length() > 0 ? "," : "").append(t.typeId);
        }
        return ids.toString();
    }
}
