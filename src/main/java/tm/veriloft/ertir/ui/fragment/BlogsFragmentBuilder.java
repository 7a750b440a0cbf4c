package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Every argument is optional, so there is no constructor parameter and any setter may be skipped.
 */
public final class BlogsFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Setter for {@code filterId}. 
   */
  public BlogsFragmentBuilder filterId(long filterId) {
    mArguments.putLong("filterId", filterId);
    return this;
  }

  /**
   * Setter for {@code filterIdType}. 
   */
  public BlogsFragmentBuilder filterIdType(@NonNull String filterIdType) {
    mArguments.putString("filterIdType", filterIdType);
    return this;
  }

  /**
   * Setter for {@code query}. 
   */
  public BlogsFragmentBuilder query(@NonNull String query) {
    mArguments.putString("query", query);
    return this;
  }

  /**
   * Injects the arguments from the bundle to annotated fields. This
   * must be called in your fragments {@code onCreate()} method to populate the annotated fields. 
   * 
   * @param fragment The Fragment to inject the arguments in
   */
  public static final void injectArguments(@NonNull BlogsFragment fragment) {
    // No exception on a missing Bundle or key: each absent value leaves the fragment field at
    // whatever it already holds.
    Bundle args = fragment.getArguments();
    if (args != null && args.containsKey("filterId")) {
      fragment.mFilterId = args.getLong("filterId");
    }
    if (args != null && args.containsKey("query")) {
      fragment.mQuery = args.getString("query");
    }
    if (args != null && args.containsKey("filterIdType")) {
      fragment.mFilterIdType = args.getString("filterIdType");
    }
  }

  /**
   * Creates a new instance of the BlogsFragment with all its arguments. 
   */
  @NonNull
  public BlogsFragment build() {
    BlogsFragment fragment = new BlogsFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Lets a subclass instance receive these arguments; keys that were never set stay absent and are
   * skipped on injection.
   */
  @NonNull
  public <F extends BlogsFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
