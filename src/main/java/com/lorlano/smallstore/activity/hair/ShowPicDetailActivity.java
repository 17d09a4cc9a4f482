/*
 * Shows a list of image paths full screen in a swipeable pager with an n/total counter, in one of
 * two modes chosen by the fromPublish extra. With fromPublish 1 the button deletes the current
 * image and the shortened list is returned as the picSum result; otherwise the button saves the
 * displayed bitmap to external storage and the gallery. The gotoActivity methods fill the extras:
 * the view-mode one starts the screen plainly, the publish one for a result with request code 530.
 * Each page is an inflated view whose image BitmapUtils loads, and a single tap returns the result
 * and closes.
 */
package com.lorlano.smallstore.activity.hair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.ViewPageAdapter;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.view.AlbumViewPager;
import com.lorlano.smallstore.view.ScareImageView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShowPicDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private AlbumViewPager viewPager;
    ViewPageAdapter mPagerAdapter;
    /**
     * One inflated page per picture, in the same order as picList; deletePic keeps the two in step
     * by removing the same index from both.
     */
    private ArrayList<View> pageview;
    /**
     * Picture count taken when the screen opens; setTextContext uses it, while publish mode shows
     * the live count through changeIndexText.
     */
    private int picTotalNum;
    /**
     * In publish mode this is the list deserialized from the intent, and takeResult returns it as
     * picSum.
     */
    ArrayList<String> picList;
    BitmapUtils bitmapUtils;
    private TextView titleTv;
    /**
     * 1 means publish (delete) mode; the first gotoActivity passes 0 and a missing extra gives -1,
     * both treated as view mode.
     */
    int fromPublish;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_show_pic_detail);
    }

    @Override
    protected void initViews() {
        titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setText("图片详情");
        viewPager = (AlbumViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to -1 when absent; the counter shows picIndex + 1, so index 2 of 5 pictures
        // reads 3/5.
        int picIndex = intent.getIntExtra("picIndex", -1);
        fromPublish = intent.getIntExtra("fromPublish", -1);
        if (fromPublish == 1) {
            // Publish mode keeps the deserialized list itself so deletions edit it directly.
            picList = (ArrayList<String>) bundle.getSerializable("photolist");
            ((Button) findViewById(R.id.saveBtn)).setText(this.getResources().getString(R.string.delete));
        } else {
            // View mode may receive any serializable List, so it is copied into an ArrayList, the
            // type putStringArrayListExtra in takeResult needs; the list must not be null.
            List<String> photoList = (List<String>) bundle.getSerializable("photolist");
            picList = new ArrayList<String>();
            for (int i = 0; i < photoList.size(); i++) {
                picList.add(photoList.get(i));
            }
        }
        picTotalNum = picList.size();
        bitmapUtils = new BitmapUtils(getApplicationContext());
        setTextContext(picIndex + 1);

        pageview = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < picList.size(); i++) {
            View viewTemp = inflater.inflate(R.layout.item_pic_detail, null);
            ScareImageView imageviewTemp = (ScareImageView) viewTemp
                    .findViewById(R.id.imageView1);
            imageviewTemp.setOnMovingListener(viewPager);
            imageviewTemp
                    .setOnSingleTapListener(new ScareImageView.OnSingleTapListener() {
                        @Override
                        public void onSingleTap() {
                            // A single tap on any page returns the current list as the result and
                            // closes the screen.
                            takeResult();
                            finish();
                        }
                    });
            if (fromPublish == 1) {
                bitmapUtils.display(imageviewTemp, picList.get(i));
            } else {
                bitmapUtils.display(imageviewTemp, picList.get(i));
            }
            pageview.add(viewTemp);
        }

        mPagerAdapter = new ViewPageAdapter(pageview);
        viewPager.setAdapter(mPagerAdapter);
        // The page listener is attached after jumping to picIndex, so the opening counter comes
        // from the setTextContext call above, not from onPageSelected.
        viewPager.setCurrentItem(picIndex);
        viewPager.setOnPageChangeListener(this);
        // The button text was switched to delete for publish mode above; the same button saves in
        // view mode.
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPublish == 1) {
                    deletePic();
                } else {
                    savePic();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Removes the current picture from picList and pageview. If pictures remain, the pager is
     * rebound with a new adapter and stays on the same index unless the last page was removed:
     * deleting index 2 of 3 moves to index 1 and shows 2/2, deleting index 0 of 3 stays at 0 and
     * shows 1/2. Removing the only picture returns the now empty list and closes.
     */
    protected void deletePic() {
        int deleteIndex = viewPager.getCurrentItem();
        int totalOldCount = pageview.size();
        int totalNewCount = totalOldCount - 1;
        // Removed before the branch, so even the last-picture case returns the list without it.
        picList.remove(deleteIndex);
        if (totalNewCount > 0) {
            int nowIndex = deleteIndex;
            if (deleteIndex >= totalOldCount - 1) nowIndex = deleteIndex - 1;
            pageview.remove(deleteIndex);
            // A new adapter over the shortened page list makes the pager rebuild its pages.
            ViewPageAdapter pagetTemp = new ViewPageAdapter(pageview);
            viewPager.setAdapter(pagetTemp);
            viewPager.setCurrentItem(nowIndex);
            changeIndexText(nowIndex + 1, totalNewCount);
        } else {
            takeResult();
            finish();
        }
    }

    /**
     * Uses the opening total, so it stays correct only in view mode, where nothing is deleted.
     */
    void setTextContext(int index) {
        TextView textviewTemp = (TextView) findViewById(R.id.textView1);
        textviewTemp.setText(index + "/" + picTotalNum);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Publish mode uses the live page count because deletions shrink it.
        if (fromPublish == 1) changeIndexText(position + 1, pageview.size());
        else setTextContext(position + 1);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) sends the result, so holding the key does not
        // repeat it; takeResult itself finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            takeResult();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void changeIndexText(int index, int picSum) {
        TextView textviewTemp = (TextView) findViewById(R.id.textView1);
        textviewTemp.setText(index + "/" + picSum);
    }

    /**
     * Returns picList under picSum with RESULT_OK, including any deletions made, and finishes the
     * activity.
     */
    private void takeResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picSum", picList);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Saves the bitmap of the page being shown: checks that external storage is mounted, picks a
     * free timestamp file name in the lorlano folder, writes the bitmap with ImageUtils, registers
     * the file with MediaStore and asks the media scanner to index it. The page's image view must
     * hold a BitmapDrawable, i.e. the image must already be loaded.
     */
    protected void savePic() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            int picIndextemp = viewPager.getCurrentItem();
            File backupDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lorlano/");
            // mkdir creates only this last folder level, directly under the external storage root.
            backupDirectory.mkdir();
            String filenameTemp;
            File saveFile;
            do {
                // If a file with this millisecond's name exists, the loop retries with a new
                // timestamp, so two saves never share a name.
                filenameTemp = System.currentTimeMillis() + ".jpg";
                saveFile = new File(backupDirectory, filenameTemp);
            } while (saveFile.exists());

            View viewTemp = pageview.get(picIndextemp);
            ImageView imageviewTemp = (ImageView) viewTemp.findViewById(R.id.imageView1);

            Bitmap imageTemp = ((BitmapDrawable) imageviewTemp.getDrawable())
                    .getBitmap();

            ImageUtils.saveBitmapToFile(imageTemp, saveFile);

            try {
                MediaStore.Images.Media.insertImage(this.getContentResolver(),
                        saveFile.getAbsolutePath(), filenameTemp, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + saveFile.getAbsolutePath())));
            T.showShort(getApplicationContext(), this.getResources().getString(R.string.msg_save_pic));
        } else {
            T.showShort(getApplicationContext(), this.getResources().getString(R.string.msg_error_storege));
        }
    }

    /**
     * Downloads one URL into a new timestamp-named file in the same folder, showing the progress
     * bar meanwhile; doInBackground returns the file name, or null on any IOException, and
     * onPostExecute picks the success or error toast from that.
     */
    private class SaveNetPicTask extends AsyncTask<String, Void, String> {
        public SaveNetPicTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            showProgressbar();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String savedName = null;
            try {
                // 取得sdcard文件路径
                File backupDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lorlano/");
                backupDirectory.mkdir();
                String filename;
                File saveFile;
                do {
                    filename = System.currentTimeMillis() + ".jpg";
                    saveFile = new File(backupDirectory, filename);
                } while (saveFile.exists());

                FileOutputStream fos = new FileOutputStream(
                        saveFile.getAbsolutePath());
                URL imageUrl = new URL(url);
                InputStream is = imageUrl.openStream();
                // Copies one byte per read until read returns -1 at the end of the stream.
                int data = is.read();
                while (data != -1) {
                    fos.write(data);
                    data = is.read();
                }
                is.close();
                fos.close();
                // Set only after both streams are closed, so a failure at any earlier step leaves
                // null and leads to the error toast.
                savedName = saveFile.getName();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return savedName;
        }

        protected void onPostExecute(String uri) {
            hideProgressbar();
            if (uri == null || uri.isEmpty()) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.msg_save_pic_error));
            } else {
                T.showShort(getApplicationContext(), getResources().getString(R.string.msg_save_pic));
            }
        }
    }

    /**
     * Hides the save button and shows the progress bar while a save runs; hideProgressbar reverses
     * both.
     */
    void showProgressbar() {
        findViewById(R.id.saveBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
    }

    void hideProgressbar() {
        findViewById(R.id.saveBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
    }

    /**
     * View-mode entry: sets fromPublish 0 and uses plain startActivity, so no result comes back.
     * photoList must be a serializable List, or the cast fails.
     */
    public static void gotoActivity(Activity con, List<String> photoList, int indexPic) {
        Intent intent = new Intent(con, ShowPicDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("photolist", (Serializable) photoList);
        intent.putExtras(mBundle);
        intent.putExtra("picIndex", indexPic);
        intent.putExtra("fromPublish", 0);
        con.startActivity(intent);
    }

    /**
     * Publish-mode entry: the caller's fromPublish (1 for delete mode) is passed through and the
     * screen starts for a result with request code 530, whose picSum extra holds the remaining
     * paths.
     */
    public static void gotoActivity(Activity con, ArrayList<String> photoList, int indexPic, int fromPublish) {
        Intent intent = new Intent(con, ShowPicDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("photolist", photoList);
        intent.putExtras(mBundle);
        intent.putExtra("picIndex", indexPic);
        intent.putExtra("fromPublish", fromPublish);
        con.startActivityForResult(intent, 530);
    }
}
