/*
 * Runs on the UI thread to update one feed row's counter and icon tint after a like (mode 0) or a
 * favourite (any other mode). The liked flag picks the highlight tint or plain white.
 */
package app.callbacks;

public final class LikeCountUpdater implements Runnable {
    public final int mode;
    public final VideoItemHolder holder;
    public final VideoItem item;
    public final int count;
    public final boolean liked;

    public LikeCountUpdater(VideoItemHolder holder, VideoItem item, int count, boolean liked, int mode) {
    this.mode = mode;
        this.holder = holder;
        this.item = item;
        this.count = count;
        this.liked = liked;
    }

    @Override
    public final void run() {

                    switch (mode) {
            case 0:
            
        // Rows are recycled, so the update applies only if the holder still shows this item's url.
        // Otherwise the new count would land on another video.
        if (holder.videoUrl.equals(item.url)) {
            holder.likeCount.setText(String.valueOf(count));
            holder.likeIcon.setColorFilter(liked ? 0xFFFF5252 : 0xFFFFFFFF);
        }
    
            break;
            default:
            
        if (holder.videoUrl.equals(item.url)) {
            holder.favCount.setText(String.valueOf(count));
            holder.favIcon.setColorFilter(liked ? 0xFFFFD54F : 0xFFFFFFFF);
        }
    
            break;
        }
    }
}
