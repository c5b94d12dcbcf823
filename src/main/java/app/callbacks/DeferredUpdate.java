/*
 * Captures all its inputs up front so it can be posted and run later. When apply is false, run
 * leaves both the draft and the button untouched.
 */
package app.callbacks;

/** apply 为真时把 value 写回 target.isPublic，并刷新 source 上的按钮。 */
public final class DeferredUpdate implements Runnable {
    public final SearchResultAdapter owner;
    public final boolean apply;
    public final ProfileDraft target;
    public final boolean value;
    public final GridViewHolder2 source;

    public DeferredUpdate(SearchResultAdapter owner, boolean apply, ProfileDraft target, boolean value, GridViewHolder2 source) {
        this.owner = owner;
        this.apply = apply;
        this.target = target;
        this.value = value;
        this.source = source;
    }

    @Override
    public final void run() {
        if (apply) {
            target.isPublic = value;
            // The button is rebound after the assignment, so bindFollowButton reads the new
            // isPublic value.
            SearchResultAdapter.bindFollowButton(source.avatarView, target);
        }
    }
}
