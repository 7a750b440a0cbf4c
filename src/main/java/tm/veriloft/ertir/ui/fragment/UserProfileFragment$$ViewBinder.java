/*
 * Binds the profile fragment's view fields to the views with matching ids under a given root, and
 * clears those fields again. bind looks up each required view by id and stores it, cast to the
 * field's type, on the target fragment. unbind nulls the same fifteen fields, so bind must run
 * before the fields are read, and unbind ends their use.
 */
package tm.veriloft.ertir.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

/**
 * Generic over T so that UserProfileFragment and any subclass share this binder; it writes the
 * package-private fields directly.
 */
public class UserProfileFragment$$ViewBinder<T extends UserProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each view is found first and then cast into its field.
    View view;
    // findRequiredView fails with the quoted field description if no view with the id exists under
    // source, so a layout without any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
    // The field is declared as a plain View, so the found view is stored without castView; the
    // same holds for userProfileButtons.
    view = finder.findRequiredView(source, R.id.generalWrapper, "field 'viewGeneralWrapper'");
    target.viewGeneralWrapper = view;
    view = finder.findRequiredView(source, R.id.info, "field 'infoViewInsertPoint'");
    target.infoViewInsertPoint = finder.castView(view, R.id.info, "field 'infoViewInsertPoint'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'profileAvatar'");
    target.profileAvatar = finder.castView(view, R.id.avatar, "field 'profileAvatar'");
    view = finder.findRequiredView(source, R.id.fullname, "field 'profileFullname'");
    target.profileFullname = finder.castView(view, R.id.fullname, "field 'profileFullname'");
    view = finder.findRequiredView(source, R.id.level, "field 'profileLevel'");
    target.profileLevel = finder.castView(view, R.id.level, "field 'profileLevel'");
    view = finder.findRequiredView(source, R.id.about, "field 'profileAbout'");
    target.profileAbout = finder.castView(view, R.id.about, "field 'profileAbout'");
    view = finder.findRequiredView(source, R.id.status, "field 'profileStatus'");
    target.profileStatus = finder.castView(view, R.id.status, "field 'profileStatus'");
    view = finder.findRequiredView(source, R.id.buttons, "field 'userProfileButtons'");
    target.userProfileButtons = view;
    view = finder.findRequiredView(source, R.id.friend, "field 'userProfileFriend'");
    target.userProfileFriend = finder.castView(view, R.id.friend, "field 'userProfileFriend'");
    view = finder.findRequiredView(source, R.id.friendDecline, "field 'userProfileFriendDecline'");
    target.userProfileFriendDecline = finder.castView(view, R.id.friendDecline, "field 'userProfileFriendDecline'");
    view = finder.findRequiredView(source, R.id.follow, "field 'userProfileFollow'");
    target.userProfileFollow = finder.castView(view, R.id.follow, "field 'userProfileFollow'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field stops the fragment from holding views after they are released;
    // code that runs later must expect null here.
    target.scrollView = null;
    target.refreshLayout = null;
    target.viewGeneralWrapper = null;
    target.infoViewInsertPoint = null;
    target.progressBar = null;
    target.retryButton = null;
    target.profileAvatar = null;
    target.profileFullname = null;
    target.profileLevel = null;
    target.profileAbout = null;
    target.profileStatus = null;
    target.userProfileButtons = null;
    target.userProfileFriend = null;
    target.userProfileFriendDecline = null;
    target.userProfileFollow = null;
  }
}
