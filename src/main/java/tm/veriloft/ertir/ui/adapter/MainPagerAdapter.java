/*
 * Supplies one blog-list page per category to a ViewPager. Each page is built with the category's
 * id as a filter of type "category", and the category title becomes the tab title. The list is not
 * copied and must be non-null, since every call reads it.
 */
package tm.veriloft.ertir.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import tm.veriloft.ertir.model.BlogCategory;
import tm.veriloft.ertir.ui.fragment.BlogsFragmentBuilder;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BlogCategory> blogCategoryList;

    public MainPagerAdapter(FragmentManager fragmentManager, ArrayList<BlogCategory> blogCategoryList) {
        super(fragmentManager);
        this.blogCategoryList = blogCategoryList;
    }

    @Override
    public int getCount() {
        return blogCategoryList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new BlogsFragmentBuilder()
            .filterId(blogCategoryList.get(position).getId())
            .filterIdType("category")
            .build();
    }

    @Override
    public String getPageTitle(int position) {
        return blogCategoryList.get(position).getTitle();
    }

}
