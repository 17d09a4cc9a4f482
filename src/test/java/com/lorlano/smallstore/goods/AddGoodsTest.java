/*
 * Robolectric tests that add and edit a product through its screen and sub-screens, checked
 * against the product objects in server.state(). Native graphics mode lets photo() write a real
 * JPEG. The tests play the outside apps themselves: answerWithFile writes the photo where the
 * screen's output uri points, and sheet taps one option of the latest popup and runs the main
 * looper. picker peeks at the requested sub-screen without taking the request, so after the test
 * works in the sub-screen giveBack can pop that same request and return the sub-screen's result by
 * hand. serverLock lends the server's db object as a monitor, which one test holds to keep an
 * upload pending while it edits rows.
 */
package com.lorlano.smallstore.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.goods.CXAddGoodsActivity;
import com.lorlano.smallstore.activity.goods.CXGoodsDetailsActivity;
import com.lorlano.smallstore.activity.goods.CXGoodsMenusActivity;
import com.lorlano.smallstore.activity.goods.CXProductPictureActivity;
import com.lorlano.smallstore.activity.goods.CXStoreGoodsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.lorlano.smallstore.goods.GoodsListTest.product;
import static com.lorlano.smallstore.goods.GoodsListTest.saveProduct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: adding and editing a product, its pickers, and the checks of the add screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddGoodsTest extends AppTestBase {

    /** FileProvider keeps the roots of the first test's temporary folders in a static cache. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The support FileProvider's private static field sCache is read by reflection and
        // cleared, so each test's provider resolves its roots against the current temporary
        // folders.
        java.lang.reflect.Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    private static File photo(String name) throws Exception {
        // A 200 by 160 bitmap in one colour, saved as JPEG at quality 90, gives every upload a
        // small valid JPEG file.
        Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Plays the camera or crop app: writes the photo where the intent's output uri points. */
    private static void answerWithFile(Activity a, File photo) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The output uri comes from the screen's own request, and its path is mapped under
        // external storage: for example "/external/a/b.jpg" becomes the storage directory plus
        // "a/b.jpg". The path must start with "/external/".
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        Files.copy(photo.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The result carries an empty intent, so the screen must rely on the file it named in the
        // request.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
    }

    /** Starts the picker the screen asked for, lets the test work in it, and hands its result back. */
    private static <T extends Activity> T picker(Activity from, Class<T> cls) {
        // Peeking leaves the request queued, so giveBack can pop the same one later; the class
        // check fails if a different screen was requested.
        ShadowActivity.IntentForResult req = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(cls.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, req.intent).setup().get();
    }

    private static void giveBack(Activity from, Activity picker) {
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        // The sub-screen must already have finished itself before its result code and intent are
        // forwarded.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void sheet(int id) {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(v.findViewById(id).performClick());
        // Idling the main looper runs any work that the option tap posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Types key by key, so the field's input filters see each keystroke. */
    private static void keys(EditText e, String s) {
        for (char c : s.toCharArray()) {
            // Appending to the Editable passes each character through the field's input filters,
            // so a refused key leaves the text as it was.
            e.getText().append(String.valueOf(c));
        }
    }

    private static View row(RecyclerView rv, int pos) {
        // A RecyclerView only creates view holders during layout, so measuring and laying it out
        // at 1080 by 6000 binds the rows; findViewHolderForAdapterPosition would otherwise return
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static JsonObject byTitle(String title) {
        // Linear search of the products collection; it returns the first product with this title,
        // or null when none has it.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void addProductWithPictureCategoryAndDetailOnShelf() throws Exception {
        File photo = photo("gallery.jpg");
        loginOwner();
        CXStoreGoodsListActivity list = start(CXStoreGoodsListActivity.class);
        click(list, R.id.add_group_rll);
        CXAddGoodsActivity add = next(list, CXAddGoodsActivity.class);

        click(add, R.id.add_head_iv);
        sheet(R.id.item_image_ll);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The album option starts a pick intent, which is answered with the photo's file uri.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the album result the screen asks for another result with an output uri, and that
        // request is answered by writing the photo there.
        answerWithFile(add, photo);
        // The banner counter reads "1/1" once the single picture is in place.
        waitUntil(() -> text(add, R.id.fanye_tv).equals("1/1"));

        type(add, R.id.goods_product_name_tv, "冻干鸡肉粒");
        click(add, R.id.group_product_rll);
        CXGoodsMenusActivity menus = picker(add, CXGoodsMenusActivity.class);
        ExpandableListView elv = menus.findViewById(R.id.content_view);
        waitUntil(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
        // Checking the second child of the second group is what the save records below as menuids
        // [4].
        View child = elv.getExpandableListAdapter().getChildView(1, 1, false, null, elv);
        ((CheckBox) child.findViewById(R.id.menu_typv_cb)).setChecked(true);
        click(menus, R.id.header_right);
        giveBack(add, menus);
        assertEquals("已添加", text(add, R.id.goods_product_type_tv));

        click(add, R.id.goods_details_rll);
        CXGoodsDetailsActivity details = picker(add, CXGoodsDetailsActivity.class);
        click(details, R.id.add_details_iv);
        sheet(R.id.item_msg_ll);
        ((EditText) row(details.findViewById(R.id.recyclerView), 0).findViewById(R.id.prouct_text_edt)).setText("新鲜鸡肉");
        click(details, R.id.header_right);
        giveBack(add, details);

        type(add, R.id.product_price_tv, "30");
        type(add, R.id.product_original_price_tv, "36");
        type(add, R.id.product_member_price_tv, "28");
        // The ratio fields are typed key by key so that their filters accept the text; 0.15 is
        // later stored as retailrate.
        keys(add.findViewById(R.id.product_distribution_tv), "0.15");
        keys(add.findViewById(R.id.product_distribution_tv1), "0.1");
        keys(add.findViewById(R.id.product_f_clb_tv), "0.05");
        type(add, R.id.product_num_tv, "7");
        // Saving with this button stores the product with display set to 1.
        click(add, R.id.product_details_2_tv);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());

        JsonObject p = byTitle("冻干鸡肉粒");
        assertEquals(1, p.get("display").getAsInt());
        assertEquals("[4]", p.get("menuids").toString());
        // The text row of the detail editor is saved wrapped in a p element.
        assertEquals("<p>新鲜鸡肉</p>", p.get("detail").getAsString());
        assertEquals(0.15, p.get("retailrate").getAsDouble(), 1e-9);
        assertEquals(7, p.get("stock").getAsInt());
        // The stored image url is fetched, and its first two bytes are the JPEG start-of-image
        // marker, which shows the uploaded file is the photo.
        try (InputStream in = new URL(p.getAsJsonArray("imgurls").get(0).getAsString()).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void detailEditorUploadsCameraPhotoAndOrdersRows() throws Exception {
        File photo = photo("camera.jpg");
        loginOwner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CXAddGoodsActivity add = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", 0).putExtra("disStart", 2));
        click(add, R.id.goods_details_rll);
        CXGoodsDetailsActivity details = picker(add, CXGoodsDetailsActivity.class);
        RecyclerView rv = details.findViewById(R.id.recyclerView);
        click(details, R.id.add_details_iv);
        sheet(R.id.item_msg_ll);
        ((EditText) row(rv, 0).findViewById(R.id.prouct_text_edt)).setText("第二段");

        // a slow upload of a photo for the end; meanwhile a text row goes in after the first row
        Object slow = serverLock();
        // While this monitor is held the photo upload cannot complete, so the row edits below
        // happen with the upload still pending.
        synchronized (slow) {
            row(rv, 1).performClick();
            sheet(R.id.item_camera_ll);
            answerWithFile(details, photo);
            row(rv, 0).findViewById(R.id.prouct_add_iv).performClick();
            sheet(R.id.item_msg_ll);
            ((EditText) row(rv, 1).findViewById(R.id.prouct_text_edt)).setText("多余");
        }
        // After the upload completes, the text row inserted at index 1 stays there and the photo
        // row sits at index 2.
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("多余", ((EditText) row(rv, 1).findViewById(R.id.prouct_text_edt)).getText().toString());
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.prouct_image_iv).getVisibility());
        // Deleting row 1 moves the photo to index 1, and moving it up puts it first, which is the
        // order the html below expects.
        row(rv, 1).findViewById(R.id.prouct_delete_iv).performClick();
        row(rv, 1).findViewById(R.id.prouct_up_iv).performClick();

        // an album picture whose file path can't be read is not uploaded
        row(rv, 2).performClick();
        sheet(R.id.item_image_ll);
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // An album result given as a file uri yields the failure toast, and the row count stays at
        // 3.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("获取图片失败");
        assertEquals(3, rv.getAdapter().getItemCount());

        click(details, R.id.header_right);
        String html = shadowOf(details).getResultIntent().getStringExtra("details");
        // The html must hold the image first and then the text. baseUrl is quoted because it
        // contains regex characters such as dots.
        assertTrue(html, html.matches("<p><img src='" + java.util.regex.Pattern.quote(server.baseUrl()) + "/files/[^']+\\.jpg'></p><p>第二段</p>"));
        giveBack(add, details);
        // The details marker shows once the editor has returned its html.
        assertEquals(View.VISIBLE, add.findViewById(R.id.goods_details_start_tv).getVisibility());
    }

    @Test
    public void editSavesPriceAndTakesOffShelf() {
        loginOwner();
        long id = saveProduct("测试改价", 1);
        CXStoreGoodsListActivity list = start(CXStoreGoodsListActivity.class);
        ListView lv = list.findViewById(R.id.content_view);
        waitUntil(() -> GoodsListTest.indexOf(list, "测试改价") >= 0);
        int i = GoodsListTest.indexOf(list, "测试改价");
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        Intent edit = shadowOf(list).peekNextStartedActivity();
        CXAddGoodsActivity add = next(list, CXAddGoodsActivity.class);
        waitUntil(() -> text(add, R.id.goods_product_name_tv).equals("测试改价"));
        // A product on the shelf shows the take-down label on this button.
        assertEquals("下架", text(add, R.id.product_details_1_tv));
        type(add, R.id.product_price_tv, "20");
        click(add, R.id.header_right);
        waitForToast("保存成功");
        assertEquals(20.0, product(id).get("price").getAsDouble(), 1e-9);
        assertEquals(1, product(id).get("display").getAsInt());

        CXAddGoodsActivity again = start(CXAddGoodsActivity.class, edit);
        // The reloaded price shows as "20.0", the text form of the stored double.
        waitUntil(() -> text(again, R.id.product_price_tv).equals("20.0"));
        click(again, R.id.product_details_1_tv);
        waitForToast("下架成功");
        assertEquals(0, product(id).get("display").getAsInt());
    }

    @Test
    public void saveStopsAtTheFirstMissingField() {
        loginOwner();
        CXAddGoodsActivity fresh = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", 0).putExtra("disStart", 2));
        // A new product without a picture fails on the picture before any other field.
        click(fresh, R.id.product_details_1_tv);
        waitForToast("请添加商品图片");

        long id = saveProduct("测试校验", 1);
        CXAddGoodsActivity add = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", (int) id).putExtra("disStart", 1));
        waitUntil(() -> text(add, R.id.goods_product_name_tv).equals("测试校验"));
        // Field id and expected toast, in the order the save checks them.
        Object[][] fields = {
                {R.id.goods_product_name_tv, "请输入产品名称"},
                {R.id.product_price_tv, "请输入产品价格"},
                {R.id.product_original_price_tv, "请输入产品原价"},
                {R.id.product_member_price_tv, "请输入会员价格"},
                {R.id.product_distribution_tv, "请输入普通分销比[0-1]"},
                {R.id.product_distribution_tv1, "请输入会员分销比[0-1]"},
                {R.id.product_f_clb_tv, "请输入宠乐宝返现比例[0-1]"}};
        // Each round empties one field, saves, waits for that field's toast and restores the old
        // text, so the next round reaches the next check.
        for (Object[] f : fields) {
            String old = text(add, (Integer) f[0]);
            type(add, (Integer) f[0], "");
            click(add, R.id.header_right);
            waitForToast((String) f[1]);
            type(add, (Integer) f[0], old);
        }
        assertTrue(!add.isFinishing());

        // spec rows: each row needs title, price, original price, member price and an image
        click(add, R.id.add_models_tv);
        // Adding a spec row hides the product's own info block.
        assertEquals(View.GONE, add.findViewById(R.id.prouct_info_ll).getVisibility());
        View specRow = ((android.view.ViewGroup) add.findViewById(R.id.add_ll)).getChildAt(0);
        Object[][] spec = {
                {R.id.goods_product_spec_tv, "请输入产品规格", "500g"},
                {R.id.goods_product_price_tv, "请输入产品价格", "30"},
                {R.id.goods_product_yuanjia_tv, "请输入产品原价", "35"},
                {R.id.goods_product_member_price_tv, "请输入会员价", "28"}};
        // Each round saves while the current field is still empty and expects its toast, then
        // fills it, so the next save fails one field later.
        for (Object[] f : spec) {
            click(add, R.id.header_right);
            waitForToast((String) f[1]);
            ((EditText) specRow.findViewById((Integer) f[0])).setText((String) f[2]);
        }
        click(add, R.id.header_right);
        waitForToast("请上传图片信息");
        // Every save was refused, so the stored product keeps the price 12.5 and no models.
        assertEquals(12.5, product(id).get("price").getAsDouble(), 1e-9);
        assertEquals(0, product(id).getAsJsonArray("models").size());
    }

    @Test
    public void ratioFieldsTakeZeroToOneWithTwoDecimals() {
        loginOwner();
        CXAddGoodsActivity add = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", 0).putExtra("disStart", 2));
        EditText rate = add.findViewById(R.id.product_distribution_tv);
        // "2" is refused with a toast; "1." keeps only "1"; "0.567" drops the third decimal to
        // give "0.56".
        keys(rate, "2");
        assertEquals("", rate.getText().toString());
        waitForToast("数字最大不超过1");
        keys(rate, "1.");
        assertEquals("1", rate.getText().toString());
        rate.setText("");
        keys(rate, "0.567");
        assertEquals("0.56", rate.getText().toString());

        click(add, R.id.add_models_tv);
        View specRow = ((android.view.ViewGroup) add.findViewById(R.id.add_ll)).getChildAt(0);
        EditText specRate = specRow.findViewById(R.id.goods_product_f_clb_tv);
        // The spec row's ratio field follows the same rule, so "0.999" becomes "0.99".
        keys(specRate, "0.999");
        assertEquals("0.99", specRate.getText().toString());
    }

    @Test
    public void pictureScreenAddsReordersAndRemovesImages() throws Exception {
        File photo = photo("more.jpg");
        loginOwner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long id = saveProduct("测试换图", 0);
        CXAddGoodsActivity add = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", (int) id).putExtra("disStart", 0));
        waitUntil(() -> text(add, R.id.fanye_tv).equals("1/1"));
        CXProductPictureActivity pics = pictures(add);
        GridView grid = pics.findViewById(R.id.drag_view);
        // Position 1, after the product's single picture, opens the picture sheet.
        grid.performItemClick(null, 1, 1);
        sheet(R.id.item_image_ll);
        ShadowActivity.IntentForResult pick = shadowOf(pics).getNextStartedActivityForResult();
        shadowOf(pics).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        answerWithFile(pics, photo);
        // Three items are the two pictures and one more cell: after a deletion the grid counts
        // two, yet only one url is saved.
        waitUntil(() -> grid.getCount() == 3 && grid.getChildCount() == 3);
        String added = (String) grid.getItemAtPosition(1);

        View a = grid.getChildAt(0), b = grid.getChildAt(1);
        // Pressing child 0 and running the looper for twice the long-press timeout starts a drag;
        // moving onto child 1 and releasing swaps them, so the new picture comes first.
        touch(grid, MotionEvent.ACTION_DOWN, a);
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        touch(grid, MotionEvent.ACTION_MOVE, b);
        touch(grid, MotionEvent.ACTION_UP, b);
        assertEquals(added, grid.getItemAtPosition(0));

        // Position 1 now holds the original picture, and that is the one deleted.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_cs_gallay_delete).performClick();
        assertEquals(2, grid.getCount());
        click(pics, R.id.header_right);
        giveBack(add, pics);
        assertEquals("1/1", text(add, R.id.fanye_tv));
        click(add, R.id.header_right);
        waitForToast("保存成功");
        assertEquals("[\"" + added + "\"]", product(id).getAsJsonArray("imgurls").toString());

        // deleting the only picture closes the screen, and the product then needs one
        CXAddGoodsActivity again = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", (int) id).putExtra("disStart", 0));
        waitUntil(() -> text(again, R.id.fanye_tv).equals("1/1"));
        CXProductPictureActivity last = pictures(again);
        GridView lastGrid = last.findViewById(R.id.drag_view);
        // Deleting the only picture finishes the picture screen, which giveBack asserts before the
        // refused save.
        lastGrid.getAdapter().getView(0, null, lastGrid).findViewById(R.id.iv_cs_gallay_delete).performClick();
        giveBack(again, last);
        click(again, R.id.header_right);
        waitForToast("请添加商品图片");
    }

    /** Taps the banner's first picture; Android hands the picture screen a copy of the url list. */
    private static CXProductPictureActivity pictures(CXAddGoodsActivity add) {
        ((android.view.ViewGroup) add.findViewById(R.id.prouct_viewpager)).getChildAt(0).findViewById(R.id.glid_image_iv).performClick();
        // Writing the intent to a Parcel and reading it back from position 0 gives the picture
        // screen its own copy of the extras, as a real start would.
        Parcel parcel = Parcel.obtain();
        shadowOf(add).peekNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(CXProductPictureActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The server replacement's lock: while a test holds it, every call waits, as over a slow line. */
    private static Object serverLock() throws Exception {
        // Reads the server's private field db by reflection; its object is used as the lock.
        java.lang.reflect.Field f = server.getClass().getDeclaredField("db");
        f.setAccessible(true);
        return f.get(server);
    }

    @Test
    public void editGivesCategorySpecPictureAndMemberDiscount() throws Exception {
        File photo = photo("spec.jpg");
        loginOwner();
        long id = saveProduct("测试规格图", 1);
        // The stored product loses its categories, so the screen treats it as having none.
        product(id).add("menuids", new com.google.gson.JsonArray());
        CXAddGoodsActivity add = start(CXAddGoodsActivity.class, new Intent().putExtra("productId", (int) id).putExtra("disStart", 1));
        waitUntil(() -> text(add, R.id.goods_product_name_tv).equals("测试规格图"));
        // a product saved without a category can be given one
        assertEquals(View.VISIBLE, add.findViewById(R.id.group_product_rll).getVisibility());
        click(add, R.id.group_product_rll);
        CXGoodsMenusActivity menus = picker(add, CXGoodsMenusActivity.class);
        ExpandableListView elv = menus.findViewById(R.id.content_view);
        waitUntil(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
        ((CheckBox) elv.getExpandableListAdapter().getChildView(1, 1, false, null, elv).findViewById(R.id.menu_typv_cb)).setChecked(true);
        click(menus, R.id.header_right);
        giveBack(add, menus);

        // three spec rows, the first deleted: the picture for the last row lands on it
        android.view.ViewGroup rows = add.findViewById(R.id.add_ll);
        for (int i = 0; i < 3; i++) {
            click(add, R.id.add_models_tv);
        }
        // With the first of the three rows deleted, the last row is now at index 1, and its
        // picture is requested from there.
        rows.getChildAt(0).findViewById(R.id.delete_spec_iv).performClick();
        rows.getChildAt(1).findViewById(R.id.goods_product_icon_iv).performClick();
        sheet(R.id.item_image_ll);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        answerWithFile(add, photo);
        android.widget.TextView icon = rows.getChildAt(1).findViewById(R.id.goods_product_icon_tv);
        // The icon text turns into a url under the server's files path once the upload finishes.
        waitUntil(() -> icon.getText().toString().startsWith(server.baseUrl() + "/files/"));

        // with every spec row deleted the product's own price is saved, and the member discount
        while (rows.getChildCount() > 0) {
            // Always deleting index 0 empties the rows, since the remaining rows shift up after
            // each deletion.
            rows.getChildAt(0).findViewById(R.id.delete_spec_iv).performClick();
        }
        type(add, R.id.product_price_tv, "18");
        // This toggle is what makes the save store discount 1.
        click(add, R.id.goods_mumber_iv);
        click(add, R.id.header_right);
        waitForToast("保存成功");
        assertEquals(18.0, product(id).get("price").getAsDouble(), 1e-9);
        assertEquals(1, product(id).get("discount").getAsInt());
        assertEquals("[4]", product(id).get("menuids").toString());
    }

    private static void touch(View v, int action, View at) {
        // The event lands at the centre of at; its left and top are in the grid's coordinates,
        // which is where the grid expects touches. Down time and meta state are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }
}
