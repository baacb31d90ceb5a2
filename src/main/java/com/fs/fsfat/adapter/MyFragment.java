/*
 * Supplies the pages of a view pager from a list of fragments kept in order, so position i shows
 * the i-th fragment and the page count is the list size.
 */
package com.fs.fsfat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyFragment extends FragmentPagerAdapter {
    private ArrayList<Fragment> frag_List;


    public MyFragment(FragmentManager fm) {
        super(fm);
    }

    public MyFragment(FragmentManager fm, ArrayList<Fragment> frag_List) {
        super(fm);
        this.frag_List = frag_List;
    }

    @Override
    public Fragment getItem(int position) {
        return frag_List.get(position);
    }

    @Override
    public int getCount() {
        return frag_List.size();
    }

    /**
     * With an empty body, the base adapter's detach step is skipped, so a fragment that scrolls
     * out of range stays attached to its container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
