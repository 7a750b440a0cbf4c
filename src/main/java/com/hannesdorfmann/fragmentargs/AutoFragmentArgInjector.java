package com.hannesdorfmann.fragmentargs;

import tm.veriloft.ertir.ui.fragment.BlogViewFragment;
import tm.veriloft.ertir.ui.fragment.BlogViewFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.BlogsFragment;
import tm.veriloft.ertir.ui.fragment.BlogsFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.CommentsFragment;
import tm.veriloft.ertir.ui.fragment.CommentsFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.UserProfileFragment;
import tm.veriloft.ertir.ui.fragment.UserProfileFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.UsersFragment;
import tm.veriloft.ertir.ui.fragment.UsersFragmentBuilder;

/**
 * Written by hand in place of the class the FragmentArgs processor generates (no annotation
 * processing here); FragmentArgs.inject loads it by this name. Hands each fragment to the
 * injectArguments of its @FragmentWithArgs class, looking from the fragment's own class up through
 * its superclasses, so the most specific class wins.
 */
public final class AutoFragmentArgInjector implements FragmentArgsInjector {

    @Override
    public void inject(Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            if (type == BlogsFragment.class) {
                BlogsFragmentBuilder.injectArguments((BlogsFragment) target);
                return;
            }
            if (type == BlogViewFragment.class) {
                BlogViewFragmentBuilder.injectArguments((BlogViewFragment) target);
                return;
            }
            if (type == CommentsFragment.class) {
                CommentsFragmentBuilder.injectArguments((CommentsFragment) target);
                return;
            }
            if (type == UserProfileFragment.class) {
                UserProfileFragmentBuilder.injectArguments((UserProfileFragment) target);
                return;
            }
            if (type == UsersFragment.class) {
                UsersFragmentBuilder.injectArguments((UsersFragment) target);
                return;
            }
        }
    }
}
