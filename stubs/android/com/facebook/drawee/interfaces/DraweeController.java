// Stand-in for the image pipeline's DraweeController: what a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The library's DraweeController is an interface with no request field.
 */
public final class DraweeController {
	public final ImageRequest request;

	public DraweeController(final ImageRequest request) {
		this.request = request;
	}
}
