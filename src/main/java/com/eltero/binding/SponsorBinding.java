/*
 * Binds a Sponsor to a sponsor card. It shows the name, a website button, and five social buttons
 * (Twitter, Facebook, Pinterest, LinkedIn, Instagram) that appear only when the sponsor has that
 * URL. setSponsor or setVariable with id 4 stores the sponsor, sets bit 1 and requests a rebind,
 * and the constructor's invalidateAll sets bit 2 for the first pass. executeBindings takes and
 * clears the flags under the lock, turns each URL into a visibility and the website URL into text,
 * and writes the views when bit 1 or 2 was set. The sponsor image is found by id and is not
 * written here.
 */
package com.eltero.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.model.Sponsor;

import java.net.URL;

/**
 * Binds a Sponsor to its card, using the same two-bit dirty scheme. The name goes to the text view
 * at index 1, and the website URL, as a string, goes to the website button.
 */
public class SponsorBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final Button websiteButton;
    public final ImageButton pinterestButton;
    public final ImageButton instagramButton;
    public final ImageButton facebookButton;
    public final ImageView sponsorImage;
    public final ImageButton linkedInButton;
    public final ImageButton twitterButton;
    private final CardView mboundView0;
    private final TextView mboundView1;
    private Sponsor mSponsor;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 8, the image, is the only view found by id; slots 0 to 7 carry binding tags.
        sViewsWithIds.put(R.id.sponsor_image, 8);
    }

    public SponsorBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots. Each cast must match the layout's view at that index or a ClassCastException
        // is thrown.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.facebookButton = (ImageButton) bindings[4];
        this.facebookButton.setTag(null);
        // The image keeps its tag since it was found by id and has no binding expression.
        this.sponsorImage = (ImageView) bindings[8];
        this.instagramButton = (ImageButton) bindings[6];
        this.instagramButton.setTag(null);
        this.linkedInButton = (ImageButton) bindings[5];
        this.linkedInButton.setTag(null);
        this.pinterestButton = (ImageButton) bindings[7];
        this.pinterestButton.setTag(null);
        this.twitterButton = (ImageButton) bindings[3];
        this.twitterButton.setTag(null);
        this.websiteButton = (Button) bindings[2];
        this.websiteButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        // Assigning 2 replaces a pending bit 1. That loses nothing, because executeBindings
        // rereads the current sponsor either way.
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit means a binding pass is still owed.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registers zero local fields, so no field change is ever handled.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet;
        // Id 4 is the sponsor; other ids return false, and a value that isn't a Sponsor throws
        // ClassCastException.
        if (4 == variableId) {
            setSponsor((Sponsor) variable);
            variableSet = true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSponsor(Sponsor Sponsor) {
        this.mSponsor = Sponsor;
        synchronized (this) {
            // OR keeps a pending full rebind, so flags of 2 become 3.
            this.mDirtyFlags |= 1;
        }
        // Property id 4 matches the id setVariable accepts.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public Sponsor getSponsor() {
        return this.mSponsor;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and resetting in one locked step lets a setSponsor that lands during binding
            // set a fresh bit and get its own pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Sponsor sponsor = this.mSponsor;
        // Example: flags 1 after setSponsor give 1 & 3 = 1, so the URLs are read and the views
        // written. Flags 0 skip both.
        long dirtyFlags2 = dirtyFlags & 3;
        String website = null;
        String sponsorName;
        int twitterVisibility;
        int facebookVisibility;
        int pinterestVisibility;
        int linkedInVisibility;
        int instagramVisibility;
        if (dirtyFlags2 != 0) {
            URL sponsorWebsite;
            URL sponsorTwitter;
            URL sponsorFacebook;
            URL sponsorPinterest;
            URL sponsorLinkedIn;
            URL sponsorInstagram;
            // With a null sponsor all six URLs are null. Every social button becomes GONE, and the
            // name and website texts are null.
            if (sponsor != null) {
                sponsorTwitter = sponsor.getTwitter();
                sponsorFacebook = sponsor.getFacebook();
                sponsorName = sponsor.getName();
                sponsorPinterest = sponsor.getPinterest();
                sponsorLinkedIn = sponsor.getLinkedIn();
                sponsorInstagram = sponsor.getInstagram();
                sponsorWebsite = sponsor.getWebsite();
            } else {
                sponsorWebsite = null;
                sponsorTwitter = null;
                sponsorFacebook = null;
                sponsorName = null;
                sponsorPinterest = null;
                sponsorLinkedIn = null;
                sponsorInstagram = null;
            }
            // Only a null URL hides a button. Any non-null URL shows it, whatever it points to.
            boolean sponsorTwitterNull = sponsorTwitter == null;
            boolean sponsorFacebookNull = sponsorFacebook == null;
            boolean sponsorPinterestNull = sponsorPinterest == null;
            boolean sponsorLinkedInNull = sponsorLinkedIn == null;
            boolean sponsorInstagramNull = sponsorInstagram == null;
            // Flag bits above 2 only record which branch was taken
            if (dirtyFlags2 != 0) {
                if (sponsorTwitterNull) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (sponsorFacebookNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (sponsorPinterestNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (sponsorLinkedInNull) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (sponsorInstagramNull) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            // website stays null when there is no URL, so the website button gets null text.
            if (sponsorWebsite != null) {
                website = sponsorWebsite.toString();
            }
            // GONE removes the button from the layout, so the row closes up.
            twitterVisibility = sponsorTwitterNull ? View.GONE : View.VISIBLE;
            facebookVisibility = sponsorFacebookNull ? View.GONE : View.VISIBLE;
            pinterestVisibility = sponsorPinterestNull ? View.GONE : View.VISIBLE;
            linkedInVisibility = sponsorLinkedInNull ? View.GONE : View.VISIBLE;
            // Example: a sponsor with only Twitter and a website set shows the Twitter button
            // (VISIBLE, 0) and hides the other four (GONE, 8). The website button is labelled with
            // the URL string.
            instagramVisibility = sponsorInstagramNull ? View.GONE : View.VISIBLE;
        } else {
            sponsorName = null;
            // These zeros are never applied, because the write block is skipped when no low bit is
            // set.
            twitterVisibility = 0;
            facebookVisibility = 0;
            pinterestVisibility = 0;
            linkedInVisibility = 0;
            instagramVisibility = 0;
        }
        // The branch bits above 2 leave the low bits as they were, so this test matches
        // dirtyFlags2.
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, sponsorName);
            this.facebookButton.setVisibility(facebookVisibility);
            this.instagramButton.setVisibility(instagramVisibility);
            this.linkedInButton.setVisibility(linkedInVisibility);
            this.pinterestButton.setVisibility(pinterestVisibility);
            this.twitterButton.setVisibility(twitterVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.websiteButton, website);
        }
    }
}
