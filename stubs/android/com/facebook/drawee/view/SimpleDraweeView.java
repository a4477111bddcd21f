// Stand-in for the image pipeline's SimpleDraweeView: an ImageView that shows its controller's
// app resource or local URI; a remote image is not fetched, the view stays empty.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public final class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	/**
	 * A null controller throws here, whereas the library's view accepts null.
	 */
	public void setController(final DraweeController controller) {
		this.controller = controller;
		if (controller.request.resourceId != 0) {
			setImageResource(controller.request.resourceId);
		} else if (controller.request.uri.getScheme() == null
				|| !controller.request.uri.getScheme().startsWith("http")) {
			setImageURI(controller.request.uri);
		} else {
			setImageDrawable(null);
		}
	}
}
