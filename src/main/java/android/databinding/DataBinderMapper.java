/*
 * Resolves a layout to the binding object that wraps its inflated views. getLayoutId turns the tag
 * on a root view into a layout resource id, and getDataBinder turns that id plus the inflated root
 * into the matching binding. Both switches cover the same seven layouts, so a layout added to one
 * must be added to the other. Unknown layouts give null or 0 rather than throwing, and the
 * multi-root and variable-name lookups always answer null.
 */
package android.databinding;

import android.view.View;

import com.eltero.binding.DetailBinding;
import com.eltero.binding.ItemImageTitleBinding;
import com.eltero.binding.ProfileItemBinding;
import com.eltero.binding.SessionCardBinding;
import com.eltero.binding.SpeakerBinding;
import com.eltero.binding.SponsorBinding;
import com.eltero.binding.UserItemBinding;
import com.eltero.camper.R;

/**
 * What the data binding compiler would generate: DataBindingUtil finds the binding class of a
 * layout here, by layout id or by the "layout/NAME_0" tag on the layout's root.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    /**
     * Takes the already inflated root and its layout id. It constructs a new binding on every
     * call, so two calls for one view give two separate bindings.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_session_detail: return new DetailBinding(bindingComponent, view);
            case R.layout.item_social_media: return new ItemImageTitleBinding(bindingComponent, view);
            case R.layout.item_profile: return new ProfileItemBinding(bindingComponent, view);
            case R.layout.fragment_session_list_item: return new SessionCardBinding(bindingComponent, view);
            case R.layout.fragment_speaker_detail: return new SpeakerBinding(bindingComponent, view);
            case R.layout.fragment_sponsor_item: return new SponsorBinding(bindingComponent, view);
            case R.layout.item_user: return new UserItemBinding(bindingComponent, view);
        }
        // Any other id, including the 0 that getLayoutId returns for an unknown tag, ends here
        // with null.
        return null;
    }

    /**
     * Merge layouts bind several root views; none of the app's bound layouts is one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The tag is the layout name after "layout/" with a "_0" suffix, e.g. "layout/item_user_0"
     * gives R.layout.item_user. A Java switch on a String compares with equals, so a null tag
     * throws NullPointerException.
     */
    int getLayoutId(String tag) {
        switch (tag) {
            case "layout/activity_session_detail_0": return R.layout.activity_session_detail;
            case "layout/item_social_media_0": return R.layout.item_social_media;
            case "layout/item_profile_0": return R.layout.item_profile;
            case "layout/fragment_session_list_item_0": return R.layout.fragment_session_list_item;
            case "layout/fragment_speaker_detail_0": return R.layout.fragment_speaker_detail;
            case "layout/fragment_sponsor_item_0": return R.layout.fragment_sponsor_item;
            case "layout/item_user_0": return R.layout.item_user;
        }
        // 0 signals an unknown tag. Android resource ids are never 0, so it cannot be mistaken for
        // a real layout.
        return 0;
    }

    /**
     * The bindings pass their variable ids as plain numbers; there is no BR class, so no id has a
     * name.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
