/*
 * Shows a modal panel, which cannot be cancelled, for picking one of the four suits, passing when
 * enabled, or asking for a hint. The choice goes to the Listener and the dialog then closes. A
 * pass is reported as a null suit. Subclasses decide which suit the hint points to.
 */
package org.fenrenex.android.card;

import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.EnumSet;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.card.Suit;

public abstract class SelectSuitDialog extends FenreNexDialog implements View.OnClickListener {

	public interface Listener {

		void suitSelected(Suit suit);
	}

	private final Listener listener;

	private final ImageButton[] suitButtons;

	private final G4AButton passButton;

	private final ImageButton hintButton;

	public SelectSuitDialog(final FenreNexActivity activity, final String title, final Listener listener) {
		super(activity, android.R.style.Theme_Panel);
		this.listener = listener;

		setCancelable(false);

		setContentView(R.layout.g4a_select_suit_dialog);

		final TextView titleText = (TextView) findViewById(R.id.g4a_selectSuitTitle);
		titleText.setText(title);

		// Filled by suit ordinal, so the loop below can tag button i with Suit.values()[i].
		suitButtons = new ImageButton[4];
		suitButtons[Suit.SPADES.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectSpadesButton);
		suitButtons[Suit.HEARTS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectHeartsButton);
		suitButtons[Suit.CLUBS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectClubsButton);
		suitButtons[Suit.DIAMONDS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectDiamondsButton);

		// The pass button gets its click listener only in enablePass.
		passButton = (G4AButton) findViewById(R.id.g4a_passButton);

		final Suit[] suits = Suit.values();
		for (int i = 0; i < 4; i++) {
			suitButtons[i].setOnClickListener(this);
			suitButtons[i].setTag(suits[i]);
		}

		hintButton = (ImageButton) findViewById(R.id.g4a_hintButton);
		hintButton.setOnClickListener(this);
		updateHintButton();

		final Window window = getWindow();
		// Lifts the dialog by a tenth of the display height: 1280 px gives an offset of −128.
		window.getAttributes().y = -window.getWindowManager().getDefaultDisplay().getHeight() / 10;
	}

	/**
	 * Each call sets every button, so suits left out of the set are enabled again.
	 */
	public void excludeSuits(final EnumSet<Suit> excludedSuits) {
		for (final Suit s : Suit.values()) {
			suitButtons[s.ordinal()].setEnabled(!excludedSuits.contains(s));
		}
	}

	public void enablePass() {
		passButton.setVisibility(View.VISIBLE);
		passButton.setOnClickListener(this);
	}

	/**
	 * Returning null makes the hint point to the pass button instead.
	 */
	protected abstract Suit getHintSuit();

	@Override
	public void onClick(final View v) {
		// With hints enabled, the hinted suit button is focused, or the pass button is marked if
		// there is no hinted suit. Otherwise the shop dialog opens and the dialog stays open.
		if (v == hintButton) {
			final FenreNexActivity activity = getActivity();
			if (activity.isHintEnabled()) {
				Suit hintSuit = getHintSuit();
				if (hintSuit != null) {
					final ImageButton button = suitButtons[hintSuit.ordinal()];
					button.setFocusableInTouchMode(true);
					button.requestFocus();
				} else {
					passButton.setAsHint(true);
				}
			} else {
				activity.showShopDialog();
			}
		} else if (v == passButton) {
			listener.suitSelected(null);
			dismiss();
		} else {
			// Any other view is a suit button, and its tag holds the suit.
			listener.suitSelected((Suit) v.getTag());
			dismiss();
		}
	}
}
