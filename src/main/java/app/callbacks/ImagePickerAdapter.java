/*
 * Adapter over activity.selectedImages, which holds Long image ids. Each bind sizes the cell to
 * activity.itemSize and shows a bitmap from activity.sizeLimiter if one is there. Otherwise it
 * blanks the view and starts a ThumbnailLoader on a new thread. Finally it attaches a
 * MediaPickClickListener for that id.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import com.ralvetix.landelor.ui.ImagePickerActivity;

public final class ImagePickerAdapter extends RecyclerView.Adapter {
    public final ImagePickerActivity activity;

    public ImagePickerAdapter(ImagePickerActivity activity) { this.activity = activity; }

    @Override public final int getItemCount() { return activity.selectedImages.size(); }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_image_picker, parent, false);
        PickerViewHolder holder = new PickerViewHolder(view);
        holder.image = view.findViewById(ViewIds.picker_img);
        return holder;
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickerViewHolder pickerHolder = (PickerViewHolder) holder;
        // Entries are unboxed from Long, so a null entry would throw here.
        long imgId = (Long) activity.selectedImages.get(position);

        // 1. 设置高度
        ViewGroup.LayoutParams params = pickerHolder.image.getLayoutParams();
        // Only the height is set from itemSize; the width comes from the inflated layout.
        params.height = activity.itemSize;
        pickerHolder.image.setLayoutParams(params);

        // 2. 清空并设置异步加载
        pickerHolder.image.setTag(imgId); // 防止复用冲突

        // 简易缓存尝试
        Bitmap coverBitmap = activity.sizeLimiter.get(imgId);
        // A cached thumbnail skips the background thread entirely.
        if (coverBitmap != null) {
            pickerHolder.image.setImageBitmap(coverBitmap);
        } else {
            // Blanking first stops a recycled view from showing the previous id's thumbnail while
            // the new one loads. A new thread is started for every uncached bind.
            pickerHolder.image.setImageBitmap(null);
            // 后台线程加载缩略图
            new Thread(new ThumbnailLoader(this, imgId, pickerHolder)).start();
        }

        // 3. 点击事件
        pickerHolder.image.setOnClickListener(new MediaPickClickListener(this, imgId));
    }
}
