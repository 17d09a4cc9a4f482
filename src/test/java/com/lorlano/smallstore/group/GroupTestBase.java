package com.lorlano.smallstore.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group-buy and activity tests: dashboard entry, list rows, time picker, dialogs. */
abstract class GroupTestBase extends AppTestBase {

    /** Logs in, opens the dashboard and, once the store has loaded, taps the entry. */
    protected static <T extends Activity> ActivityController<T> fromDashboard(int entry, Class<T> cls) {
        MainActivity main = dashboard();
        click(main, entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the picker screen the given one asked a result of. */
    protected static <T extends Activity> T openForResult(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Taps the picker's row with the title and hands its result back to the asking screen. */
    protected static void choose(Activity from, Activity pick, String title) {
        waitUntil(() -> row(pick, R.id.goods_name_tv, title) >= 0);
        clickRow(pick, row(pick, R.id.goods_name_tv, title));
        assertTrue(pick.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Position of the first list row showing the text in the view id, or -1. */
    protected static int row(Activity a, int textId, String text) {
        ListView lv = a.findViewById(R.id.content_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text.equals(rowText(a, i, textId))) {
                return i;
            }
        }
        return -1;
    }

    protected static View rowView(Activity a, int i) {
        ListView lv = a.findViewById(R.id.content_view);
        return lv.getAdapter().getView(i, null, lv);
    }

    protected static String rowText(Activity a, int i, int id) {
        return ((TextView) rowView(a, i).findViewById(id)).getText().toString();
    }

    protected static void clickRow(Activity a, int i) {
        ListView lv = a.findViewById(R.id.content_view);
        lv.performItemClick(rowView(a, i), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the row that shows the title, looked up once the list holds it. */
    protected static void clickInRow(Activity a, String title, int button) {
        waitUntil(() -> row(a, R.id.group_name_tv, title) >= 0);
        int i = row(a, R.id.group_name_tv, title);
        assertTrue(title + " left the list", i >= 0);
        assertTrue(rowView(a, i).findViewById(button).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The confirm button of the latest dialog ("确定" is the negative one). */
    protected static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.negativeButton).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Opens the picker of a time field, turns its day wheels to today + days and confirms. */
    protected static void pick(Activity a, int field, int days) {
        click(a, field);
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        ((NumberPicker) v.findViewById(R.id.year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) v.findViewById(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) v.findViewById(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        assertTrue(v.findViewById(R.id.negativeButton).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The stored record of a collection with the given key value, or null. */
    protected static JsonObject stored(String coll, String key, String value) {
        for (JsonElement e : server.state().getAsJsonArray(coll)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
