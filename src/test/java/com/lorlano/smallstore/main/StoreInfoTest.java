/*
 * Tests the store editing screens opened from the dashboard: the info form and its cropped banner
 * upload, the notice, the checks on required fields and the service item lists. Each test's
 * outcome is read back from the server's JSON state, such as the first company, the first user and
 * the service types, as well as from toasts. Before each test the companies and serviceTypes
 * arrays are deep-copied, and after it the copies are put back, so edits made by one test do not
 * reach the next.
 */
package com.lorlano.smallstore.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.info.CXComInfoAddActivity;
import com.lorlano.smallstore.activity.info.CXCompNoticeActivity;
import com.lorlano.smallstore.activity.service.CXAddSerTypeAct;
import com.lorlano.smallstore.activity.service.CXCompSerAdd;
import com.lorlano.smallstore.activity.service.CXCompSerNewItem;
import com.lorlano.smallstore.db.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J22: store info and banner, the notice, service items; and the forms' required fields. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreInfoTest extends AppTestBase {
    /**
     * Snapshots taken before each test. deepCopy makes them independent of the live arrays that
     * the test's requests change.
     */
    private JsonArray companies;
    private JsonArray types;

    @Before
    public void keep() {
        companies = server.state().getAsJsonArray("companies").deepCopy();
        // The state may have no serviceTypes array, in which case an empty one is kept. After
        // restore the key is always present.
        types = server.state().has("serviceTypes") ? server.state().getAsJsonArray("serviceTypes").deepCopy() : new JsonArray();
    }

    @After
    public void restore() {
        server.state().add("companies", companies);
        // JsonObject.add replaces an existing member, so these calls put back the snapshots in
        // place of the arrays the test changed.
        server.state().add("serviceTypes", types);
    }

    private static JsonObject company() {
        return server.state().getAsJsonArray("companies").get(0).getAsJsonObject();
    }


    private static CXComInfoAddActivity infoForm(MainActivity m) {
        click(m, R.id.ll_baseinfo);
        CXComInfoAddActivity a = next(m, CXComInfoAddActivity.class);
        // The form is ready only once tv_name shows the server's store name. Text typed before the
        // data arrives would be overwritten.
        waitUntil(() -> text(a, R.id.tv_name).equals(company().get("name").getAsString()));
        return a;
    }

    @Test
    public void editStoreInfo() {
        MainActivity m = dashboard();
        CXComInfoAddActivity a = infoForm(m);
        assertEquals(company().get("telephone").getAsString(), text(a, R.id.tv_tel));
        type(a, R.id.tv_name, "萌宠旗舰店");
        type(a, R.id.tv_tel, "0571-86660000");
        type(a, R.id.tv_content, "新的简介");
        click(a, R.id.header_right);
        waitForToast("更新成功");
        // A successful save finishes the form, and the new name, telephone and introduction are
        // stored on the server's company.
        assertTrue(a.isFinishing());
        assertEquals("萌宠旗舰店", company().get("name").getAsString());
        assertEquals("0571-86660000", company().get("telephone").getAsString());
        assertEquals("新的简介", company().get("introduction").getAsString());
    }

    @Test
    public void storeBannerIsCroppedAndUploaded() throws Exception {
        // Storage and camera permissions are granted in advance, so choosing a picture goes
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity m = dashboard();
        CXComInfoAddActivity a = infoForm(m);
        click(a, R.id.bg_rl);
        // The first item of the choice dialog starts an activity for result, which is answered
        // below with the Uri of a 200x100 PNG written to the cache directory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked picture starts a crop request with the
        // "com.android.camera.action.CROP" action.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request names its output Uri in EXTRA_OUTPUT. The test writes an 800x400 JPEG
        // there, as a crop app would, before returning RESULT_OK.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload ends with the banner stored as a server "/files/" URL, and the owner's
        // headPic and topicPic set to the same value.
        waitUntil(() -> company().get("banner").getAsString().startsWith(server.baseUrl() + "/files/")
                && company().get("banner").equals(owner().get("headPic")));
        assertEquals(company().get("banner"), owner().get("topicPic"));
        // the profile that the upload's reply stores keeps the store, so 保存 still saves the form
        waitUntil(() -> owner().get("headPic").equals(
                new com.google.gson.Gson().toJsonTree(DataManager.getInstance().getProfile()).getAsJsonObject().get("headPic")));
        click(a, R.id.header_right);
        waitForToast("更新成功");
        assertTrue(a.isFinishing());
    }

    private static JsonObject owner() {
        // Returns the first user record in the server state, which these tests treat as the
        // store's owner.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void publishNotice() {
        MainActivity m = dashboard();
        click(m, R.id.ll_companbbs);
        CXCompNoticeActivity a = next(m, CXCompNoticeActivity.class);
        type(a, R.id.tv_content, "国庆节照常营业");
        click(a, R.id.header_right);
        waitForToast("发布成功");
        assertEquals("国庆节照常营业", company().get("notice").getAsString());
    }

    @Test
    public void requiredFieldsAreChecked() {
        MainActivity m = dashboard();
        CXComInfoAddActivity a = infoForm(m);
        // The company is captured as text so the final assertion can prove that no refused save
        // changed anything.
        String before = company().toString();
        int[] fields = {R.id.tv_name, R.id.tv_tel, R.id.tv_time, R.id.tv_addr};
        String[] toasts = {"请输入店铺名称！", "请输入手机号或者固定电话！", "请输入时间！", "请输入具体地址！"};
        // Each required field in turn is set to spaces, and saving must show that field's toast;
        // for example, a blank tv_time gives "请输入时间！". The kept text is typed back afterwards, so
        // each pass fails on exactly one field.
        for (int i = 0; i < fields.length; i++) {
            String kept = text(a, fields[i]);
            type(a, fields[i], "  ");
            click(a, R.id.header_right);
            waitForToast(toasts[i]);
            type(a, fields[i], kept);
        }
        click(m, R.id.ll_companbbs);
        CXCompNoticeActivity n = next(m, CXCompNoticeActivity.class);
        type(n, R.id.tv_content, "   ");
        click(n, R.id.header_right);
        // A notice of only spaces is refused with "请填写公告", and neither form finishes.
        waitForToast("请填写公告");
        assertEquals(before, company().toString());
        assertTrue(!a.isFinishing() && !n.isFinishing());
    }

    /**
     * Collects the service types of company 1 with classifyid 1, in the order the server state
     * holds them.
     */
    private static List<JsonObject> bathTypes() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("serviceTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("companyUid").getAsLong() == 1 && t.get("classifyid").getAsLong() == 1) {
                l.add(t);
            }
        }
        return l;
    }

    private static CXCompSerAdd openBath(CXCompSerNewItem items, int rows) {
        ListView list = items.findViewById(R.id.listview);
        // Clicking the first category row opens the item editor for that category, and the helper
        // then waits until the editor lists the expected number of rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        CXCompSerAdd a = next(items, CXCompSerAdd.class);
        ListView l = a.findViewById(R.id.listview);
        waitUntil(() -> l.getCount() == rows);
        return a;
    }

    private static View row(CXCompSerAdd a, int i) {
        ListView l = a.findViewById(R.id.listview);
        // List rows exist only after layout, so the helper waits until row i has been created.
        waitUntil(() -> l.getChildCount() > i);
        return l.getChildAt(i);
    }

    @Test
    public void serviceItemsAddChangeAndDelete() {
        MainActivity m = dashboard();
        // Seeds one item at price 60.0 through the API before the screen opens, so the editor
        // starts with one row.
        JsonObject row = new JsonObject();
        row.addProperty("typename", "小型犬洗澡");
        row.addProperty("price", "60.0");
        row.addProperty("deleted", 0);
        row.addProperty("modelid", 0);
        row.addProperty("id", 0);
        JsonObject body = new JsonObject();
        body.addProperty("classifyid", 1);
        body.add("data", new JsonArray());
        body.getAsJsonArray("data").add(row);
        post("/service/addservice", body, DataManager.getInstance().getToken());
        click(m, R.id.ll_servitem);
        CXCompSerNewItem items = next(m, CXCompSerNewItem.class);
        ListView list = items.findViewById(R.id.listview);
        // The category list is ready when it holds one row per serviceCategories entry and at
        // least one row has been laid out.
        waitUntil(() -> list.getCount() == server.state().getAsJsonArray("serviceCategories").size() && list.getChildCount() > 0);
        assertEquals("洗澡", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());
        CXCompSerAdd a = openBath(items, 1);
        ((TextView) row(a, 0).findViewById(R.id.type_price)).setText("65");
        // Tapping compAdd_Rll adds a second row, and the header button then reads "保存".
        click(a, R.id.compAdd_Rll);
        assertEquals("保存", text(a, R.id.header_right));
        ((TextView) row(a, 1).findViewById(R.id.type_des_ed)).setText("大型犬洗澡");
        ((TextView) row(a, 1).findViewById(R.id.type_price)).setText("120");
        // A single save stores both the first row, with its price changed to 65, and the new row:
        // the server then has two items with prices 65 and 120.
        click(a, R.id.header_right);
        waitForToast("新建成功！");
        List<JsonObject> saved = bathTypes();
        assertEquals(2, saved.size());
        assertEquals(65.0, saved.get(0).get("price").getAsDouble(), 0.001);
        assertEquals("大型犬洗澡", saved.get(1).get("typename").getAsString());
        assertEquals(120.0, saved.get(1).get("price").getAsDouble(), 0.001);

        // Reopening the category shows both stored rows. Deleting the first leaves one row in the
        // list and one record on the server, "大型犬洗澡".
        CXCompSerAdd b = openBath(items, 2);
        row(b, 0).findViewById(R.id.comp_delete_iv).performClick();
        waitForToast("删除成功！");
        assertEquals(1, ((ListView) b.findViewById(R.id.listview)).getCount());
        assertEquals("大型犬洗澡", ((TextView) row(b, 0).findViewById(R.id.type_des_ed)).getText().toString());
        assertEquals(1, bathTypes().size());
        assertEquals("大型犬洗澡", bathTypes().get(0).get("typename").getAsString());
    }

    @Test
    public void serviceTypePriceThatIsNoNumberKeepsTheForm() {
        CXAddSerTypeAct a = start(CXAddSerTypeAct.class);
        type(a, R.id.type_des, "大型犬洗澡");
        // A price of "." is refused with the toast "价格不能为零！", and the form stays open.
        type(a, R.id.type_price, ".");
        click(a, R.id.btn_sure);
        assertEquals("价格不能为零！", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
