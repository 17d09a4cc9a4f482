package com.lorlano.smallstore.coupon;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the coupon and raffle tests: the dashboard entry, the time picker, list rows. */
abstract class StoreTestBase extends AppTestBase {
    protected String sid;

    /** Logs in, opens the dashboard and, once the store has loaded, taps the entry. */
    protected <T extends Activity> ActivityController<T> fromDashboard(int entry, Class<T> cls) {
        if (sid == null) {
            login();
        }
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> intField(main, "userChecked") > 0);
        click(main, entry);
        return nextCtl(main, cls);
    }

    protected void login() {
        sid = loginOwner().get("token").getAsString();
    }

    protected static <T extends Activity> ActivityController<T> nextCtl(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the picker of a time field, turns its wheels to today + days and confirms. The year wheel
     * is hidden, so a pick past New Year takes the first or last minute of this year instead.
     */
    protected static void pick(Activity a, int field, int days) {
        click(a, field);
        View v = latestPopup();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.add(Calendar.DATE, days);
        if (c.get(Calendar.YEAR) != year) {
            c.set(year, days < 0 ? Calendar.JANUARY : Calendar.DECEMBER, days < 0 ? 1 : 31, days < 0 ? 0 : 23, days < 0 ? 0 : 59);
        }
        ((NumberPicker) v.findViewById(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) v.findViewById(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) v.findViewById(R.id.hour)).setValue(c.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) v.findViewById(R.id.min)).setValue(c.get(Calendar.MINUTE));
        assertTrue(v.findViewById(R.id.negativeButton).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The rows of a list as its adapter draws them. */
    protected static List<View> rows(Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(lv.getAdapter().getView(i, null, lv));
        }
        return out;
    }


    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static List<JsonObject> stored(String coll) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray(coll)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }
}
