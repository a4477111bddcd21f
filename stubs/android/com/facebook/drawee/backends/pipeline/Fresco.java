// Stand-in for the image pipeline's entry point: Fresco.a.b() gives a controller builder.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	public static final Fresco a = new Fresco();

	public PipelineDraweeControllerBuilder b() {
		return new PipelineDraweeControllerBuilder();
	}
}
