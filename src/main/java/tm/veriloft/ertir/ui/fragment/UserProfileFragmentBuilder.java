package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class UserProfileFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * userId is required, so it is taken at construction.
   */
  public UserProfileFragmentBuilder(long userId) {
    mArguments.putLong("userId", userId);
  }

  /**
   * Static builder method. 
   */
  @NonNull
  public static UserProfileFragment newUserProfileFragment(long userId) {
    return new UserProfileFragmentBuilder(userId).build();
  }

  /**
   * Injects the arguments from the bundle to annotated fields. This
   * must be called in your fragments {@code onCreate()} method to populate the annotated fields. 
   * 
   * @param fragment The Fragment to inject the arguments in
   * @throws IllegalStateException If a required argument is not set
   */
  public static final void injectArguments(@NonNull UserProfileFragment fragment) {
    Bundle args = fragment.getArguments();
    // Fails fast when the fragment was created without arguments, for example by calling its
    // constructor directly.
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment "
          + "with the corresponding FragmentArgs Builder? ");
    }
    // Without this check, a Bundle lacking userId would make getLong silently return 0.
    if (!args.containsKey("userId")) {
      throw new IllegalStateException("required argument userId is not set");
    }
    fragment.mUserId = args.getLong("userId");
  }

  /**
   * Creates a new instance of the UserProfileFragment with all its arguments. 
   */
  @NonNull
  public UserProfileFragment build() {
    UserProfileFragment fragment = new UserProfileFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Lets a subclass instance receive the same arguments.
   */
  @NonNull
  public <F extends UserProfileFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
