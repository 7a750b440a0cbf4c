package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class BlogViewFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * blogId is the only required argument, so it is taken at construction and cannot be left out.
   */
  public BlogViewFragmentBuilder(long blogId) {
    mArguments.putLong("blogId", blogId);
  }

  /**
   * Static builder method. 
   */
  @NonNull
  public static BlogViewFragment newBlogViewFragment(long blogId) {
    return new BlogViewFragmentBuilder(blogId).build();
  }

  /**
   * Injects the arguments from the bundle to annotated fields. This
   * must be called in your fragments {@code onCreate()} method to populate the annotated fields. 
   * 
   * @param fragment The Fragment to inject the arguments in
   * @throws IllegalStateException If a required argument is not set
   */
  public static final void injectArguments(@NonNull BlogViewFragment fragment) {
    Bundle args = fragment.getArguments();
    // A fragment made with new BlogViewFragment() and no setArguments call fails here rather than
    // running with blogId unset.
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment "
          + "with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("blogId")) {
      throw new IllegalStateException("required argument blogId is not set");
    }
    fragment.mBlogId = args.getLong("blogId");
  }

  /**
   * Creates a new instance of the BlogViewFragment with all its arguments. 
   */
  @NonNull
  public BlogViewFragment build() {
    BlogViewFragment fragment = new BlogViewFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Lets a subclass instance receive the same arguments that build() would give.
   */
  @NonNull
  public <F extends BlogViewFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
