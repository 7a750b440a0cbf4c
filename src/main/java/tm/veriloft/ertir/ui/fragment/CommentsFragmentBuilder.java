package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class CommentsFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * filterId and filterIdType are required, so both are set here; commentId is optional and has
   * its own setter.
   */
  public CommentsFragmentBuilder(long filterId, @NonNull String filterIdType) {
    mArguments.putLong("filterId", filterId);
    mArguments.putString("filterIdType", filterIdType);
  }

  /**
   * Static builder method. 
   */
  @NonNull
  public static CommentsFragment newCommentsFragment(long filterId, @NonNull String filterIdType) {
    return new CommentsFragmentBuilder(filterId, filterIdType).build();
  }

  /**
   * Setter for {@code commentId}. 
   */
  public CommentsFragmentBuilder commentId(long commentId) {
    mArguments.putLong("commentId", commentId);
    return this;
  }

  /**
   * Injects the arguments from the bundle to annotated fields. This
   * must be called in your fragments {@code onCreate()} method to populate the annotated fields. 
   * 
   * @param fragment The Fragment to inject the arguments in
   * @throws IllegalStateException If a required argument is not set
   */
  public static final void injectArguments(@NonNull CommentsFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment "
          + "with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("filterId")) {
      throw new IllegalStateException("required argument filterId is not set");
    }
    // mFilterId is assigned before filterIdType is checked, so a missing filterIdType throws after
    // mFilterId is already written.
    fragment.mFilterId = args.getLong("filterId");
    // When absent, commentId keeps whatever value the fragment already holds.
    if (args != null && args.containsKey("commentId")) {
      fragment.commentId = args.getLong("commentId");
    }
    if (!args.containsKey("filterIdType")) {
      throw new IllegalStateException("required argument filterIdType is not set");
    }
    fragment.mFilterIdType = args.getString("filterIdType");
  }

  /**
   * Creates a new instance of the CommentsFragment with all its arguments. 
   */
  @NonNull
  public CommentsFragment build() {
    CommentsFragment fragment = new CommentsFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Lets a subclass instance receive the same arguments that build() would give.
   */
  @NonNull
  public <F extends CommentsFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
