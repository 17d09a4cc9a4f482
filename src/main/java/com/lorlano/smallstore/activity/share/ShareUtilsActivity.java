/*
 * Share sheet that takes a ShareContentBean and an integer fromWh through gotoActivity and sends
 * the content to WEIXIN chat or WEIXIN_CIRCLE through the share SDK. initViews reads the extras
 * and runs initShareContent, which fills the share fields and, for fromWh 4, shows a QR image
 * scaled to the screen width. A WEIXIN tap shares a mini program when the bean carries an original
 * id and a link otherwise, while fromWh 4 turns link shares into an image share. Touches outside
 * the window, or while nothing has focus, close the sheet, and activity results are forwarded to
 * the SDK.
 */
package com.lorlano.smallstore.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.ScreenUtils;
import com.lorlano.smallstore.utils.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareUtilsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Caller mode: 3 hides the friend-circle option and 4 selects the QR image flow; other values
	 * use the default link share.
	 */
	private int fromWh = 0;
	private String shareUrl = "";
	private String shareContent = "";
	private String sharePicUrl = "";
	private String shareTitle = "";
	private ImageView shareIv;
	private int screenWidth;
	private RelativeLayout shareRL;


	private ShareContentBean shareData;
	/**
	 * Non-null only when the bean has a non-empty original id; a WEIXIN tap checks it to choose
	 * the mini-program path.
	 */
	private String shareOriginalId = null;
	private String shareWechatUrl = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_share_utils);
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Lets a tap outside the window finish the activity.
		this.setFinishOnTouchOutside(true);

		fromWh = intent.getIntExtra("fromWh", 0);
		if(fromWh != 0){
			if (fromWh == 3) {
				findViewById(R.id.friend_line).setVisibility(View.GONE);
				findViewById(R.id.friend).setVisibility(View.GONE);
			}
		}
		// Needs the extras written by gotoActivity; initShareContent reads this bean right after.
		shareData = (ShareContentBean) bundle.getSerializable("shareData");
		findViewById(R.id.friend).setOnClickListener(this);
		findViewById(R.id.wechat).setOnClickListener(this);
		shareRL = (RelativeLayout) findViewById(R.id.share_RL);
		shareIv = (ImageView) findViewById(R.id.share_image_iv);
		screenWidth = ScreenUtils.getScreenWidth(this);
		initShareContent(); 
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {

	}

	private void initShareContent() {
		shareContent = shareData.getShareContent();
		shareUrl = shareData.getShareUrl();
		sharePicUrl = shareData.getSharePicUrl();
		shareTitle = shareData.getShareTitle();
		if(shareData.getOriginalId()!=null &&!shareData.getOriginalId().isEmpty()){
			shareOriginalId = shareData.getOriginalId();
			shareWechatUrl = shareData.getShareWechatUrl();
		}else {
			shareOriginalId= null;
			shareWechatUrl = null;
		}
		if(fromWh == 4){
			shareRL.setVisibility(View.VISIBLE);
			// In mode 4 sharePicUrl is replaced by the QR address, so later image loads and shares
			// use the QR image.
			sharePicUrl = shareData.getShareQr();
			Glide.with(this).load(sharePicUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					// 按屏幕宽度等比缩放
					float rate = (float) (screenWidth*1.0 / (bitmap.getWidth()*1.0));
					int afterWidth = (int) (bitmap.getWidth() * rate);
					int afterHeight = (int) (bitmap.getHeight() * rate);
					ViewGroup.LayoutParams params = shareIv.getLayoutParams();
					params.width = afterWidth;
					params.height = afterHeight;
					shareIv.setLayoutParams(params);
					shareIv.setImageBitmap(bitmap);
				}
			});
		}else{
			shareRL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend:
			handleShare(1);
			break;
		case R.id.wechat:
			if(shareOriginalId!=null){
				// Loads the picture without the disk cache and compresses it; the mini-program
				// share opens only when compression returned bytes, and an empty array shows a
				// failure toast instead.
				Glide.with(this).load(sharePicUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						T.showShort(ShareUtilsActivity.this,"正在压缩图片...");
						byte compressImage[] = ImageUtils.compressImage2(bitmap);
						if (compressImage.length>0) {
							openSmallProgram(compressImage);
						}else {
							T.showShort(ShareUtilsActivity.this,"获取分享图片失败");
						}
					}
				});
			}else {
                // With no original id, WEIXIN gets a plain link share.
                handleShare(0);
            }

			break;
		default:
			break;
		}
	}

	/**
	 * 0 maps to WEIXIN and 1 to WEIXIN_CIRCLE; any other value does nothing.
	 */
	void handleShare(int fromW) {
		switch (fromW) {
		case 0:
			shareUrl(SHARE_MEDIA.WEIXIN);
			break;
		case 1:
			shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		default:
			break;
		}
	}




	/**
	 * @desc 分享的回调
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
			Toast.makeText(ShareUtilsActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(ShareUtilsActivity.this, "分享成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(ShareUtilsActivity.this, "分享失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(ShareUtilsActivity.this, "取消分享", Toast.LENGTH_LONG).show();
		}
	};

	/***
	 * 前往分享链接
	 * @param share_media
	 */
	public void shareUrl(SHARE_MEDIA share_media) {
		// Mode 4 shares the QR image with the introduction as text and the app icon as its
		// thumbnail; no callback is attached here, so shareListener shows no toasts on this path.
		if (fromWh == 4) { //二维码
			shareTitle = shareData.getIntroduction();
			sharePicUrl = shareData.getShareQr();

			UMImage image = new UMImage(this, sharePicUrl);
			UMImage thumb = new UMImage(this, R.mipmap.ic_lorlano_icon);
			image.setThumb(thumb);
			image.compressStyle = UMImage.CompressStyle.SCALE;

			new ShareAction(this)
					.withText(shareTitle)
					.withMedia(image)
					.setPlatform(share_media)
					.share();

		} else {

			UMWeb web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setDescription(shareContent);
			// A null or empty picture address falls back to the bundled app icon as the thumbnail.
			if (sharePicUrl != null && !sharePicUrl.isEmpty()) {
				web.setThumb(new UMImage(this, sharePicUrl));
			}else{
				web.setThumb(new UMImage(this, R.mipmap.ic_lorlano_icon));
			}


			new ShareAction(this).withMedia(web)
					.setPlatform(share_media)
					.setCallback(shareListener)
					.share();
		}
	}

	/**
	 * 打开小程序
	 * @param bitmap
	 */
	private void openSmallProgram(byte bitmap[]) {

		UMMin umMin = new UMMin("http://www.qq.com");

		umMin.setThumb(new UMImage(this, bitmap)); //缩略图

		umMin.setTitle(shareTitle);  //标题
		umMin.setDescription(shareContent);
		// Path and user name come from the bean fields saved in initShareContent.
		if (shareOriginalId!=null){
			umMin.setPath(shareWechatUrl);  //小程序路径
			umMin.setUserName(shareOriginalId); //原始id
			new ShareAction(this).withMedia(umMin)
					.setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(shareListener)
					.share();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没有焦点时关闭页面
		if (getCurrentFocus() == null) {
			// Any touch that reaches the activity while no view has focus closes it, on top of the
			// outside-touch rule set in initViews.
			finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK also receives each result, since its platform flows report back through
		// this activity.
		super.onActivityResult(requestCode, resultCode, data);

		// 将结果交给友盟分享处理
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * activity跳转
	 */
	public static  void gotoActivity(Activity context,ShareContentBean shareContentBean,int fromWh) {
		Intent intent = new Intent(context,ShareUtilsActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("shareData", shareContentBean);
		intent.putExtras(mBundle);
		intent.putExtra("fromWh", fromWh);
		// Started for a result with request code 550, though this activity itself never calls
		// setResult.
		context.startActivityForResult(intent,550);
	}
}
