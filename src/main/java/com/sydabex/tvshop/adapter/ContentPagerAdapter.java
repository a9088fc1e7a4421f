/*
 * Supplies a view pager with a replaceable list of shop fragments: setFragments swaps the whole
 * list and asks the pager to refresh, and getCount and getItem read straight from that list.
 */
package com.sydabex.tvshop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydabex.tvshop.shop.ShopFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private List<ShopFragment> fragments = new ArrayList<>();

    public ContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is cleared first, so a null or empty argument leaves the pager with no pages.
     */
    public void setFragments(List<ShopFragment> newFragments) {
        fragments.clear();

        if (newFragments != null && !newFragments.isEmpty()) {
            fragments.addAll(newFragments);
        }

        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
