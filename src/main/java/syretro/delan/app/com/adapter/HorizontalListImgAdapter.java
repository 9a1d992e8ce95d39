/*
 * Shows thumbnails for a list of local image paths, decoding each path once on success and caching
 * the bitmap by path. getView asks getThumb for the bitmap and shows a loading image when decoding
 * gives null, while setImages swaps the list and prunes the cache to match.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import syretro.delan.app.com.utils.BitmapUtil;
import syretro.delan.app.com.utils.DisplayUtil;

/**
 * 意见反馈里已选图片的缩略图（本地路径）. Each file is decoded once, downsampled to the thumbnail
 * size.
 */
public class HorizontalListImgAdapter extends BaseAdapter {

    // 缩略图边长（dp）
    private static final int THUMB_DP = 80;

    private LayoutInflater layoutInflater;
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Keyed by path, so duplicate paths in the list share one bitmap.
     */
    private Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
    /**
     * Pixel size for both width and height of the decode target, converted from THUMB_DP by
     * DisplayUtil.Dip2Px.
     */
    private int thumbSize;

    public HorizontalListImgAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.thumbSize = DisplayUtil.Dip2Px(context, THUMB_DP);
    }

    /**
     * 显示这些图片并刷新. Thumbnails of paths no longer listed are dropped.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images != null ? images : new ArrayList<String>();
        // keySet is a view of the map, so retainAll removes the cached bitmaps whose paths are not
        // in the new list.
        thumbs.keySet().retainAll(this.images);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public String getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_horizontal_img, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.horizontal_img);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        Bitmap bitmap = getThumb(getItem(position));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Shown when the file cannot be decoded, and it also replaces a bitmap left in a
            // recycled row.
            imageView.setImageResource(R.mipmap.image_loading);
        }
        return convertView;
    }

    private Bitmap getThumb(String path) {
        Bitmap bitmap = thumbs.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtil.getSmallBitmap(path, thumbSize, thumbSize);
            // A null result is not cached, so a path that fails to decode is tried again on every
            // bind.
            if (bitmap != null) {
                thumbs.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
