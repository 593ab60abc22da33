/*
 * Builds one pager page per sponsor level from a map of level names to sponsors, and each page is
 * a fragment made for that level's title. The titles are computed once in the constructor, in the
 * order of Sponsor's level list. Both getItem and getPageTitle look titles up by position.
 */
package com.eltero.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eltero.fragments.SponsorLevelFragment;
import com.eltero.model.Sponsor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private final Map<String, List<Sponsor>> categories;
    private String[] titles;

    public CategoryPagerAdapter(FragmentManager fm, Map<String, List<Sponsor>> categories) {
        super(fm);
        this.categories = categories;

        // Sized to the map, so toArray below fills this array in place rather than allocating a
        // new one.
        titles = new String[this.categories.size()];
        titles = buildTitles();

    }

    // Keeps the level order and only the levels present in the map
    private String[] buildTitles() {

        ArrayList<String> list = new ArrayList<>();

        // Walks the fixed level list rather than the map keys, so the page order doesn't depend on
        // the map's iteration order.
        for (int i = 0; i < Sponsor.Companion.getLevels().length; i++) {

            if (categories.containsKey(Sponsor.Companion.getLevels()[i])) {
                list.add(Sponsor.Companion.getLevels()[i]);
            }
        }

        return list.toArray(titles);
    }


    @Override
    public Fragment getItem(int position) {

        return SponsorLevelFragment.Factory.newInstance(titleFor(position));

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleAt(position);
    }

    public String titleAt(int position) {
        return titleFor(position);
    }

    private String titleFor(int position) {
        return titles[position];
    }
}
