// Stand-in for the card library's CardViewNative: shows a CardWithList's header and rows, and
// calls a row's listener when the row is tapped.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public final class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(final Card card) {
		this.card = card;
		removeAllViews();
		setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
		// A card that is not a CardWithList fails this cast, whereas the library's view shows any
		// Card.
		final CardWithList list = (CardWithList) card;
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		if (list.header != null) {
			final View header = inflater.inflate(list.header.layout, this, false);
			list.header.a(header);
			addView(header);
		}
		for (final CardWithList.ListObject item : list.rows) {
			final View row = list.a(item, inflater.inflate(list.d(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (item.getOnItemClickListener() != null) {
						item.getOnItemClickListener().a(item);
					}
				}
			});
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void a(final Card card) {
		setCard(card);
	}
}
