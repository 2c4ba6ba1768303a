/*
 * Receives the Fresco pipeline's outcome for one ImageLoader request and forwards it to that
 * request's ImageCallback. Cancellation and failure are reported directly, while a usable bitmap
 * goes to the loader's executor for copying.
 */
package co.pelvozo.pay.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

class Subscriber extends BaseBitmapDataSubscriber
{
	final ImageLoader loader;
	final ImageCallback callback;
    final Uri uri;

	Subscriber(ImageLoader loader, ImageCallback callback, Uri uri)
	{
		this.loader = loader;
		this.callback = callback;
		this.uri = uri;
	}
	
	@Override
	public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource)
	{
		super.onCancellation(dataSource);
		if (callback == null)
			return;
		callback.onCancelled(uri);
	}
	
	@Override
	public void onFailureImpl(DataSource dataSource)
	{
		if (callback == null)
			return;
		// The cause passed on is null when no data source is given.
		Throwable ex = (dataSource != null ? dataSource.getFailureCause() : null);
		callback.onFailure(uri, ex);
	}

	@Override
	public void onNewResultImpl(Bitmap bitmap)
	{
		if (callback == null)
			return;

		if (bitmap == null || bitmap.isRecycled())
		{
			// A null or recycled bitmap produces no callback at all.
			return;
		}

		// Success is reported only through CopyTask, which copies the bitmap on the loader's
		// thread and then posts the copy.
		loader.submit(new CopyTask(this, bitmap));
	}
}
