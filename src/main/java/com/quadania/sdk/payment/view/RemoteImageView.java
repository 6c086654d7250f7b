/*
 * ImageView that fetches its bitmap by URL on a plain background thread, keeps the results in the
 * ImageCache from GammPayFactory, and can clip itself to a circle. Nothing is set when a fetch
 * fails, so the image from setDefaultImage stays in that case.
 */
package com.quadania.sdk.payment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.ImageCache;
import com.quadania.sdk.payment.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 从网络加载图片的ImageView，加载不到时显示默认图片 */
public class RemoteImageView extends ImageView {
	private static final String TAG = "RemoteImageView";
	private String mUrl;
	private boolean mCircle;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		setImageResource(resId);
	}

	public void setImageUrl(final String url) {
		// Remembered so that a late download for an older URL is dropped once the view has moved
		// on to another URL.
		mUrl = url;
		final ImageCache cache = GammPayFactory.getInstance().getImageCache();
		Bitmap cached = cache.get(url);
		// A cached bitmap is shown at once, with no thread started.
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				// Views may only change on the main thread, so the result is posted to the main
				// Looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// 列表项复用时只显示最后请求的图片
						if (url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Non-200 replies and undecodable data both give null, which leaves the current image
			// in place.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			LogUtil.e(TAG, url + ": " + e);
			return null;
		}
	}

	public void SetCircleImageView(boolean circle) {
		mCircle = circle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCircle) {
			Path path = new Path();
			// Clips to a centred circle based on the smaller side: a 100×60 view uses radius 30
			// around (50, 30).
			path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
