/*
 * Shows a paged feed list with pull-down refresh and pull-up load-more; tapping an item saves its
 * images to external storage, copies its title to the clipboard and opens a dialog that can launch
 * another app. getHairListRequst posts page and size to the server, the reply arrives in onRefresh
 * as a Message, and handleReturnObj parses it with Gson into feedInfos, the list the adapter also
 * holds. pageIndex, isFresh and isLoad pair each reply with the request that caused it. Taps pass
 * through requestCameraPermission, which hands a closure to the permission aspect; the closure
 * runs requestCameraPermissionBody to start the downloads.
 */
package com.lorlano.smallstore.activity.hair;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.FeedsAdapter;
import com.lorlano.smallstore.data.FeedInfo;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.ImageDownLoader;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.DownLoadUtil;
import com.lorlano.smallstore.utils.net.MyCallBack;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class HairRingActivity extends BaseActivity implements OnUIRefresh {
    private TextView titleTv;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    /**
     * Same list instance the adapter displays, so adding to or clearing it and then calling
     * notifyDataSetChanged updates the screen; it is created in initData.
     */
    private List<FeedInfo.DataBean> feedInfos;
    private FeedsAdapter adapter;
    private ImageDownLoader loader;
    /**
     * Rewritten by the download thread for each image URL; after the loop both fields hold the
     * last image's values.
     */
    private String downloadUrl = "";
    private String saveFilePath = "";
    /**
     * Page number of the latest feed request: 1 after a refresh, plus one per load-more, minus one
     * when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-down refresh so the next successful reply replaces the list instead of appending
     * to it.
     */
    private boolean isFresh = false;
    /**
     * True while a load-more request is pending; onLoadMore ignores pull-ups until a reply or a
     * failure message clears it.
     */
    private boolean isLoad = false;


    @Override
    protected void setContentView() {
        setContentView(R.layout.act_hair_ring);
    }

    @Override
    protected void initViews() {
        // Registers this activity as a receiver of onRefresh messages; onDestroy undoes it with
        // unRegisterUIHandler.
        Utils.registerUIHandler(this);
        titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setText("一键发圈");

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());

        contentView = (ListView) findViewById(R.id.content_view);
        contentView.setDividerHeight(0);
        loader = new ImageDownLoader(this);
    }

    @Override
    protected void initData() {
        feedInfos = new ArrayList<FeedInfo.DataBean>();

        adapter = new FeedsAdapter(this, feedInfos);
        contentView.setAdapter(adapter);
        // The first request uses pageIndex 1 with isFresh false, so its items are appended to the
        // empty list.
        getHairListRequst();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickLitener(new FeedsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Starts the permission-gated download of this item's images; downloads run on
                // their own thread, so the clipboard copy and dialog below do not wait for them.
                requestCameraPermission(position);

                if (feedInfos != null) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // position indexes feedInfos, the list the adapter shows, so this copies the
                    // tapped item's title.
                    ClipData mClipData = ClipData.newPlainText("Label", feedInfos.get(position).getTitle());
                    cm.setPrimaryClip(mClipData);
                }

                showOpenWechatDialog();
            }
        });
    }

    /**
     * Static description of requestCameraPermission's execution, built once in the static
     * initializer and reused by every call.
     */
    private static JoinPoint.StaticPart requestCameraPermissionJp;
    private static Annotation permissionAnnotation;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("HairRingActivity.java", HairRingActivity.class);
        // Records the method's name, declaring type, parameter and return type so the aspect can
        // identify the call.
        requestCameraPermissionJp = factory.makeSJP("method-execution", factory.makeMethodSig("2", "requestCameraPermission", "com.lorlano.smallstore.activity.hair.HairRingActivity", "int", "position", "", "void"), 134);
    }

    /**
     * The aspect reads these two storage permissions from this annotation, passed in through
     * permissionAnnotation.
     */
    @Permission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    private void requestCameraPermission(int position) {
        try {
            // The activity is both this and target of the join point; the int position is boxed as
            // its only argument.
            JoinPoint point = Factory.makeJP(requestCameraPermissionJp, this, this, Conversions.intObject(position));
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            // Closure state order is activity, boxed position, join point;
            // RequestCameraPermissionClosure.run reads indices 0, 1 and 2, so this order must
            // match.
            Object[] os = {this, Conversions.intObject(position), point};
            ProceedingJoinPoint proceedingPoint = new RequestCameraPermissionClosure(os).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionAnnotation;
            if (annotation == null) {
                // Integer.TYPE matches the primitive int parameter; looking up with Integer.class
                // would not find the method.
                annotation = HairRingActivity.class.getDeclaredMethod("requestCameraPermission", Integer.TYPE).getAnnotation(Permission.class);
                permissionAnnotation = annotation;
            }
            // The download body runs only if the aspect proceeds through the closure.
            aspect.aroundJointPoint(proceedingPoint, (Permission) annotation);
        } catch (Throwable error) {
            // Rethrows whatever the aspect or reflection threw, checked or not, as the same
            // object.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Starts downloading the tapped item's image URLs; it is static and takes the activity so the
     * closure can call it.
     */
    static final void requestCameraPermissionBody(HairRingActivity activity, int position, JoinPoint point) {
        activity.downLoaderImages(activity.feedInfos.get(position).getImgurls());
    }

    /**
     * Handler for the permission library's cancel case with request code 200; shows a short toast.
     */
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        T.showShort(this, "授权取消");
    }

    /**
     * Handler for the denied case with request code 200; shows a short toast.
     */
    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        T.showShort(this, "授权失败,请在设置打开权限");
    }

    /**
     * Makes the target folder on the calling thread, then walks the URL list on a new thread. Each
     * URL becomes a file name by removing every non-word character and adding .jpg, so a-b/c.png
     * is saved as abcpng.jpg; files already present are skipped, so tapping the same item again
     * downloads nothing new.
     */
    private void downLoaderImages(List<String> images) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/";
        File file = new File(sdPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                // images must not be null; a null list fails at size() inside the thread.
                for (int i = 0; i < images.size(); i++) {
                    downloadUrl = images.get(i);
                    // Null entries are skipped without stopping the loop.
                    if (downloadUrl != null) {
                        String urlKey = downloadUrl.replaceAll("[^\\w]", "");
                        saveFilePath = sdPath + urlKey + ".jpg";
                        // A final local, not the saveFilePath field, so each callback scans its
                        // own file even after later iterations overwrite the field.
                        final File file = new File(saveFilePath);
                        if (!file.exists()) {
                            DownLoadUtil.DownLoadFile(downloadUrl, saveFilePath, new MyCallBack<File>() {
                                @Override
                                public void onSuccess(File result) {
                                    super.onSuccess(result);
                                    // Asks the media scanner to index the new file so it shows up
                                    // in the gallery.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds a custom dialog with two buttons: one only dismisses, the other starts another app's
     * launcher activity by explicit component and then dismisses.
     */
    void showOpenWechatDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dia_wechat_nor, null);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("图片已下载到相册");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("打开微信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Explicit component; startActivity throws ActivityNotFoundException when that app
                // is not installed.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the other app in its own task rather than on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.createView(view).show();
    }

    /**
     * Sends the current pageIndex with a page size of 10; handleReturnObj recognises the reply by
     * this same path string, so both literals must stay equal.
     */
    private void getHairListRequst() {
        String api = "/company/feed/list";
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MyUtils.postToServer(this, jsObj, null, api);
    }

    @Override
    public void onRefresh(Object obj) {
        // Only what == 0 messages carry a response Bundle with "apiName" and "apiContent". Any
        // other message is a failure, which only releases a pending load-more.
        if (obj != null && obj instanceof Message) {
            final Message msg = (Message) obj;
            if (msg.what == 0) {
                Bundle bundleTemp = (Bundle) msg.obj;
                handleReturnObj(bundleTemp);
            } else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad = false;
                pageIndex = pageIndex - 1;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Both spinners are stopped on any successful reply, whichever gesture started the
        // request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        // Only feed-list replies are handled; replies for other APIs change nothing here beyond
        // the spinners.
        if (apiName.equals("/company/feed/list")) {
            Gson gson = new Gson();
            FeedInfo feedInfo = gson.fromJson(apiResult, FeedInfo.class);
            // A reply without data leaves the list and the isFresh and isLoad flags as they were.
            if (feedInfo.getData() != null) {
                if (isFresh) {
                    // Refresh case: page 1 replaces everything, e.g. 20 items from pages 1 and 2
                    // become the 10 items of the new page 1.
                    feedInfos.clear();
                    isFresh = false;
                }
                // A successful reply releases the load-more guard.
                isLoad = false;
                feedInfos.addAll(feedInfo.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops messages from reaching this activity after it is destroyed.
        Utils.unRegisterUIHandler(this);
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        // The cast to E is unchecked and erased, so this throws the original object; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e), and the
        // method never returns.
        throw (E) thrown;
    }

    /**
     * Pull-down restarts from page 1 and marks the next reply as a replacement; pull-up asks for
     * the following page, e.g. with pages 1 and 2 shown pageIndex goes from 2 to 3, and back to 2
     * if that request fails.
     */
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pageIndex = 1;
            isFresh = true;
            getHairListRequst();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Skips a pull-up while an earlier load-more is still pending, so two load-more
            // requests are never in flight together.
            if (!isLoad) {
                isLoad = true;
                pageIndex = pageIndex + 1;
                getHairListRequst();
            }
        }
    }
}
