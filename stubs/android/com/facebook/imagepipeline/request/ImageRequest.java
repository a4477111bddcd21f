// Stand-in for the image pipeline's ImageRequest (a renderer): the image to show.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
	public final Uri uri;
	/**
	 * The library's request holds no separate resource ID.
	 */
	public final int resourceId;

	ImageRequest(final Uri uri, final int resourceId) {
		this.uri = uri;
		this.resourceId = resourceId;
	}
}
