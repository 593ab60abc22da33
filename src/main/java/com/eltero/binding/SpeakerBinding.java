/*
 * Binds a Speaker to a speaker profile layout. It shows the name, title, company and biography
 * texts, a website button labelled with the site URL, and Facebook, GitHub, LinkedIn and Twitter
 * buttons that appear only when the speaker has that link. setSpeaker or setVariable with id 3
 * stores the speaker, sets bit 1 and requests a rebind. executeBindings snapshots and clears the
 * flags under the lock, derives the texts and visibilities, and writes them when bit 1 or 2 was
 * set. The headshot is found by id and is never written here.
 */
package com.eltero.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltero.camper.R;
import com.eltero.model.Speaker;

import java.net.URL;

public class SpeakerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView nameText;
    public final ImageButton linkedInButton;
    public final ImageView headshot;
    public final ImageButton twitterButton;
    public final Button websiteButton;
    public final ImageButton facebookButton;
    public final ImageButton githubButton;
    private final LinearLayout mboundView0;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView9;
    private Speaker mSpeaker;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 10, the headshot, is the only id-only view; slots 0 to 9 carry binding tags.
        sViewsWithIds.put(R.id.speaker_headshot, 10);
    }

    public SpeakerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots. The casts below must match the layout's view at each index, or they throw
        // ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.linkedInButton = (ImageButton) bindings[8];
        this.linkedInButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.twitterButton = (ImageButton) bindings[7];
        this.twitterButton.setTag(null);
        this.websiteButton = (Button) bindings[4];
        this.websiteButton.setTag(null);
        // The headshot keeps its tag because it was found by id rather than by a binding tag.
        this.headshot = (ImageView) bindings[10];
        this.facebookButton = (ImageButton) bindings[5];
        this.facebookButton.setTag(null);
        this.githubButton = (ImageButton) bindings[6];
        this.githubButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 requests a full rebind and replaces any pending bit 1. Either bit makes every
            // view get rewritten.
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
        // No observable fields are registered (zero local fields in the super call), so this
        // always returns false.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is accepted; other ids return false, and a value that isn't a Speaker throws
        // ClassCastException.
        if (3 == variableId) setSpeaker((Speaker) variable);
        return 3 == variableId;
    }

    public void setSpeaker(Speaker Speaker) {
        this.mSpeaker = Speaker;
        synchronized (this) {
            // OR keeps a full rebind that was already requested, so after invalidateAll the flags
            // go from 2 to 3.
            this.mDirtyFlags |= 1;
        }

        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public Speaker getSpeaker() {
        return this.mSpeaker;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing together under the lock means a setSpeaker during binding sets
            // a fresh bit and gets its own pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Speaker speaker = this.mSpeaker;
        long dirtyFlags2 = dirtyFlags & 3;
        String title = null;
        // twitterVisibility starts at 0 (VISIBLE) and only becomes GONE when the Twitter value is
        // null. The other three visibilities are assigned on both paths.
        int twitterVisibility = 0;
        String company;
        String fullName;
        String biography;
        String website;
        int linkedInVisibility;
        int githubVisibility;
        int facebookVisibility;
        if (dirtyFlags2 != 0) {
            String linkedIn;
            URL url;
            String gitHub;
            String facebook;
            String twitter;
            // A null speaker gives null for every link, so all four social buttons become GONE and
            // every text, title included, is cleared.
            if (speaker != null) {
                company = speaker.getCompany();
                linkedIn = speaker.getLinkedIn();
                fullName = speaker.getFullName();
                url = speaker.getWebsite();
                gitHub = speaker.getGitHub();
                title = speaker.getTitle();
                biography = speaker.getPlainBiography();
                facebook = speaker.getFacebook();
                twitter = speaker.getTwitter();
            } else {
                twitter = null;
                company = null;
                linkedIn = null;
                fullName = null;
                url = null;
                gitHub = null;
                biography = null;
                facebook = null;
            }
            // Each null check decides one button. An empty string is not null, so it still shows
            // its button.
            boolean speakerLinkedInNull = linkedIn == null;
            boolean speakerGithubNull = gitHub == null;
            boolean speakerFacebookIsNull = facebook == null;
            boolean speakerTwitterIsNull = twitter == null;
            // Flag bits above 2 only record which branch was taken
            if (dirtyFlags2 != 0) {
                if (speakerLinkedInNull) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (speakerGithubNull) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (speakerFacebookIsNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (speakerTwitterIsNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            website = null;
            // Example: a speaker whose website URL is set gets that URL's toString() as the button
            // text. With no URL the button gets null text.
            if (url != null) {
                website = url.toString();
            }
            // GONE takes the button out of the layout, so a hidden button leaves no gap.
            linkedInVisibility = speakerLinkedInNull ? View.GONE : View.VISIBLE;
            githubVisibility = speakerGithubNull ? View.GONE : View.VISIBLE;
            facebookVisibility = speakerFacebookIsNull ? View.GONE : View.VISIBLE;
            // Example: a null twitter and a set GitHub give twitterVisibility View.GONE (8) and
            // githubVisibility View.VISIBLE (0).
            if (speakerTwitterIsNull) {
                twitterVisibility = View.GONE;
            }
        } else {
            biography = null;
            company = null;
            fullName = null;
            website = null;
            // These zeros (VISIBLE) are never applied, since the write block below is skipped when
            // no low bit is set.
            linkedInVisibility = 0;
            githubVisibility = 0;
            facebookVisibility = 0;
        }
        // The branch bits never change bits 1 and 2, so this test matches dirtyFlags2.
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, title);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, company);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, biography);
            this.facebookButton.setVisibility(facebookVisibility);
            this.githubButton.setVisibility(githubVisibility);
            this.linkedInButton.setVisibility(linkedInVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, fullName);
            this.twitterButton.setVisibility(twitterVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.websiteButton, website);
        }
    }
}
