/*
 * Binds one Session to a session detail layout and keeps the views in step with it. The
 * constructor maps the layout's ten view slots once, clears the binding tags on the views that
 * carry expressions, and calls invalidateAll so that a first binding pass is pending. setItem or
 * setVariable stores the session, sets a dirty bit and asks for a rebind. executeBindings later
 * takes and clears the bits under the lock, reads every text from the session and writes them to
 * the views. The toolbar is found by id only and is never written here.
 */
package com.eltero.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.model.Session;

public class DetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final Button sessionRoomText;
    public final Button speakerName;
    public final Toolbar toolbar;
    public final TextView levelText;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView8;
    private Session mItem;
    /**
     * Starts with every bit set; the constructor replaces this with 2 through invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 9 holds the toolbar, the only view here found by id rather than by a binding tag.
        // Slots 0 through 8 are the bound views.
        sViewsWithIds.put(R.id.toolbar, 9);
    }

    public DetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns the 10 views indexed by slot. Each cast below must match the view
        // type the layout puts at that slot, or a ClassCastException is thrown.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing the tag removes the marker the layout used to find this view. Every bound view
        // below gets the same treatment.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.levelText = (TextView) bindings[7];
        this.levelText.setTag(null);
        this.sessionRoomText = (Button) bindings[6];
        this.sessionRoomText.setTag(null);
        this.speakerName = (Button) bindings[5];
        this.speakerName.setTag(null);
        // The toolbar keeps its tag, since it was found by id and has no binding expression.
        this.toolbar = (Toolbar) bindings[9];
        setRootTag(root);
        // Sets the full-rebind bit, so hasPendingBindings reports true until the first
        // executeBindings runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any pending item bit. That loses nothing, because bit 2 alone
            // already makes executeBindings reread mItem and rewrite every view.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Either bit, item or full rebind, counts as pending work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registers zero local fields, so there are no observed fields and this
        // always reports no change.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 2 is the item; any other id is ignored and returns false. A value that isn't
        // a Session throws ClassCastException.
        if (2 == variableId) setItem((Session) variable);
        return 2 == variableId;
    }

    public void setItem(Session Item) {
        this.mItem = Item;
        synchronized (this) {
            // OR keeps a full rebind that invalidateAll has already requested.
            this.mDirtyFlags |= 1;
        }
        // Notifies listeners of property id 2, the same id setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public Session getItem() {
        return this.mItem;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and resetting the flags in one locked step means a setItem that lands during
        // binding sets a fresh bit and gets its own pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String itemFormattedTime;
        String itemLevelDisplayText;
        String itemScheduledRoom;
        Session item = this.mItem;
        // Only bits 1 and 2 matter. After invalidateAll the flags are 2, and 2 & 3 = 2, so the
        // views are rewritten; a setItem on top makes them 3, with the same result.
        long dirtyFlags2 = dirtyFlags & 3;
        Spanned itemMarkdownDescription;
        String itemFormattedDate = null;
        String itemPrimaryCategoryDisplayText;
        String itemTitle;
        String itemSpeakerNames;
        // With a null item but dirty bits set, every text stays null and the views below are
        // cleared to null text.
        if (dirtyFlags2 != 0 && item != null) {
            itemFormattedDate = item.getFormattedDate();
            itemFormattedTime = item.getFormattedTime();
            itemPrimaryCategoryDisplayText = item.getPrimaryCategoryDisplayText();
            itemTitle = item.getTitle();
            itemLevelDisplayText = item.getLevelDisplayText();
            itemSpeakerNames = item.getSpeakerNames();
            itemScheduledRoom = item.getScheduledRoom();
            // The description is built with the root view's context and passed as a Spanned, so
            // setText keeps its spans.
            itemMarkdownDescription = item.getMarkdownDescription(getRoot().getContext());
        } else {
            itemFormattedTime = null;
            itemPrimaryCategoryDisplayText = null;
            itemMarkdownDescription = null;
            itemTitle = null;
            itemLevelDisplayText = null;
            itemSpeakerNames = null;
            itemScheduledRoom = null;
        }
        // Nothing is written when no low bit was set, so a rebind with nothing dirty leaves the
        // views untouched.
        if (dirtyFlags2 != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemFormattedDate);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemFormattedTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemPrimaryCategoryDisplayText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, itemMarkdownDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelText, itemLevelDisplayText);
            // The room and speaker names go onto buttons through the same text adapter, since
            // Button is a TextView.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sessionRoomText, itemScheduledRoom);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.speakerName, itemSpeakerNames);
        }
    }
}
