/*
 * The constructor inflates the layout once, keeps its views, sets their starting transparency and
 * scale, and wires the scrim tap. animateDismiss later fades the same scrim and card views out and
 * then runs a UiTask with this dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.StyleIds;
import app.core.ViewIds;

/**
 * Wraps a full-screen Dialog around the dialog_landelor layout and exposes its views so callers can
 * fill in the title, message, buttons and custom content.
 */
public final class LandelorDialog {
	public final Dialog dialog;
	public final View scrim;
	public final View card;
	public final TextView titleView;
	public final TextView messageView;
	public final TextView positiveButton;
	public final TextView negativeButton;
	public final View buttonRow;
	public final FrameLayout customContainer;

	public LandelorDialog(Context context) {
		this.dialog = new Dialog(
				context,
				StyleIds.Theme_Landelor_Dialog
		    );

		var root = LayoutInflater.from(context).inflate(LayoutIds.dialog_landelor, null);
		this.scrim = root.findViewById(ViewIds.dialog_scrim);
		this.card = root.findViewById(ViewIds.dialog_card);
		this.titleView = root.findViewById(ViewIds.dialog_title);
		this.messageView = root.findViewById(ViewIds.dialog_message);
		this.positiveButton = root.findViewById(ViewIds.dialog_btn_positive);
		this.negativeButton = root.findViewById(ViewIds.dialog_btn_negative);
		this.buttonRow = root.findViewById(ViewIds.dialog_btn_row);
		this.customContainer = root.findViewById(ViewIds.dialog_custom);

		// The scrim and card start fully transparent and the card at 92% size, so nothing shows
		// until their alpha is raised.
		scrim.setAlpha(0f);
		card.setAlpha(0f);
		card.setScaleX(0.92f);
		card.setScaleY(0.92f);

		scrim.setOnClickListener(new ConditionalClickListener(this));
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// getWindow can return null, hence the check. A full-screen window lets the scrim cover
		// the whole display.
		var window = dialog.getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setGravity(Gravity.CENTER);
		}
	}

	public final void animateDismiss() {
		// The card fades and shrinks to 94% in 160 ms while the scrim fades in 190 ms. The end
		// action sits on the longer scrim animation, so it runs after both are done.
		card.animate()
		.alpha(0f)
		.scaleX(0.94f)
		.scaleY(0.94f)
		.setDuration(160)
		.start();
		scrim.animate()
		.alpha(0f)
		.setDuration(190)
		.withEndAction(new UiTask(this,4))
		.start();
	}
}
