/*
 * Handles a row tap on an interaction message by opening its video in MainActivity, using two
 * flags the adapter computed up front.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.ralvetix.landelor.ui.MainActivity;

public final class MessageOpenListener implements View.OnClickListener {
    public final boolean isFollowing;
    public final boolean hasMedia;
    public final MessageInteraction interaction;

    public MessageOpenListener(boolean base, boolean index, MessageInteraction cache) {
        this.isFollowing = base;
        this.hasMedia = index;
        this.interaction = cache;
    }

    @Override
    public final void onClick(View view) {
        // Follow notices and rows without a chart do nothing; a comment row on chart v1 opens v1
        // with open_comments true, and other types open it with false.
        if (!this.isFollowing && this.hasMedia) {
            Intent intent = new Intent(view.getContext(), MainActivity.class);
            MessageInteraction interaction = this.interaction;
            intent.putExtra("open_video", interaction.chartName);
            intent.putExtra("open_comments", interaction.type.equals("comment"));
            // An existing MainActivity on top receives the intent instead of a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            view.getContext().startActivity(intent);
        }
    }
}
