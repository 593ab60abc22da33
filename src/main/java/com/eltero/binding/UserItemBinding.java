/*
 * Fills a contact row: a ContactItem's name, title and company go into three text views, and the
 * company view is hidden when the item has no company. It follows the same dirty-flag cycle as the
 * other binding: setItem sets bit 1 and invalidateAll sets bit 2. executeBindings then takes and
 * clears the flags under the lock and rewrites all three views when either bit is set.
 */
package com.eltero.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.items.ContactItem;

public class UserItemBinding extends android.databinding.ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView companyText;
    public final ImageView avatar;
    public final View divider;
    public final TextView nameText;
    private ContactItem item;
    /**
     * All bits are set at start, so a rebind is pending from construction.
     */
    private long mDirtyFlags = -1;
    public final CheckBox selectedCheckBox;
    public final TextView titleText;
    public final ConstraintLayout rootLayout;

    static {
        // The avatar, checkbox and divider are found only by id and are never written by executeBindings(). Code
        // that fills them must do so outside this binding.
        sViewsWithIds.put(R.id.user_image_view, 4);
        sViewsWithIds.put(R.id.user_selected_checkbox, 5);
        sViewsWithIds.put(R.id.divider, 6);
    }

    public UserItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 root, 1 name, 2 title, 3 company, 4 avatar, 5 checkbox, 6 divider.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[6];
        this.companyText = (TextView) bindings[3];
        this.companyText.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.avatar = (ImageView) bindings[4];
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.selectedCheckBox = (CheckBox) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough, because bit 2 passes the mask 3 just as bit 1 does.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change is waiting to be applied by executeBindings().
        synchronized (this) {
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
        // Variable id 5 is the only one this binding takes; any other id returns false.
        if (5 == variableId) setItem((ContactItem) variable);
        return 5 == variableId;
    }

    public void setItem(ContactItem item) {
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public ContactItem getItem() {
        return this.item;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ContactItem item = this.item;
        // Only company is given null at its declaration, because the else branch below does not
        // assign it.
        String company = null;
        int companyVisibility;
        String name;
        String title;
        if ((dirtyFlags & 3) != 0) {
            name = null;
            companyVisibility = 0;
            title = null;
            if (item != null) {
                name = item.getName();
                title = item.getTitle();
                company = item.getCompany();
            }
            // Only null hides the company line; an empty string still counts as a company and
            // leaves the view visible.
            boolean hasCompany = company != null;
            if ((dirtyFlags & 3) != 0) {
                if (hasCompany) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // The company line is hidden when there is none
            companyVisibility = hasCompany ? View.VISIBLE : View.GONE;
        } else {
            // These values only satisfy Java's definite-assignment rule; the writes below need the
            // same flag bits and so never see them.
            name = null;
            companyVisibility = 0;
            title = null;
        }
        // Example: an item with a name and a title but a null company sets nameText and titleText
        // to those strings and gives companyText null text with visibility GONE.
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.companyText, company);
            this.companyText.setVisibility(companyVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, name);
        }
    }
}
