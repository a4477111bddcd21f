// Stand-in for the image pipeline's ImageRequestBuilder: a request for a URI or an app resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final Uri uri;
	private final int resourceId;

	private ImageRequestBuilder(final Uri uri, final int resourceId) {
		this.uri = uri;
		this.resourceId = resourceId;
	}

	public static ImageRequestBuilder a(final Uri uri) {
		return new ImageRequestBuilder(uri, 0);
	}

	public static ImageRequestBuilder a(final int resourceId) {
		// The library makes a res URI from the ID; here the URI stays null.
		return new ImageRequestBuilder(null, resourceId);
	}

	public ImageRequest a() {
		return new ImageRequest(uri, resourceId);
	}
}
