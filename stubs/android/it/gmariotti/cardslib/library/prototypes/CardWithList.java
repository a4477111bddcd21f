// Stand-in for the card library's CardWithList: a card with a header and one row per list object.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public CardHeader header;
	public List<ListObject> rows;

	public CardWithList(final Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract CardHeader a();

	/** Sets the card up. */
	protected abstract void b();

	/** Makes the rows. */
	protected abstract List<ListObject> c();

	/** Fills a row's inflated layout. */
	public abstract View a(ListObject item, View view);

	/** The row layout. */
	public abstract int d();

	/** Builds the card: header, set-up, rows. */
	public final void w() {
		header = a();
		b();
		rows = c();
	}

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void a(ListObject item);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		/**
		 * The parent card is dropped here, while the library's list object keeps it.
		 */
		public DefaultListObject(final Card parentCard) {
		}

		public final void a(final OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public final OnItemClickListener getOnItemClickListener() {
			return listener;
		}
	}
}
