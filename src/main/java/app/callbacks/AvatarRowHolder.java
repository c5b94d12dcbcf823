/*
 * A view holder for a row with a round avatar and four text lines. The constructor leaves every
 * field null, so whoever creates the holder must assign them.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class AvatarRowHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView quaternaryText;

    public AvatarRowHolder(View view) {
        super(view);
    }
}
