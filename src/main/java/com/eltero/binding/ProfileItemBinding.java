/*
 * Binds a ProfileItem to one profile row: a title, a subtitle, a value text and an icon. The
 * constructor maps seven slots, clears the tags of the root and the four bound views, and calls
 * invalidateAll. setItem or setVariable with id 1 stores the item and requests a rebind.
 * executeBindings takes and clears the dirty bits under the lock and, when bit 1 or 2 was set,
 * copies the item's fields into the views. The divider and guideline are found by id only and
 * never written.
 */
package com.eltero.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.items.ProfileItem;

public class ProfileItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final ConstraintLayout mboundView0;
    public final TextView mboundView4;
    public final TextView mboundView1;
    public final ImageView mboundView3;
    public final TextView mboundView2;

    public final Guideline guideline;
    public final View profileItemDivider;
    private ProfileItem mItem;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 5 and 6 are found by id. They have no binding expressions, so their tags are left
        // alone.
        sViewsWithIds.put(R.id.profile_item_divider, 5);
        sViewsWithIds.put(R.id.guideline, 6);
    }

    public ProfileItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, indexed 0 to 6. Each cast below must match the layout's view type at that
        // index.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.guideline = (Guideline) bindings[6];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // executeBindings() writes the title to index 4, the subtitle to 1, the icon to 3 and the
        // value to 2.
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.profileItemDivider = (View) bindings[5];
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone makes executeBindings rewrite every view, so dropping a pending bit 1
            // here loses nothing.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registers zero local fields, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 1 is accepted; other ids return false, and a value that isn't a ProfileItem
        // throws ClassCastException.
        if (1 == variableId) setItem((ProfileItem) variable);
        return 1 == variableId;
    }

    public void setItem(ProfileItem Item) {
        this.mItem = Item;
        synchronized (this) {
            // OR keeps a pending full rebind, so after invalidateAll the flags go from 2 to 3.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public ProfileItem getItem() {
        return this.mItem;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String itemValue;
        String itemSubtitle;
        ProfileItem item = this.mItem;
        // Starts at 0, so with a null item the icon view is given resource id 0 while the three
        // texts are given null.
        int itemIconResId = 0;
        long dirtyFlags2 = dirtyFlags & 3;
        String itemTitle = null;
        // Example: flags 1 after setItem give 1 & 3 = 1, so the item's fields are read. Flags 0
        // skip both the reads and the writes below.
        if (dirtyFlags2 != 0) {
            if (item != null) {
                itemTitle = item.getTitle();
                itemValue = item.getValue();
                itemIconResId = item.getIconResId();
                itemSubtitle = item.getSubtitle();
            } else {
                itemValue = null;
                itemSubtitle = null;
            }
        } else {
            itemValue = null;
            itemSubtitle = null;
        }
        if (dirtyFlags2 != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemSubtitle);
            this.mboundView3.setImageResource(itemIconResId);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemValue);
        }
    }
}
