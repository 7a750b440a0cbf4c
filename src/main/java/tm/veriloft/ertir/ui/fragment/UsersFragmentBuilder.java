package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Collects arguments under the keys that injectArguments reads back. Keys here and there must stay
 * identical.
 */
public final class UsersFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Creates a UsersFragmentBuilder with the required arguments
   */
  public UsersFragmentBuilder(@NonNull String listType, long userId) {
    mArguments.putString("listType", listType);
    mArguments.putLong("userId", userId);
  }

  /**
   * Creates a UsersFragmentBuilder with the required arguments
   */
  @NonNull
  public static UsersFragment newUsersFragment(@NonNull String listType, long userId) {
    return new UsersFragmentBuilder(listType, userId)
        .build();
  }

  /**
   * Adds the optional argument query
   */
  public UsersFragmentBuilder query(@NonNull String query) {
    // Used only by the "search" list type, where it replaces the user id in the request.
    mArguments.putString("query", query);
    return this;
  }

  /**
   * Injects the arguments with the key "userId", "listType", "query" into the fields of the annotated members 
   * of the passed target. When building the fragment use the corresponding builder 
   * e.g. {@code some.package.YourClassBuilder.newYourClassInstance(...)} instead.
   *
   * @param target
   *            The fragment where the fields annotated with &#064;Arg should get injected.
   */
  public static final void injectArguments(@NonNull UsersFragment target) {
    // A fragment built without this builder, or missing userId or listType, fails here with
    // IllegalStateException.
    Bundle arguments = target.getArguments();
    if (arguments == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    
    if (!arguments.containsKey("userId")) {
      throw new IllegalStateException("required argument userId is not set");
    }
    target.mUserId = arguments.getLong("userId");
    
    if (!arguments.containsKey("listType")) {
      throw new IllegalStateException("required argument listType is not set");
    }
    target.mListType = arguments.getString("listType");
    // Optional: when absent, mQuery keeps its previous value, null on a new fragment.
    if (arguments != null && arguments.containsKey("query")) {
      target.mQuery = arguments.getString("query");
    }
  }

  /**
   * Creates a new instance of the fragment {@link tm.veriloft.ertir.ui.fragment.UsersFragment} 
   * initialized with the arguments defined in the builder.
   */
  @NonNull
  public UsersFragment build() {
    UsersFragment fragment = new UsersFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Sets the arguments on the given fragment which has to be a subclass of {@link tm.veriloft.ertir.ui.fragment.UsersFragment} 
   * This will replace any previously set argument
   */
  @NonNull
  public <F extends UsersFragment> F build(@NonNull F fragment) {
    // Replaces any arguments already set on the fragment.
    fragment.setArguments(mArguments);
    return fragment;
  }
}
