/*
 * Shows one poster whose id arrives in the launching intent, fetches its image address from the
 * server and lets the user save the shown picture to external storage and the gallery.
 * gotoActivity puts the id under "posterId"; initData reads it and posts "/poster/load"; the reply
 * reaches onRefresh and handleReturnObj, which parses it with Gson and has BitmapUtils load the
 * address into posterImageView. The save button reads the bitmap back out of that same view, so
 * saving works only after the image has been displayed.
 */
package com.lorlano.smallstore.activity.poster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.data.PosterImageUrl;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.ScareImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class CXStorePosterDetailsActivity extends BaseActivity implements OnUIRefresh {
	private ImageView mHeaderLeft;
	private TextView headTitleTv;
	private TextView headMsgTv;
	private BitmapUtils bitmapUtils;
	private ScareImageView posterImageView;
	private int posterId;
	@Override
	protected void setContentView() {
		setContentView( R.layout.act_poster_pic_detail);
	}

	@Override
	protected void initViews() {
		// Lets onRefresh receive server replies; onDestroy undoes this, so the two must stay
		// paired.
		Utils.registerUIHandler(this);
		mHeaderLeft = (ImageView) findViewById(R.id.header_left);
		headTitleTv = (TextView) findViewById(R.id.header_title);
		headMsgTv = (TextView) findViewById(R.id.header_right);
		headTitleTv.setText("海报详情");
		headMsgTv.setVisibility(View.VISIBLE);
		headMsgTv.setText("保存");
		bitmapUtils = new BitmapUtils(getApplicationContext());
		posterImageView = (ScareImageView) findViewById(R.id.imageView1);
	}

	@Override
	protected void initData() {
		// A missing extra yields 0, which skips the request and leaves the image view empty.
		posterId=getIntent().getIntExtra("posterId", 0);
		if(posterId!=0){
			getPosterImage();
		}
	}

	@Override
	protected void initListeners() {
		mHeaderLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headMsgTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePic();
			}
		});
	}
	//获取海报图
	private void getPosterImage(){
		JSONObject jsObj = new JSONObject();
		try {
			// The request body is a single field, e.g. {"posterid": 12} for the poster opened with
			// id 12.
			jsObj.put("posterid", posterId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The dialog is shown before the post so it covers the whole request.
		MyUtils.showNewDialog(this);
		MyUtils.postToServer(this, jsObj, null, "/poster/load");
	}
	protected void savePic() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			// SD卡根目录
			File saveDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/chongxinstore/");
			// The return value is not checked; an existing directory is left as it is.
			saveDir.mkdir();
			String filename;
			File saveFile;
			// Picks a "<milliseconds>.jpg" name and tries again while a file with that name
			// exists, so an earlier save is not overwritten.
			do {
				filename = System.currentTimeMillis() + ".jpg";
				saveFile = new File(saveDir, filename);
			} while (saveFile.exists());

			// Nothing to save until the poster image has loaded.
			if (!(posterImageView.getDrawable() instanceof BitmapDrawable)) {
				T.showShort(getApplicationContext(), getResources().getString(R.string.msg_save_pic_error));
				return;
			}
			Bitmap posterBitmap = ((BitmapDrawable) posterImageView.getDrawable()).getBitmap();
			ImageUtils.saveBitmapToFile(posterBitmap, saveFile);

			try {
				// Adds a copy to the media store titled with the file name; a failure here is only
				// logged and the success message below is still shown.
				MediaStore.Images.Media.insertImage(getContentResolver(), saveFile.getAbsolutePath(), filename, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 最后通知图库更新
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + saveFile.getAbsolutePath())));

			T.showShort(getApplicationContext(), getResources().getString(R.string.msg_save_pic));
		} else {
			T.showShort(getApplicationContext(), getResources().getString(R.string.msg_error_storege));
		}

	}
	@Override
	public void onRefresh(Object obj) {
		// Only what == 0 carries a reply; other values fall through the switch and are ignored.
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			switch (msg.what) {
				case 0: // UI回调
					if (msg.obj instanceof Bundle) {
						handleReturnObj((Bundle) msg.obj);
					}
					break;
			}
		}
	}
	void handleReturnObj(Bundle bundleTemp) {
		String apiName = bundleTemp.getString("apiName");
		String apiResult = bundleTemp.getString("apiContent");

		if (apiName.equals("/poster/load")) {//海报图
			Gson gson=new Gson();
			PosterImageUrl imageUrl = gson.fromJson(apiResult, PosterImageUrl.class);
			if(imageUrl!=null){
				// The parsed data field is the image address, which BitmapUtils loads into the
				// view that savePic later reads.
				bitmapUtils.display(posterImageView, imageUrl.getData());
			}
		}

	}
	/**
	 * Builds the intent with the extra that initData expects, so callers need not know the key.
	 */
	public static void gotoActivity(Activity con,int posterId){
		Intent intent=new Intent(con, CXStorePosterDetailsActivity.class);
		intent.putExtra("posterId", posterId);
		con.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unRegisterUIHandler(this);
	}
}
