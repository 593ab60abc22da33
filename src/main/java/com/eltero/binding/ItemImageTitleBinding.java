/*
 * Shows a NavigationItem's title and image resource in an inflated layout through a two-step
 * cycle. setItem and invalidateAll mark dirty bits under the object's lock and ask for a rebind;
 * executeBindings later takes and clears those bits and writes both views. The constructor maps
 * the view tree once into four slots, and only the guideline is located by its id.
 */
package com.eltero.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.items.NavigationItem;

/**
 * Binds a NavigationItem to an image and a title. Dirty bit 1 means the item changed and bit 2
 * means everything must be rebound; executeBindings() tests both through the mask 3.
 */
public class ItemImageTitleBinding extends android.databinding.ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the guideline's id to slot 3. The root, image and title fill slots 0 to 2 through their
     * binding tags, which the constructor then clears with setTag(null).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ConstraintLayout rootLayout;
    public final Guideline guideline;
    public final ImageView image;
    private NavigationItem item;
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1;
    public final TextView title;

    static {
        sViewsWithIds.put(R.id.guideline2, 3);
    }

    public ItemImageTitleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 is the slot count: 0 root, 1 image, 2 title, 3 guideline.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.guideline = (Guideline) bindings[3];
        this.image = (ImageView) bindings[1];
        this.image.setTag(null);
        this.title = (TextView) bindings[2];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which can drop bit 1, but bit 2 alone passes the mask 3 and
            // rebinds both views.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change is waiting to be applied by executeBindings().
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; any other id returns false and leaves the item
        // unchanged.
        if (1 == variableId) setItem((NavigationItem) variable);
        return 1 == variableId;
    }

    public void setItem(NavigationItem item) {
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public NavigationItem getItem() {
        return this.item;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setItem during the writes
            // below sets fresh bits and asks for another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        NavigationItem item = this.item;
        String itemTitle = null;
        int itemImageResource = 0;
        // With a null item the defaults stay, so the image gets resource 0 and the title null.
        if ((dirtyFlags & 3) != 0 && item != null) {
            itemTitle = item.getTitle();
            itemImageResource = item.getImageResource();
        }
        if ((dirtyFlags & 3) != 0) {
            this.image.setImageResource(itemImageResource);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemTitle);
        }
    }
}
