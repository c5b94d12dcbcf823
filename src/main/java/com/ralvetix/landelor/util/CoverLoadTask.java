package com.ralvetix.landelor.util;

import android.widget.ImageView;

/**
 * Deferred avatar action of CoverFetcher. kind picks it: 0 and 1 show the avatar at url, any other
 * value looks the user's avatar up first.
 */
public final class CoverLoadTask implements Runnable {
    public final int kind;
    public final String url;
    public final String key;
    public final ImageView view;

    public CoverLoadTask(ImageView view, String url, String key) {
        // Defaults to 2, which looks up the avatar and shows it.
        this.kind = 2;
        this.view = view;
        this.url = url;
        this.key = key;
    }

    public CoverLoadTask(ImageView view, String url, String key, int kind) {
        this.kind = kind;
        this.view = view;
        this.url = url;
        this.key = key;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                CoverFetcher.resolveAvatarForUrl(view, url, key);
                return;
            case 1:
                CoverFetcher.resolveAvatarForSource(view, url, key);
                return;
            default:
                CoverFetcher.fetchAndApplyAuthorAvatar(url, key, view);
                return;
        }
    }
}
