/*
 * Static helpers that show a short toast, decode a bitmap from a file path, and wrap a JSON object
 * as a JSON request body for the xUtils HTTP client. Others put a drawable resource into a
 * TextView, read the last known device location, turn a timestamp into a short relative-time
 * label, and add or remove listeners on the shared UI handler. Toast and the TextView helper read
 * RuntimeInfo.context and the handler methods read RuntimeInfo.uiHandler, so that state must be
 * set up before they are called.
 */
package com.lorlano.smallstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.bean.Location;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Utils {

	public static void Toast(String toast) {
		Toast.makeText(RuntimeInfo.context, toast,
							   Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns null for a null path, and decodeFile itself returns null when the file is missing or
	 * is not an image.
	 */
	public static Bitmap getBitmapFromPath(String path) {
		Bitmap bitmap = null;
		try {
			if (path != null) {
				//得到照片的路径
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	} 


    /**
     * The whole JSON text becomes the UTF-8 body. On any failure, including a null jo, the
     * exception is printed and the params come back without a body.
     */
    public static RequestParams jsonToRequestParams(JSONObject jo) {
        RequestParams param = new RequestParams();
        try {
            param.setBodyEntity(new StringEntity(jo.toString(), "UTF-8"));
            // Content-Type:application/json
            param.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

	public static void setTextViewImage(TextView view,int resid) {
		// The resource id is written as the img src so the ImageGetter below can parse it back; an
		// id of 42 gives the src text 42.
		String html = "<img src='" + resid + "'/>";  
		Html.ImageGetter imgGetter = new Html.ImageGetter() {   
			@Override   
			public Drawable getDrawable(String source) {         
				int id = Integer.parseInt(source);
				Drawable d = RuntimeInfo.context.getResources().getDrawable(id);  
				// Bounds must be set or the image is drawn with zero size; the intrinsic size
				// keeps the drawable's own dimensions.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}   
		};     

		view.setText(Html.fromHtml(html, imgGetter, null));
	}


	/**
	 * 获取当前位置
	 * */
	public static Location getLocation(Context context) {
        // Stays null when no provider is enabled, when the network step lacks both fine and coarse
        // permission, or when no provider has a stored fix. Providers are tried GPS, then network,
        // then passive, each only if the previous one gave nothing, and no new fix is requested.
        Location location = null;
		//获取地理位置管理器  
		LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		//获取所有可用的位置提供器
		List<String> providers = locManager.getProviders(true);
		if (providers == null || providers.size() == 0) {
			return location;
		}
		String locationProvider = null;
        android.location.Location newLocation = null;
		if (providers.contains(LocationManager.GPS_PROVIDER)){
			//如果是GPS  
			locationProvider = LocationManager.GPS_PROVIDER;
            newLocation = locManager.getLastKnownLocation(locationProvider);           
        }
        if (newLocation == null &&
                providers.contains(LocationManager.NETWORK_PROVIDER)){    
			//获取网络定位信息  
			locationProvider = LocationManager.NETWORK_PROVIDER;  
			//获取权限
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
				return location;
			}
			newLocation = locManager.getLastKnownLocation(locationProvider);
		}
		if(newLocation == null && providers.contains(LocationManager.PASSIVE_PROVIDER)){  
			//获取被动定位信息  
			locationProvider = LocationManager.PASSIVE_PROVIDER;
			newLocation = locManager.getLastKnownLocation(locationProvider);  
		}
		if (newLocation != null) {
			// Coordinates are stored as decimal strings made with String.valueOf.
			location = new Location();
			location.setLatitude(String.valueOf(newLocation.getLatitude()));
			location.setLongtitude(String.valueOf(newLocation.getLongitude()));
		}
		return location;
	}

	public static String getTimeDescription(long time) {
		long current = System.currentTimeMillis();
		long elapsed = current - time;

		// Elapsed milliseconds divided by 60000 and truncated: 7 minutes gives "7分钟前", 20 gives
		// the fixed "15分钟前", and 45 gives "30分钟前". 150 gives hour 2 and "2小时前", and a day or more
		// prints the timestamp's month, day and time.
		int minute = (int)(elapsed/(1000*60));
		int hour = minute/60;
		String timeS;
		// A time in the future gives negative minutes and also lands here.
		if (minute < 5) {
			timeS = "刚刚";
		} else if (minute < 15) {
			timeS = minute + "分钟前";
		} else if (minute < 30){
			timeS = "15分钟前";
		} else if (minute < 60) {
			timeS = "30分钟前";
		} else if (minute < 24 * 60){
			timeS = hour + "小时前";
		} else {
			// Formats with the default locale and time zone; a new formatter is made per call, so
			// none is shared between threads.
			SimpleDateFormat sim = new SimpleDateFormat("MM-dd HH:mm");
			timeS = sim.format(new Date(time));
		}

		return timeS;
	}

	/**
	 * 注册UIHandler
	 */
	public static void registerUIHandler(OnUIRefresh listener) {
		// Does nothing if the handler has not been created yet, so a listener passed in that early
		// is not registered.
		if (RuntimeInfo.uiHandler != null) {
			RuntimeInfo.uiHandler.register(listener);
		}
	}

	/**
	 * 注销UIHandler
	 */
	public static void unRegisterUIHandler(OnUIRefresh listener) {
		if (RuntimeInfo.uiHandler != null) {
			RuntimeInfo.uiHandler.unRegister(listener);
		}
	}
}
