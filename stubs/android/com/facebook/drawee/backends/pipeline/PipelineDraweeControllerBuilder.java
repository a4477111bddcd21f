// Stand-in for the image pipeline's PipelineDraweeControllerBuilder: makes the controller of an
// image request. The stand-in shows still images only and makes a new controller each time.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class PipelineDraweeControllerBuilder {
	private ImageRequest request;

	public PipelineDraweeControllerBuilder a(final ImageRequest request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder a(final Uri uri) {
		return a(ImageRequestBuilder.a(uri).a());
	}

	/** Animation playing: still images only here, so there is nothing to set. */
	public PipelineDraweeControllerBuilder a(final boolean autoPlayAnimations) {
		return this;
	}

	/** The view's old controller: the stand-in does not reuse it. */
	public PipelineDraweeControllerBuilder a(final DraweeController oldController) {
		return this;
	}

	public DraweeController c() {
		return new DraweeController(request);
	}
}
