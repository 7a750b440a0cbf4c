/*
 * Renders a comment under a post as a RecyclerView row. The adapter item supplies its type id, its
 * layout and a shared factory that creates a ViewHolder, whose constructor binds the row views.
 * bindView then fills those views from the comment's data. All Parcel handling is inherited from
 * Comment, since this class adds no fields.
 */
package tm.veriloft.ertir.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.ImageUtils;

public class PikirComment extends Comment {

	/**
	 * One factory instance is shared by every PikirComment; it holds no state, so sharing is
	 * harmless.
	 */
	private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

	@Override
	public int getType() {
		return R.id.pikir;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.row_pikir_comment;
	}

	@Override
	public void bindView(RecyclerView.ViewHolder holder) {
		// The parent binds first, so the values set below win over anything the parent sets on the
		// same views.
		super.bindView(holder);
		ViewHolder viewHolder = (ViewHolder) holder;
		Context ctx = viewHolder.avatar.getContext();
		viewHolder.author.setText(getAuthorName());

		// Wraps the author's avatar path in an Avatar preset to the standard square avatar box, so
		// the image URL goes through ApiHelper.getAvatarUrl.
		ImageUtils.avatarThumb(ctx, Photo.avatarThumb(this.getAuthorAvatarPath()), viewHolder.avatar);
		viewHolder.comment.setText(getText());

		// Each row shows the comment as a single non-selectable line, cut with an ellipsis at the
		// end.
		viewHolder.comment.setTextIsSelectable(false);
		viewHolder.comment.setSingleLine();
		viewHolder.comment.setEllipsize(TextUtils.TruncateAt.END);

		// Runs after setText, so it works on the comment text already in the view.
		U.hashtifyAndMentionify(viewHolder.comment);
	}

	@Override
	public ViewHolderFactory<? extends ViewHolder> getFactory() {
		return FACTORY;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.author) TextView author;
		@Bind(R.id.comment) TextView comment;
		@Bind(R.id.date) TextView date;
		@Bind(R.id.avatar)
		public CircleImageView avatar;

		public ViewHolder(View view) {
			super(view);
			// Views are bound once per created holder, through the matching ViewBinder, so
			// bindView only has to set values.
			ButterKnife.bind(this, view);
		}
	}

	protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
		public ViewHolder create(View v) {
			return new ViewHolder(v);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public PikirComment() {
	}

	protected PikirComment(Parcel in) {
		super(in);
	}

	public static final Creator<PikirComment> CREATOR = new Creator<PikirComment>() {
		@Override
		public PikirComment createFromParcel(Parcel source) {
			return new PikirComment(source);
		}

		@Override
		public PikirComment[] newArray(int size) {
			return new PikirComment[size];
		}
	};
}
