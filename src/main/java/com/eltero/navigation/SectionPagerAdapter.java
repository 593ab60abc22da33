/*
 * Shows one SpeakerDetailFragment page per speaker in the given array, titled with that speaker's
 * full name.
 */
package com.eltero.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eltero.fragments.SpeakerDetailFragment;
import com.eltero.model.Speaker;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private final Speaker[] sections;

    public SectionPagerAdapter(FragmentManager fm, Speaker[] sections) {
        super(fm);
        this.sections = sections;
    }


    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the speaker at that index on each call; the index must lie
        // within the array.
        return SpeakerDetailFragment.newInstance(sections[position]);
    }

    @Override
    public int getCount() {
        return sections.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleAt(position);
    }

    public String titleAt(int position) {
        return sections[position].getFullName();
    }
}
