// Stand-in for the card library's CardHeader: a title and the layout it is shown in.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {
	/** The title. */
	public String A;
	public final int layout;

	/**
	 * The context is ignored here; the library's header keeps it.
	 */
	public CardHeader(final Context context, final int layout) {
		this.layout = layout;
	}

	/** Fills the header's inflated layout. */
	public abstract void a(View view);
}
