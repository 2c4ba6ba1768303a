/*
 * Loads a decoded Bitmap for a URI string through Fresco's image pipeline and delivers it to an
 * ImageCallback. fetchImage subscribes a Subscriber on the UI-thread executor. The Subscriber
 * passes the bitmap to submit, CopyTask copies it on this loader's background thread, and
 * postResult then calls onSuccess on the main thread. One instance is kept in a static field.
 */
package co.pelvozo.pay.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader
{
	/**
	 * One thread runs the copy tasks one at a time, in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static ImageLoader instance;
	
	public static ImageLoader getInstance()
	{
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}
	
	final <T> Future<T> submit(Callable<T> task)
	{
		return executor.submit(task);
	}

	private void fetchImage(final Uri uri, final ImageCallback<Bitmap> callback) throws Exception
	{
		ImagePipeline pipeline = ImagePipelineFactory.getInstance().getImagePipeline();
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.build();
		final DataSource<CloseableReference<CloseableImage>> ds = pipeline.fetchDecodedImage(request, null);
		BaseBitmapDataSubscriber subscriber = new Subscriber(this, callback, uri);
		ds.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
	}
	
	final <T> void postResult(T result, Uri uri, ImageCallback<T> callback)
	{
		// A new main-looper Handler is made for each result. The callback is non-null here because
		// Subscriber returns early when it is null.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess(uri, result);
			}
		});
	}

	public final void loadImage(String value, ImageCallback<Bitmap> callback)
	{
		// Null or empty values are dropped without any callback.
		if (TextUtils.isEmpty(value))
			return;

		try
		{
			fetchImage(Uri.parse(value), callback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Only errors raised while building or subscribing the request arrive here; load
			// failures come later through Subscriber.onFailureImpl.
			callback.onFailure(Uri.parse(value), e);
		}
	}
}
