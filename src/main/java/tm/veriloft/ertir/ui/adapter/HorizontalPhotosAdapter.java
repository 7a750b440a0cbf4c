/*
 * Feeds a horizontal RecyclerView with photo thumbnails whose widths follow each photo's shape at
 * a fixed row height. The constructor reads the inflater, the row height and a minimum width from
 * the context. onBindViewHolder uses these to size each ImageView, asks ImageUtils for a small
 * thumbnail and records on the Photo whether that load worked. Clicks go to the OnPhotoListener
 * with the photo, its position and the image view.
 */
package tm.veriloft.ertir.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.util.ArrayList;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideDrawableListener;
import tm.veriloft.ertir.util.glide.ImageUtils;

public class HorizontalPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Photo> photos;

    private OnPhotoListener onPhotoListener;

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * These defaults stay in use when the context is null or reading the dimension throws;
     * otherwise the constructor replaces both.
     */
    private int itemHeight = 120;
    private int minWidth = 50;

    public HorizontalPhotosAdapter(Context context, ArrayList<Photo> photos, OnPhotoListener onPhotoListener) {
        this.photos = photos;
        this.onPhotoListener = onPhotoListener;

        // Any exception here is printed and swallowed, so the adapter is still built, with the
        // defaults above and possibly a null inflater.
        try {
            if (context != null) {
                mContext = context;
                inflater = LayoutInflater.from(context);

                itemHeight = U.getDimensionInPixels(context, R.dimen.horizontalPhoto_height);
                // The minimum width is a tenth of the screen width, rounded; for example, a screen
                // 1080 pixels wide gives 108.
                minWidth = (int) Math.round(U.getScreenWidth(context) * 0.10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflater is set only when a non-null context reached the constructor, so this needs the
        // adapter to have been built with one.
        View view = inflater.inflate(R.layout.row_horizontal_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Photo photo = photos.get(position);

        ViewHolder viewHolder = ((ViewHolder) holder);

        // These flags are set on the Photo object held in the list itself, so they persist on the
        // model after binding.
        photo.setLoadOnlyThumbnail(true);
        photo.setThumbnailWidth(Config.PHOTO_SIZE_SMALL);

        // A photo with no known width keeps the layout's own width. Otherwise U computes a width
        // from itemHeight and the photo's size, also given 500 and minWidth.
        if (photo.getWidth() > 0) {
            int proportionalWidth = U.calculateProportionalWidth(itemHeight, photo.getWidth(), photo.getHeight(), 500, minWidth);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(proportionalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.image.setLayoutParams(layoutParams);
        }

        // The context is cast to Activity, so the adapter must be created with an Activity. The
        // callbacks store on the photo whether its thumbnail loaded.
        ImageUtils.loadPhotoThumb((Activity) mContext, photo, viewHolder.image, new GlideDrawableListener() {
            @Override
            public void onSuccess(GlideDrawable resource, String from) {
                photo.setThumbnailLoaded(true);
            }

            @Override
            public void onFail(Exception e, String from) {
                photo.setThumbnailLoaded(false);
            }
        });

        // The lambda captures the position at bind time. Each bind sets a new listener, which
        // replaces any left from a recycled holder's earlier bind.
        viewHolder.image.setOnClickListener(v -> onPhotoListener.onPhotoClick(photo, position, viewHolder.image));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Returns null for any holder not created by this adapter, so callers can check before using
     * the image.
     */
    public static ImageView getImage(RecyclerView.ViewHolder holder) {
        return (holder instanceof ViewHolder) ? ((ViewHolder) holder).image : null;
    }

    public interface OnPhotoListener {
        void onPhotoClick(Photo photo, int position, ImageView image);
    }
}
