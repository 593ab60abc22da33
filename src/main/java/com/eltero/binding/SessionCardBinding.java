/*
 * Binds a SessionItem to a session list card: title, subtitle, speaker name, level, location, and
 * a favorite button whose text and colour follow the favorite state. setSession or setVariable
 * with id 2 stores the session, ORs in bit 1 and requests a rebind. executeBindings snapshots and
 * clears the flags under the lock, derives the texts and the button style, and writes them when a
 * low bit was set. The speaker and room rows, their icons and the learn-more button are found by
 * id and exposed to callers but not bound here.
 */
package com.eltero.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.viewModels.SessionItem;

/**
 * Binds a SessionItem to a session card, using the same scheme: bit 1 means the session
 * changed, bit 2 means a full rebind, and only these low two bits decide whether views are
 * written.
 */
public class SessionCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final Button favoriteButton;
    public final Button learnMoreButton;
    public final TextView locationText;
    public final LinearLayout sessionListRoom;
    public final LinearLayout sessionListSpeaker;
    public final ImageView sessionMapIcon;
    public final TextView levelText;
    public final ImageView sessionSpeakerIcon;
    public final TextView mboundView1;
    public final TextView nameText;
    private final CardView mboundView0;
    private final TextView titleText;
    private SessionItem mSession;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 7 to 11 are id-only views; slots 0 to 6 carry binding tags.
        sViewsWithIds.put(R.id.session_list_speaker, 7);
        sViewsWithIds.put(R.id.session_speaker_icon, 8);
        sViewsWithIds.put(R.id.session_list_room, 9);
        sViewsWithIds.put(R.id.session_map_icon, 10);
        sViewsWithIds.put(R.id.schedule_learn_more, 11);
    }

    public SessionCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twelve slots. Each cast below must match the layout's view at that index or a
        // ClassCastException is thrown.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.favoriteButton = (Button) bindings[6];
        this.favoriteButton.setTag(null);
        // Found by id, so it keeps its tag, as do the two row layouts and the two icons.
        this.learnMoreButton = (Button) bindings[11];
        this.locationText = (TextView) bindings[5];
        this.locationText.setTag(null);
        this.sessionListRoom = (LinearLayout) bindings[9];
        this.sessionListSpeaker = (LinearLayout) bindings[7];
        this.sessionMapIcon = (ImageView) bindings[10];
        this.levelText = (TextView) bindings[4];
        this.levelText.setTag(null);
        this.sessionSpeakerIcon = (ImageView) bindings[8];
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 requests a full rebind and replaces any pending bit 1. That is harmless,
            // because either bit makes executeBindings write every view.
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
        // Zero local fields are registered in the super call, so no field change is ever reported.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false and leaves the binding unchanged. A value that isn't
        // a SessionItem throws ClassCastException.
        if (2 == variableId) {
            setSession((SessionItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSession(SessionItem Session) {
        this.mSession = Session;
        synchronized (this) {
            // OR keeps a full rebind that invalidateAll has already requested.
            this.mDirtyFlags |= 1;
        }
        // Property id 2 matches the id setVariable accepts for the session.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public SessionItem getSession() {
        return this.mSession;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing together under the lock means a setSession during binding sets a
        // new bit that triggers another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SessionItem session = this.mSession;
        long dirtyFlags2 = dirtyFlags & 3;
        // Stays 0 only when nothing is dirty, and then it is never used. Whenever the views are
        // written it holds a resolved colour.
        int favoriteButtonColor = 0;
        String sessionLevel = null;
        String sessionName;
        String sessionTitle;
        String sessionSubtitle;
        String sessionLocation;
        String favoriteButtonText;
        if (dirtyFlags2 != 0) {
            boolean sessionFavorite;
            if (session != null) {
                sessionFavorite = session.isFavorite();
                sessionName = session.getName();
                sessionLevel = session.getLevel();
                sessionTitle = session.getTitle();
                sessionSubtitle = session.getSubtitle();
                sessionLocation = session.getLocation();
            } else {
                // A null session reads as not a favorite, so the button offers to add it, in
                // green. sessionLevel keeps its null start value.
                sessionFavorite = false;
                sessionName = null;
                sessionTitle = null;
                sessionSubtitle = null;
                sessionLocation = null;
            }
            // Flag bits above 2 only record which branch was taken
            if (dirtyFlags2 != 0) {
                if (sessionFavorite) {
                    dirtyFlags = dirtyFlags | 8 | 32;
                } else {
                    dirtyFlags = dirtyFlags | 4 | 16;
                }
            }
            // Example: a favorite session gets the remove_favorite string in colorRed. A
            // non-favorite or null session gets add_favorite in colorGreenNew. Both the string and
            // the colour are resolved through the button's own resources.
            favoriteButtonText = sessionFavorite ? this.favoriteButton.getResources().getString(R.string.remove_favorite) : this.favoriteButton.getResources().getString(R.string.add_favorite);
            favoriteButtonColor = getColorFromResource(this.favoriteButton, sessionFavorite ? R.color.colorRed : R.color.colorGreenNew);
        } else {
            sessionLocation = null;
            favoriteButtonText = null;
            sessionName = null;
            sessionTitle = null;
            sessionSubtitle = null;
        }
        // The branch bits never touch bits 1 and 2, so this test gives the same answer as
        // dirtyFlags2.
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, sessionTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.favoriteButton, favoriteButtonText);
            // The resolved colour int is applied directly as the button's text colour.
            this.favoriteButton.setTextColor(favoriteButtonColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.locationText, sessionLocation);
            // sessionLevel is null for a null session, so the level text is cleared along with the
            // others.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelText, sessionLevel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, sessionSubtitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, sessionName);
        }
    }
}
