/*
 * Runs on the loader's executor: it copies a decoded bitmap with the same config and mutability,
 * then has the loader post the copy to the subscriber's callback on the main thread.
 */
package co.pelvozo.pay.util;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * Copies the decoded bitmap and posts the copy to the callback.
 */
class CopyTask implements Callable<Bitmap>
{
	final Subscriber subscriber;
	final Bitmap source;

	CopyTask(Subscriber subscriber, Bitmap source)
	{
		this.subscriber = subscriber;
		this.source = source;
	}

	@Override
	public Bitmap call() throws Exception
	{
		Bitmap copy = source.copy(source.getConfig(), source.isMutable());
		if (copy != null && !copy.isRecycled())
			subscriber.loader.postResult(copy, subscriber.uri, subscriber.callback);

		return copy;
	}
}
