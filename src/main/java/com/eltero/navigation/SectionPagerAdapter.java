package com.eltero.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

import com.eltero.fragments.SpeakerFragment;
import com.eltero.model.Speaker;

/**
 * One page per speaker. The same position indexes the array for both the fragment and the title,
 * so pages and titles stay in step.
 */
public class SectionPagerAdapter extends o {

    private final Speaker[] sections;

    public SectionPagerAdapter(l fm, Speaker[] sections) {
        super(fm);
        this.sections = sections;
    }


    @Override
    public Fragment a(int position) {
        return SpeakerFragment.newInstance(sections[position]);
    }

    @Override
    public int b() {
        return sections.length;
    }

    @Override
    public CharSequence b(int position) {
        return titleAt(position);
    }

    public String titleAt(int position) {
        return sections[position].getFullName();
    }
}
