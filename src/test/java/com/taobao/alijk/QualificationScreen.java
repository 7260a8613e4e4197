/*
 * Static helpers that drive the qualification form and the scope-selection screen under
 * Robolectric for QualificationTest and ScopeSubmitTest. open builds the form with its extras and
 * settles it, and find, grid, item and tile then walk its view tree down to one picture tile. A
 * tile click is answered by pick, and because the upload finishes through main-thread callbacks,
 * callers then poll with waitFor. date drives an item's validity dialog, and build, tap, ticks and
 * submit drive the selection list. A typical test calls them in this order: open, tile click,
 * pick, waitFor, then date.
 */
package com.taobao.alijk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.activity.MerchantSettleSelectScopeActivity;
import com.taobao.alijk.album.helper.AlbumPickActivity;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.view.DatePickerDialog;
import com.taobao.alijk.view.MerchantQualificationItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives MerchantSettleQualificationActivity and MerchantSettleSelectScopeActivity for QualificationTest and ScopeSubmitTest. */
final class QualificationScreen {

    private QualificationScreen() {
    }

    /** Opens the screen as the basic info step opens it; purchaserJson is the optional "purchaserInfo" extra. */
    static MerchantSettleQualificationActivity open(String eid, String purchaserJson) throws Exception {
        // Passes the eid twice, so the property sent equals the id.
        return open(eid, eid, purchaserJson);
    }

    /** The same for an enterprise type whose property is not its id. */
    static MerchantSettleQualificationActivity open(String eid, String property, String purchaserJson) throws Exception {
        // MERCHANT_INFO_READ_ONLY is always false here, so every form opened this way starts
        // editable; a read-only form must be built by hand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantSettleQualificationActivity.class)
                .putExtra(MerchantSettleQualificationActivity.PURCHASER_EID, eid)
                .putExtra(MerchantSettleQualificationActivity.PURCHASER_PROPERTY, property)
                .putExtra("MERCHANT_INFO_READ_ONLY", false)
                .putExtra("purchaserInfo", purchaserJson);
        // setup() takes the activity through create, start and resume before anything is looked
        // up.
        MerchantSettleQualificationActivity activity =
                Robolectric.buildActivity(MerchantSettleQualificationActivity.class, intent).setup().get();
        // Settling here means callers get a form they can query at once and never call
        // TestSupport.settle themselves.
        TestSupport.settle();
        return activity;
    }

    static PurchaserInfoOutData purchaser(MerchantSettleQualificationActivity activity) {
        // Returns the model's live purchaser object rather than a copy, so tests read state the
        // screen changes afterwards.
        return activity.getPresenter().getModel().getPurchaserInfoOutData();
    }

    /** The index-th section of that class in the form's container. */
    static <T extends View> T find(Activity activity, Class<T> type, int index) {
        // Only direct children of the container count as sections; views nested deeper are never
        // matched.
        ViewGroup container = activity.findViewById(R.id.alijk_b2b_settle_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // index is decremented only on a match, thanks to the short-circuit: with index 1, the
            // first match tests 1 == 0 (false, index becomes 0) and the second tests 0 == 0 and is
            // returned.
            if (type.isInstance(container.getChildAt(i)) && index-- == 0) {
                return type.cast(container.getChildAt(i));
            }
        }
        // Fewer matching sections than index + 1 fail the test here instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ViewGroup grid(View section) {
        return section.findViewById(R.id.alijk_merchant_qualification_gird_view);
    }

    static MerchantQualificationItemView item(View section, int index) {
        // Grid children are item views in display order, so index 0 is the first qualification
        // shown.
        return (MerchantQualificationItemView) grid(section).getChildAt(index);
    }

    /** The picture tile (MerchantPictureImageView) of an item. */
    static View tile(View item) {
        // The tile is taken as the first child of the item's image container.
        return ((ViewGroup) item.findViewById(R.id.alijk_qualication_img)).getChildAt(0);
    }

    static String text(View parent, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Answers the album's system picker (started after a tile click) with a small PNG. */
    static void pick(Activity host) throws Exception {
        // Consumes the form's next started activity, which must be the AlbumPickActivity a tile
        // click launched; a stale intent left in the queue would fail this assertion.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumPickActivity.class.getName(), open.getComponent().getClassName());
        // The album runs as its own activity and immediately asks the system picker for a result;
        // that request is read next.
        AlbumPickActivity album = Robolectric.buildActivity(AlbumPickActivity.class, open).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        // The same cache file is overwritten on each call, so every pick hands over an identical
        // 60 by 40 solid-colour PNG.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2aa7dc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Replying with the album's own request intent lets Robolectric match the request code, so
        // the album takes the reply as the picker's result.
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Idles the main looper until done (the upload thread waits for main-thread callbacks). */
    static boolean waitFor(Callable<Boolean> done) throws Exception {
        // A 15-second wall-clock deadline; on timeout the method returns false rather than
        // throwing, so callers wrap it in assertTrue.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs the main-thread tasks the upload thread has posted, then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // The short sleep gives the background thread time to post its next step.
            Thread.sleep(10);
        }
        return false;
    }

    /** Opens the item's validity dialog and sets its year, month (1-based) and day wheels. */
    static DatePickerDialog date(View item, int year, int month, int day) {
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is taken.
        item.findViewById(R.id.alijk_expiry_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // Pickers are collected depth-first in layout order, and the code relies on that order
        // being year, month, day.
        collect(dialog.getContentView().findViewById(R.id.wheel_wrap), wheels);
        if (wheels.get(0).getMinValue() > year) { // yesterday on 1 January: let the wheel reach last year
            // The displayed labels are cleared before the minimum drops, so the picker does not
            // index a label array sized for the old range.
            wheels.get(0).setDisplayedValues(null);
            wheels.get(0).setMinValue(year);
        }
        wheels.get(0).setValue(year);
        // month is 1-based here, so callers add 1 to Calendar.MONTH.
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        return dialog;
    }

    private static void collect(View view, List<NumberPicker> out) {
        // Recurses through every nested group, gathering only NumberPicker leaves.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static MerchantSettleSelectScopeActivity build(Intent intent) {
        // The looper is idled after setup so the list rows exist before tap or ticks read them.
        MerchantSettleSelectScopeActivity activity = Robolectric.buildActivity(MerchantSettleSelectScopeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(Activity select) {
        // Idling before each lookup makes the rows reflect the adapter's latest change; getChildAt
        // counts only the rows laid out on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return select.findViewById(R.id.alijk_b2b_settle_select_scope_list);
    }

    static void tap(Activity select, int row) {
        // The click goes to the row's layout, not straight to the checkbox.
        list(select).getChildAt(row).findViewById(R.id.alijk_b2b_settle_check_item_layout).performClick();
    }

    static String ticks(Activity select) {
        ListView list = list(select);
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Yields one true or false per visible row, joined by commas, for example
            // "false,true,false".
            ticks.append(i > 0 ? "," : "").append(((CheckBox) list.getChildAt(i).findViewById(R.id.alijk_b2b_settle_check_item_check_box)).isChecked());
        }
        return ticks.toString();
    }

    static void submit(Activity select) {
        ((ViewGroup) select.findViewById(R.id.alijk_base_action_bar_menu)).getChildAt(0).performClick();
        // Submit must finish the activity, so this helper suits only editable selection screens.
        assertTrue(select.isFinishing());
    }
}
