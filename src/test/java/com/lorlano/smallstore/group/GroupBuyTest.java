/*
 * Drives the group-buy screens end to end under Robolectric. Each test enters from the dashboard
 * and taps through the list, add/edit and picker screens with the shared helpers, then checks
 * toasts, list rows and the records the test server holds. Screens reach each other only through
 * started intents, and results are handed back by hand, so a picker's choice reaches the asking
 * screen only through choose or receiveResult. Many steps poll with waitUntil until an
 * asynchronous reply has landed. The template test puts back the shared template array it grows.
 */
package com.lorlano.smallstore.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.goods.CXStoreAddGroupActivity;
import com.lorlano.smallstore.activity.goods.CXStoreModelListActivity;
import com.lorlano.smallstore.activity.group.CXGbuyDetailHActivity;
import com.lorlano.smallstore.activity.group.CXStoreGroupListActivity;
import com.lorlano.smallstore.activity.order.CXAppOrderListActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.data.StoreModelListDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26-J28: the group-buy list, adding and editing a group buy, and its detail page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupBuyTest extends GroupTestBase {

    /**
     * Returns the data object behind spec row i of the add screen's list. It is read from the
     * adapter rather than the row's views, so the test sees the row's title and image URL as the
     * adapter holds them.
     */
    private static StoreModelListDate.DataBean.ModelsBean spec(Activity add, int i) {
        ListView lv = add.findViewById(R.id.content_view);
        return (StoreModelListDate.DataBean.ModelsBean) lv.getAdapter().getItem(i);
    }

    /** Plays the gallery and the crop app for the spec image of row i. */
    private static void specImage(Activity add, int i) throws Exception {
        // The camera and storage permissions are granted before any tap. A 200 by 200 JPEG at
        // quality 90 is written to the cache, and the gallery result will point at that file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spec.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Tapping the row's icon opens a popup whose image item starts the gallery request; the
        // request only shows in the shadow's queue after the main looper idles.
        assertTrue(rowView(add, i).findViewById(R.id.goods_product_icon_iv).performClick());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_image_ll).performClick());
        ShadowLooper.idleMainLooper();
        // Order matters: the gallery result must be delivered before the crop request exists, so
        // the second getNextStartedActivityForResult finds the crop intent.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        // The crop step is given an output Uri. The code drops its first ten characters, the
        // length of /external/, so it needs that prefix, and copies the photo to the matching
        // external file before reporting success. Files.copy without options fails if that file
        // already exists.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        java.nio.file.Files.copy(photo.toPath(), target.toPath());
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Builds a group buy from a product, then from a template, has a nameless spec row refused,
     * and checks the saved record, including that the spec image was uploaded as a JPEG.
     */
    @Test
    public void groupAddedFromOwnProductWithUploadedSpecImage() throws Exception {
        ActivityController<CXStoreGroupListActivity> ctl = fromDashboard(R.id.store_group_ll, CXStoreGroupListActivity.class);
        CXStoreGroupListActivity list = ctl.get();
        click(list, R.id.add_group_rll);
        CXStoreAddGroupActivity add = next(list, CXStoreAddGroupActivity.class);
        click(add, R.id.group_productid_tv);
        CXStoreModelListActivity model = openForResult(add, CXStoreModelListActivity.class);
        // The picker opens on its template tab; the template row's presence shows that tab's reply
        // has landed.
        waitUntil(() -> row(model, R.id.goods_name_tv, "猫砂三人团") >= 0);
        // each reply reaches every picker, so the tab's and the search's both land before the next one opens
        click(model, R.id.doneRl);
        waitUntil(() -> row(model, R.id.goods_name_tv, "幼犬粮 2kg") >= 0);
        // The search keeps matching rows only, so waiting for the dog-food row to vanish shows the
        // search reply has replaced the tab's list.
        type(model, R.id.commentEdt, "猫砂");
        click(model, R.id.commentBtn);
        waitUntil(() -> row(model, R.id.goods_name_tv, "幼犬粮 2kg") < 0);
        choose(add, model, "豆腐猫砂");
        // After the product pick, the add screen shows the product's count and takes its specs,
        // the first titled 6L.
        assertEquals("5", text(add, R.id.group_product_num_tv));
        assertEquals("6L", spec(add, 0).getTitle());
        // then a template instead: its type is the one shown and saved
        click(add, R.id.group_productid_tv);
        choose(add, openForResult(add, CXStoreModelListActivity.class), "猫砂三人团");
        assertEquals("完成后退款", text(add, R.id.group_product_type_tv));

        type(add, R.id.group_product_name_tv, "猫砂五人团");
        click(add, R.id.add_models_tv);
        // Saving with the new blank spec row fails on the missing spec name.
        click(add, R.id.save_ll);
        waitForToast("请输入规格名称");
        // the unnamed row is deleted while a third row's image uploads: the image stays with its row
        click(add, R.id.add_models_tv);
        specImage(add, 2);
        // Rows are now 0: 6L, 1: unnamed, 2: the one whose image is uploading. Deleting row 1
        // shifts that row to index 1, so the wait checks that its imgurl arrives at the shifted
        // position.
        assertTrue(rowView(add, 1).findViewById(R.id.delete_spec_iv).performClick());
        waitUntil(() -> spec(add, 1).getImgurl() != null);
        type(rowView(add, 1).findViewById(R.id.goods_product_spec_tv), "20L");
        // keys passes through each prefix: 0, 0., 0.5, and for the market price ., .9, which is
        // saved as 0.9.
        keys(rowView(add, 1).findViewById(R.id.goods_product_price_tv), "0.5");
        keys(rowView(add, 1).findViewById(R.id.goods_product_yuanjia_tv), ".9");
        // The end time is set to two days from today.
        pick(add, R.id.group_end_time_tv, 2);
        click(add, R.id.save_ll);
        waitForToast("添加团购成功");
        assertTrue(add.isFinishing());

        // The record is found by title in the server's groupProducts. Its number is 3 although the
        // product pick had shown 5, so the later template choice replaced it.
        JsonObject g = stored("groupProducts", "title", "猫砂五人团");
        assertEquals(3, g.get("type").getAsInt());
        assertEquals(3, g.get("number").getAsInt());
        assertEquals(2, g.get("productid").getAsInt());
        JsonArray models = g.getAsJsonArray("models");
        // Two models remain: the 6L row and the 20L row. The unnamed row was deleted before
        // saving.
        assertEquals(2, models.size());
        assertEquals(0.5, models.get(1).getAsJsonObject().get("price").getAsDouble(), 0.001);
        assertEquals(0.9, models.get(1).getAsJsonObject().get("marketprice").getAsDouble(), 0.001);
        // The uploaded image is fetched from its URL. The bytes 0xFF 0xD8 are the JPEG
        // start-of-image marker, so what was stored is a JPEG.
        try (InputStream in = new URL(models.get(1).getAsJsonObject().get("imgurl").getAsString()).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The list is paused and resumed, then the test waits for the new group's row and its
        // member count.
        ctl.pause().resume();
        waitUntil(() -> row(list, R.id.group_name_tv, "猫砂五人团") >= 0);
        assertEquals("3人团", rowText(list, row(list, R.id.group_name_tv, "猫砂五人团"), R.id.group_num_tv));
    }

    @Test
    public void templatePickerLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        // Nine extra templates, gpid 9100 to 9108, need a second page. With the two seeded ones,
        // 试吃团0 to 7 fill a first page of ten and 试吃团8 lands on the second.
        JsonArray templates = server.state().getAsJsonArray("groupTemplates");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 9; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("gpid", 9100 + i);
            t.addProperty("title", "试吃团" + i);
            added.add(t);
        }
        templates.addAll(added);
        try {
            CXStoreGroupListActivity list = fromDashboard(R.id.store_group_ll, CXStoreGroupListActivity.class).get();
            click(list, R.id.add_group_rll);
            CXStoreAddGroupActivity add = next(list, CXStoreAddGroupActivity.class);
            click(add, R.id.group_productid_tv);
            CXStoreModelListActivity pick = openForResult(add, CXStoreModelListActivity.class);
            // the two seeded templates and eight of these fill the first page
            waitUntil(() -> row(pick, R.id.goods_name_tv, "试吃团7") >= 0);
            // 试吃团8 can only appear if the page-two load succeeds after the failed pull-up.
            pullUpAfterAFailedOne(pick);
            waitUntil(() -> row(pick, R.id.goods_name_tv, "试吃团8") >= 0);
        } finally {
            // Removing the added objects in finally restores the shared template array whether or
            // not the test passed.
            added.forEach(templates::remove);
        }
    }

    /**
     * Sets the whole text at once on a given view, for fields inside list rows that are reached
     * through rowView.
     */
    private static void type(android.view.View v, String s) {
        ((android.widget.TextView) v).setText(s);
    }

    /** Clears the field and types the text key by key. */
    private static void keys(android.view.View v, String s) {
        type(v, "");
        // Appending one character at a time makes the field go through each prefix of s, as typing
        // would, instead of jumping straight to the final text.
        for (char c : s.toCharArray()) {
            ((android.widget.TextView) v).append(String.valueOf(c));
        }
    }

    /**
     * Saves a group through the API, then in the app shares it, takes it down, edits it from the
     * taken-down tab and deletes it, checking each step against the server.
     */
    @Test
    public void groupSharedTakenDownEditedAndDeleted() throws Exception {
        // The owner logs in through the API, and its token is sent with each save and delete
        // below.
        String sid = loginOwner().get("token").getAsString();
        JsonObject body = JsonParser.parseString("{id:0,type:4,title:'猫砂试用团',price:30,originalprice:45,"
                + "models:[{id:0,title:'6L',price:30,originalprice:45,stock:10,imgurl:'a.png'},{id:0,title:'10L',price:50,"
                + "originalprice:69,stock:10,imgurl:'b.png'}],number:'3',hour:'24',starttime:'2030-01-01 08:00',"
                + "endtime:'2030-01-02 08:00',productid:2,commend:1,templateid:0,shareintro:'试用'}").getAsJsonObject();
        post("/company/group/product/save", body, sid);
        // eleven newer groups already taken down fill the first page of that tab
        for (int i = 1; i <= 11; i++) {
            // The same body is reused and only its title changes, so every later copy has the same
            // models, type and dates.
            body.addProperty("title", "旧团" + i);
            post("/company/group/product/save", body, sid);
            JsonObject down = new JsonObject();
            // Each copy is looked up by title to get its gpid, which is then posted to the delete
            // endpoint.
            down.add("id", stored("groupProducts", "title", "旧团" + i).get("gpid"));
            down.addProperty("deleted", 0);
            post("/company/group/product/delete", down, sid);
        }
        CXStoreGroupListActivity list = fromDashboard(R.id.store_group_ll, CXStoreGroupListActivity.class).get();
        click(list, R.id.header_right);
        // The header button opens the order list with type 1.
        Intent orders = shadowOf(list).getNextStartedActivity();
        assertEquals(CXAppOrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra("type", -1));
        clickInRow(list, "猫砂试用团", R.id.commitTv);
        assertEquals(ShareUtilsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        clickInRow(list, "猫砂试用团", R.id.lower_tv);
        waitForToast("下架成功");
        assertEquals(-1, row(list, R.id.group_name_tv, "猫砂试用团"));
        assertEquals(1, stored("groupProducts", "title", "猫砂试用团").get("deleted").getAsInt());

        // the active tab is tapped again, and its reply is still queued when the taken-down tab opens
        list.findViewById(R.id.nopayRl).performClick();
        // This spins for up to 15 seconds until the main looper has work queued, meaning the tab's
        // reply has been posted but not yet run. The looper is not idled, so that reply is still
        // pending when the other tab is clicked. After the deadline the test goes on regardless.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        click(list, R.id.doneRl);
        waitUntil(() -> row(list, R.id.group_name_tv, "旧团11") >= 0);
        // The taken-down tab shows its newest group and not the seeded active one, so the stale
        // active-tab reply did not replace the list.
        assertEquals(-1, row(list, R.id.group_name_tv, "幼犬粮两人团"));
        // The original group is older than the eleven, so it shows only after the next page loads.
        pullUpAfterAFailedOne(list);
        clickInRow(list, "猫砂试用团", R.id.commitTv);
        CXStoreAddGroupActivity edit = next(list, CXStoreAddGroupActivity.class);
        click(edit, R.id.group_productid_tv);
        // In edit mode the product cannot be picked again; only a toast appears.
        waitForToast("产品编辑不可以重新选择产品");
        // Deleting a spec of an existing group reaches the server at once: the stored models drop
        // from two to one before any save.
        assertTrue(rowView(edit, 0).findViewById(R.id.delete_spec_iv).performClick());
        waitForToast("删除规格成功");
        List<?> left = new com.google.gson.Gson().fromJson(stored("groupProducts", "title", "猫砂试用团").get("models"), List.class);
        assertEquals(1, left.size());
        assertEquals("团长免费开团", text(edit, R.id.group_product_type_tv));
        click(edit, R.id.save_ll);
        waitForToast("添加团购成功");
        // Saving keeps type 4, the type shown on the screen.
        assertEquals(4, stored("groupProducts", "title", "猫砂试用团").get("type").getAsInt());

        // On the taken-down tab the same button removes the record outright.
        clickInRow(list, "猫砂试用团", R.id.lower_tv);
        waitForToast("删除成功");
        assertNull(stored("groupProducts", "title", "猫砂试用团"));
        // the list starts again from its first page
        waitUntil(() -> row(list, R.id.group_name_tv, "猫砂试用团") < 0);
        // The list reloads from page one, so a first-page group is there and the deleted one is
        // gone.
        assertTrue(row(list, R.id.group_name_tv, "旧团11") >= 0);
    }

    /**
     * Opens the detail page of the seeded two-person group and checks its count, profit, price and
     * button text.
     */
    @Test
    public void joinedGroupPageShowsPricesAndLoadsItsGroupBuys() throws Exception {
        CXStoreGroupListActivity list = fromDashboard(R.id.store_group_ll, CXStoreGroupListActivity.class).get();
        waitUntil(() -> row(list, R.id.group_name_tv, "幼犬粮两人团") >= 0);
        clickRow(list, row(list, R.id.group_name_tv, "幼犬粮两人团"));
        CXGbuyDetailHActivity page = next(list, CXGbuyDetailHActivity.class);
        assertEquals("2人团", text(page, R.id.num));
        assertEquals("20.00", text(page, R.id.profit));
        assertEquals("￥79.0", text(page, R.id.group_price));
        assertEquals("开团中,邀请好友", text(page, R.id.commit));
        // chongxinbuyList is read by reflection with access checks off. The wait ends once the
        // field has been set and holds two entries.
        Field f = CXGbuyDetailHActivity.class.getDeclaredField("chongxinbuyList");
        f.setAccessible(true);
        waitUntil(() -> {
            try {
                return f.get(page) != null && ((List<?>) f.get(page)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
