/*
 * Builds RecyclerView rows for a list of Pikir posts. Each row shows the author, a relative time,
 * the comment count, truncated text, the photos, any shared blog card and a comment pager.
 * onBindViewHolder fills one row and wires its clicks: the row opens the post, the avatar opens
 * the profile, and a long press offers deletion to the author or an admin. Photo taps reach
 * OnPhotoListener as an ImagePosition of row index plus inner photo index. getImage and
 * onPhotoPagerScroll take those same positions back to find the tapped ImageView or to scroll the
 * strip. The caller's list is held by reference and shrinks in place when a delete succeeds.
 */
package tm.veriloft.ertir.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Date;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.ImagePosition;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.ui.view.view.viewpager.PikirCommentInfiniteAdapterWrapper;
import tm.veriloft.ertir.ui.view.view.viewpager.WrapContentHeightViewPager;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.DateUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideDrawableListener;
import tm.veriloft.ertir.util.glide.ImageUtils;

public class PikirlerAdapter extends RecyclerView.Adapter<PikirlerAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy. Removals made here are visible to the caller, and
     * getItemCount reads its current size.
     */
    private ArrayList<Pikir> pikirList;
    private OnPhotoListener onPhotoListener;
    private Context context;
    /**
     * Index 0 is used as the row width and index 1 as the screen height.
     */
    private int[] screenSize;
    /**
     * Cap on a single photo's height, at 70% of the screen height; for example, 1920 px gives
     * 1344.
     */
    private int photoMaxHeight;
    /**
     * Stays -1 unless the constructor runs with a context. It decides whether a row gets the
     * delete long-press.
     */
    private long userId = -1;
    private boolean commentsEnabled;

    /**
     * context, userId, screenSize and photoMaxHeight are set only when context is non-null, and
     * onBindViewHolder reads all of them. Photo loading and deletion cast context to Activity.
     */
    public PikirlerAdapter(Context context, ArrayList<Pikir> pikirList, boolean commentsEnabled, OnPhotoListener photoListener) {
        this.pikirList = pikirList;
        this.commentsEnabled = commentsEnabled;
        onPhotoListener = photoListener;

        if (context != null) {
            this.context = context;
            this.userId = Hoard.getUserId();
            screenSize = U.getScreenSize(context);
            photoMaxHeight = (int) Math.round(screenSize[1] * 0.7);
        }
    }

    @Override
    public int getItemCount() {
        return pikirList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pikir, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The lambdas below capture this position, so photo taps report the row index from bind
        // time until the row is rebound.
        final Pikir mPikir = pikirList.get(position);

        // Shared by the row click and by the comment pager, so tapping a comment opens the post
        // the same way as tapping the row.
        View.OnClickListener openPikirListener = view -> {
            A.trackClickEvent("PikirListItem");
            IntentManager.with(context).openPikirForActivityResult(mPikir.getId(), mPikir);
        };

        ImageUtils.avatarThumb(context, Photo.avatarThumb(mPikir.getAuthorAvatarPath()), holder.avatar);
        holder.author.setText(mPikir.getAuthorName());
        holder.date.setText(DateUtil.getTimeAgo(new Date(mPikir.getTimestamp())));
        holder.commentCount.setText(String.valueOf(mPikir.getCommentCount()));

        String pikirText = mPikir.getText();
        // A null text is treated as empty, and text that is blank after trimming hides the text
        // view.
        if (pikirText == null) pikirText = "";
        if (pikirText.trim().length() == 0) {
            U.hideView(holder.pikir);
        } else {
            U.showView(holder.pikir);
            // Longer texts keep their first 400 characters plus "..": for example, 450 characters
            // become 402.
            int limit = 400;
            if (pikirText.length() > limit) {
                holder.pikir.setText(String.format("%s..", pikirText.substring(0, limit)));
            } else {
                holder.pikir.setText(pikirText);
            }
            U.hashtifyAndMentionify(holder.pikir);
            holder.pikir.setTextIsSelectable(false);
        }

        // One photo gets a full-width image sized to its proportions; several photos go to the
        // horizontal strip instead.
        if (mPikir.photosAvailable()) {
            holder.photos(true);
            if (mPikir.isSinglePhoto()) {
                holder.togglePhotos(true);
                Photo photo = mPikir.getSinglePhoto();
                // Runs before the height is computed, so the layout uses the limited width and
                // height.
                photo.limitSize();
                holder.gif(photo.isGif());
                int calculatedHeight = U.calculateProportionalHeight(screenSize[0], photo.getWidth(), photo.getHeight(), photoMaxHeight);
                // The width fills the row and the height keeps the photo's
                // proportions, capped at photoMaxHeight.
                holder.photo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, calculatedHeight));

                // Records on the Photo whether its thumbnail loaded. The cast needs the adapter to
                // have been built with an Activity.
                ImageUtils.loadPhotoThumb((Activity) context, photo, holder.photo, new GlideDrawableListener() {
                    @Override
                    public void onSuccess(GlideDrawable resource, String url) {
                        photo.setThumbnailLoaded(true);
                    }

                    @Override
                    public void onFail(Exception e, String url) {
                        photo.setThumbnailLoaded(false);
                    }
                });

                holder.photo.setOnClickListener(v -> {
                    A.trackClickEvent("PikirListAdapterImage");
                    // A single photo always reports inner index 0.
                    onPhotoListener.onPhotoClick(photo, new ImagePosition(position, 0), holder.photo);
                });
            } else {
                holder.togglePhotos(false);

                // The strip reports only its own index, so this wrapper adds the row position
                // before calling the outer listener.
                HorizontalPhotosAdapter.OnPhotoListener innerOnPhotoListener = (photo, innerPosition, image) -> onPhotoListener.onPhotoClick(photo, new ImagePosition(position, innerPosition), image);
                // A new layout manager and adapter are set on every bind, replacing whatever the
                // recycled holder showed before.
                holder.photos.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
                HorizontalPhotosAdapter mImagesAdapter = new HorizontalPhotosAdapter(this.context, mPikir.getPhotos(), innerOnPhotoListener);
                holder.photos.setAdapter(mImagesAdapter);
            }
        } else {
            holder.photos(false);
        }

        if (mPikir.hasSharedBlog()) {
            U.showView(holder.blog);
            holder.blogTitle.setText(mPikir.getSharedBlogTitle());
            holder.blogAuthor.setText(mPikir.getSharedBlogAuthor());
            ImageUtils.avatarThumb(context, Photo.avatarThumb(mPikir.getSharedBlogAuthorAvatar()), holder.blogAuthorAvatar);

            holder.blog.setOnClickListener(v -> {
                A.trackClickEvent("PikirListAdapterBlog");
                IntentManager.with(context).openBlog(mPikir.getSharedBlogId(), false, 0L);
            });
        } else {
            U.hideView(holder.blog);
        }

        // Comments appear only when the adapter allows them and this post has some. The divider is
        // shown or hidden together with them.
        if (commentsEnabled) {
            if (mPikir.commentsAvailable()) {
                U.showView(holder.comments);
                U.showView(holder.divider);
                PikirCommentRecyclerAdapter pikirCommentsAdapter = new PikirCommentRecyclerAdapter(mPikir.getComments(), openPikirListener);
                holder.comments.setAdapter(new PikirCommentInfiniteAdapterWrapper(pikirCommentsAdapter));
            } else {
                U.hideView(holder.comments);
                U.hideView(holder.divider);
            }
        } else {
            U.hideView(holder.comments);
            U.hideView(holder.divider);
        }

        // Only the author or an admin may delete a pikir
        if (mPikir.getAuthorId() == userId || Config.isAdmin(userId)) {
            // Returning true consumes the long press, so the row's ordinary click does not fire as
            // well.
            holder.itemView.setOnLongClickListener(v -> {
                A.trackClickEvent("PikirListAdapterDelete");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppDialog);
                alertDialogBuilder.setTitle(R.string.pikirler_title);
                alertDialogBuilder.setMessage(R.string.pikirler_delete_confirm);
                alertDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    ApiHelper.deletePikir((Activity) context, mPikir.getId(), (Result result) -> {
                        // The pikir's place now, which rows deleted meanwhile may have moved. The
                        // range notify makes the following rows rebind with their shifted positions.
                        int index = pikirList.indexOf(mPikir);
                        // If the post is no longer in the list, indexOf gives -1 and remove
                        // throws. That exception falls through to the generic catch and is
                        // reported.
                        try {
                            pikirList.remove(index);
                            notifyItemRemoved(index);
                            notifyItemRangeChanged(index, pikirList.size());

                            U.addSuccess(holder.itemView, R.string.pikir_delete_success);
                        } catch (IllegalArgumentException iae) {
                            if (index == 0) {
                                notifyItemRangeChanged(1, pikirList.size());
                                U.addSuccess(holder.itemView, R.string.pikir_delete_success);
                            }
                        }catch (Exception e){
                            FirebaseCrash.report(e);
                        }
                    });
                });
                alertDialogBuilder.setNegativeButton(R.string.no, null);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return true;
            });
        } else {
            // Clears any delete handler a recycled holder kept from a post the user may not
            // delete.
            holder.itemView.setOnLongClickListener(null);
        }

        holder.avatar.setOnClickListener(view -> {
            A.trackClickEvent("PikirListItem.Avatar");
            IntentManager.with(context).openProfile(mPikir.getAuthorId());
        });
        
        // Set last, so a tap anywhere on the row outside its own clickable children opens the
        // post.
        holder.itemView.setOnClickListener(openPikirListener);
    }

    /**
     * innerPosition is the inner photo index. The strip only scrolls when that index lies
     * outside the visible range. Cast failures are caught and printed.
     */
    public void onPhotoPagerScroll(RecyclerView.ViewHolder holder, int innerPosition) {
        try {
            ViewHolder mViewHolder = (ViewHolder) holder;
            LinearLayoutManager layoutManager = (LinearLayoutManager) mViewHolder.photos.getLayoutManager();
            if (layoutManager != null) {
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // For example, with items 2 to 4 visible, inner index 5 scrolls the strip and
                // index 3 leaves it as it is.
                if (firstItemPosition > innerPosition || innerPosition > lastItemPosition) {
                    mViewHolder.photos.scrollToPosition(innerPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view a photo was shown in, for an ImagePosition reported by a tap. It uses the
     * same test the layout keeps, one photo meaning the single image view. Otherwise it asks the
     * strip for the holder at the inner index, which RecyclerView returns as null when that item
     * is not laid out. holder must be this adapter's ViewHolder, or the cast fails.
     */
    public ImageView getImage(RecyclerView.ViewHolder holder, ImagePosition position) {
        Pikir pikir = pikirList.get(position.getPosition());
        ImageView photo;

        ViewHolder mViewHolder = (ViewHolder) holder;

        if (pikir.getPhotos().size() == 1) {
            photo = mViewHolder.photo;
        } else {
            RecyclerView.ViewHolder mHolder = mViewHolder.photos.findViewHolderForLayoutPosition(position.getInnerPosition());
            photo = HorizontalPhotosAdapter.getImage(mHolder);
        }

        return photo;
    }

    /**
     * Fields stay package-private so the generated binder can assign them. ButterKnife fills them
     * when the holder is constructed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.author)
        TextView author;

        @Bind(R.id.date)
        TextView date;

        @Bind(R.id.pikir)
        TextView pikir;

        @Bind(R.id.authorAvatar)
        ImageView avatar;

        @Bind(R.id.photosWrapper)
        View photosWrapper;

        @Bind(R.id.image)
        ImageView photo;

        @Bind(R.id.gif)
        View gif;

        @Bind(R.id.images)
        RecyclerView photos;

        @Bind(R.id.blog)
        View blog;

        @Bind(R.id.blogTitle)
        TextView blogTitle;

        @Bind(R.id.blogAuthor)
        TextView blogAuthor;

        @Bind(R.id.blogAvatar)
        ImageView blogAuthorAvatar;

        @Bind(R.id.commentCount)
        TextView commentCount;

        @Bind(R.id.comments)
        WrapContentHeightViewPager comments;

        @Bind(R.id.divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows or hides the whole photo area for posts with or without photos.
         */
        public void photos(boolean show) {
            U.view(photosWrapper, show);
        }

        /**
         * Exactly one of the two photo views is visible: the single image when single is true,
         * otherwise the strip.
         */
        public void togglePhotos(boolean single) {
            U.view(photo, single);
            U.view(photos, !single);
        }

        public void gif(boolean isGif) {
            U.view(gif, isGif);
        }
    }


    /**
     * Receives the tapped photo, its row and inner index, and the ImageView showing it.
     */
    public interface OnPhotoListener {
        void onPhotoClick(Photo photo, ImagePosition position, ImageView preview);
    }
}
