/*
 * Stand-in for Flipboard's com.flipboard.bottomsheet.commons.ImagePickerSheetView, written from the
 * app's callers (NewPikirActivity.showImageAddSheet). A sheet with a title and a grid of tiles: a
 * camera tile, a picker tile and the latest images of MediaStore.Images, newest first.
 */
package com.flipboard.bottomsheet.commons;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ImagePickerSheetView extends FrameLayout {

    private final List<ImagePickerTile> tiles = new ArrayList<>();
    private final ImageProvider imageProvider;
    private final OnTileSelectedListener onTileSelectedListener;
    private final int tileSize;

    private ImagePickerSheetView(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        imageProvider = builder.imageProvider;
        onTileSelectedListener = builder.onTileSelectedListener;

        if (builder.showCameraOption) tiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        if (builder.showPickerOption) tiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        addLatestImages(context, builder.maxItems - tiles.size());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int columns = Math.max(3, Math.round(metrics.widthPixels / (100 * metrics.density)));
        tileSize = metrics.widthPixels / columns;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        content.setBackgroundColor(background.getColor(0, Color.WHITE));
        background.recycle();
        if (builder.titleRes != 0) {
            int padding = Math.round(16 * metrics.density);
            TextView title = new TextView(context);
            title.setText(builder.titleRes);
            title.setPadding(padding, padding, padding, padding);
            TextViewCompat.setTextAppearance(title, android.R.style.TextAppearance_Medium);
            content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, columns));
        grid.setAdapter(new TileAdapter());
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addLatestImages(Context context, int count) {
        if (count <= 0) return;
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) return;
        try {
            while (count-- > 0 && cursor.moveToNext()) {
                tiles.add(new ImagePickerTile(ImagePickerTile.IMAGE, ContentUris.withAppendedId(images, cursor.getLong(0))));
            }
        } finally {
            cursor.close();
        }
    }

    private class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return tiles.get(position).tileType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            int margin = Math.round(getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            if (viewType == ImagePickerTile.IMAGE) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundColor(0x22808080);
                imageView.setImageResource(viewType == ImagePickerTile.CAMERA
                        ? android.R.drawable.ic_menu_camera : android.R.drawable.ic_menu_gallery);
            }
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(imageView) {
            };
            imageView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (onTileSelectedListener != null && position != RecyclerView.NO_POSITION) {
                    onTileSelectedListener.onTileSelected(tiles.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImagePickerTile tile = tiles.get(position);
            if (tile.isImageTile() && imageProvider != null) {
                imageProvider.onProvideImage((ImageView) holder.itemView, tile.getImageUri(), tileSize);
            }
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }
    }

    public static class ImagePickerTile {
        static final int IMAGE = 1;
        static final int CAMERA = 2;
        static final int PICKER = 3;

        private final int tileType;
        private final Uri imageUri;

        ImagePickerTile(int tileType, Uri imageUri) {
            this.tileType = tileType;
            this.imageUri = imageUri;
        }

        public boolean isImageTile() {
            return tileType == IMAGE;
        }

        public boolean isCameraTile() {
            return tileType == CAMERA;
        }

        public boolean isPickerTile() {
            return tileType == PICKER;
        }

        /**
         * The image's content Uri; null for the camera and picker tiles.
         */
        public Uri getImageUri() {
            return imageUri;
        }
    }

    public interface ImageProvider {
        /**
         * Loads the image at imageUri into imageView, a square tile of size pixels.
         */
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public static class Builder {
        private final Context context;
        private int maxItems = 25;
        private boolean showCameraOption = true;
        private boolean showPickerOption = true;
        private ImageProvider imageProvider;
        private OnTileSelectedListener onTileSelectedListener;
        private int titleRes;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The most tiles shown, the camera and picker tiles included.
         */
        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean showCameraOption) {
            this.showCameraOption = showCameraOption;
            return this;
        }

        public Builder setShowPickerOption(boolean showPickerOption) {
            this.showPickerOption = showPickerOption;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener onTileSelectedListener) {
            this.onTileSelectedListener = onTileSelectedListener;
            return this;
        }

        public Builder setTitle(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }
}
