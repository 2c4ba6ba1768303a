/*
 * Reports one image load's outcome for its URI: a result, a cancellation or a failure.
 */
package co.pelvozo.pay.util;

import android.net.Uri;

public interface ImageCallback<T>
{
	public void onSuccess(Uri uri, T result);
	public void onCancelled(Uri uri);
	public void onFailure(Uri uri, Throwable throwable);
}
