// Stand-in for the card library's Card (no registry serves the library): only what the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public abstract class Card {
	/** The card's context. */
	public final Context v;
	/** Whether the card casts a shadow. */
	public boolean shadow = true;

	public Card(final Context context) {
		v = context;
	}

	public void a(final boolean shadow) {
		this.shadow = shadow;
	}
}
