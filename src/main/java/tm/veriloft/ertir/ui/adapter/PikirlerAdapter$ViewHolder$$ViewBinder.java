/*
 * Copies the row layout's views into the fields of a PikirlerAdapter.ViewHolder, and clears those
 * fields again. bind looks up each id in the source view through the finder. It casts the result
 * to the field's type, or stores it directly when the field is a plain View. unbind nulls the same
 * fifteen fields that bind filled. The holder triggers bind from its constructor, so every field
 * is set before the adapter reads it.
 */
package tm.veriloft.ertir.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class PikirlerAdapter$ViewHolder$$ViewBinder<T extends PikirlerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view that the holder hands to ButterKnife.bind. The quoted text in each
   * lookup names the field, so a missing view reports which field could not be filled.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.pikir, "field 'pikir'");
    target.pikir = finder.castView(view, R.id.pikir, "field 'pikir'");
    // The field names differ from the ids here: authorAvatar fills avatar, and further down
    // blogAvatar fills blogAuthorAvatar.
    view = finder.findRequiredView(source, R.id.authorAvatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.authorAvatar, "field 'avatar'");
    // photosWrapper, gif, blog and divider are declared as plain View, so they are stored without
    // a cast.
    view = finder.findRequiredView(source, R.id.photosWrapper, "field 'photosWrapper'");
    target.photosWrapper = view;
    view = finder.findRequiredView(source, R.id.image, "field 'photo'");
    target.photo = finder.castView(view, R.id.image, "field 'photo'");
    view = finder.findRequiredView(source, R.id.gif, "field 'gif'");
    target.gif = view;
    view = finder.findRequiredView(source, R.id.images, "field 'photos'");
    target.photos = finder.castView(view, R.id.images, "field 'photos'");
    view = finder.findRequiredView(source, R.id.blog, "field 'blog'");
    target.blog = view;
    view = finder.findRequiredView(source, R.id.blogTitle, "field 'blogTitle'");
    target.blogTitle = finder.castView(view, R.id.blogTitle, "field 'blogTitle'");
    view = finder.findRequiredView(source, R.id.blogAuthor, "field 'blogAuthor'");
    target.blogAuthor = finder.castView(view, R.id.blogAuthor, "field 'blogAuthor'");
    view = finder.findRequiredView(source, R.id.blogAvatar, "field 'blogAuthorAvatar'");
    target.blogAuthorAvatar = finder.castView(view, R.id.blogAvatar, "field 'blogAuthorAvatar'");
    view = finder.findRequiredView(source, R.id.commentCount, "field 'commentCount'");
    target.commentCount = finder.castView(view, R.id.commentCount, "field 'commentCount'");
    view = finder.findRequiredView(source, R.id.comments, "field 'comments'");
    target.comments = finder.castView(view, R.id.comments, "field 'comments'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
  }

  /**
   * Releases every reference that bind stored, so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.author = null;
    target.date = null;
    target.pikir = null;
    target.avatar = null;
    target.photosWrapper = null;
    target.photo = null;
    target.gif = null;
    target.photos = null;
    target.blog = null;
    target.blogTitle = null;
    target.blogAuthor = null;
    target.blogAuthorAvatar = null;
    target.commentCount = null;
    target.comments = null;
    target.divider = null;
  }
}
