/*
 * Builds a typed holder of the main screen's views from the activity_main layout, so callers use
 * fields instead of repeated view lookups. Both inflate overloads end in bind, which looks up
 * fifteen child views by id in a fixed order and fails fast on the first one absent. The id
 * variable in bind records the id being looked up, so the failure message names the view that
 * could not be found. Once built, the holder only reads: every field is final and set once in the
 * private constructor.
 */
package com.dallavan.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.dallavan.smsgateway.R;

/**
 * The public fields point at views inside the tree returned by getRoot, so they stay valid only
 * while that tree is in use; none of them is ever null, because bind throws rather than construct
 * with a missing view.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which lets the return type be narrowed to
     * LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView detailText;
    public final LinearLayout gatewayPanel;
    public final ScrollView logScroll;
    public final TextView logText;
    public final ScrollView pairPanel;
    public final AppCompatButton saveBtn;
    public final AppCompatButton scanBtn;
    public final EditText serverUrl;
    public final TextView simHint;
    public final Spinner simSpinner;
    public final AppCompatButton startStopBtn;
    public final View statusDot;
    public final TextView statusText;
    public final TabLayout tabLayout;
    public final EditText token;

    /**
     * Private so that a holder can only come from bind, which has already checked that every view
     * exists.
     */
    private ActivityMainBinding(
            LinearLayout rootView,
            TextView detailText,
            LinearLayout gatewayPanel,
            ScrollView logScroll,
            TextView logText,
            ScrollView pairPanel,
            AppCompatButton saveBtn,
            AppCompatButton scanBtn,
            EditText serverUrl,
            TextView simHint,
            Spinner simSpinner,
            AppCompatButton startStopBtn,
            View statusDot,
            TextView statusText,
            TabLayout tabLayout,
            EditText token) {
        this.rootView = rootView;
        this.detailText = detailText;
        this.gatewayPanel = gatewayPanel;
        this.logScroll = logScroll;
        this.logText = logText;
        this.pairPanel = pairPanel;
        this.saveBtn = saveBtn;
        this.scanBtn = scanBtn;
        this.serverUrl = serverUrl;
        this.simHint = simHint;
        this.simSpinner = simSpinner;
        this.startStopBtn = startStopBtn;
        this.statusDot = statusDot;
        this.statusText = statusText;
        this.tabLayout = tabLayout;
        this.token = token;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout parameters in the XML cannot be resolved against a
     * container; use this for an activity content view.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException; when false, parent may be null and the view is returned detached.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false even when attaching, because inflating with true would return
        // the parent instead of the layout root, and bind needs the layout root.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose subtree holds the expected ids, such as one inflated elsewhere, but
     * the root itself must be a LinearLayout or the final cast throws ClassCastException.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Reassigned before each lookup, so when a check fails and control falls out of the nest
        // it still holds the id that was not found.
        int id;
        id = R.id.detailText;
        // Searches the root's descendants, not the root itself; a view with this id but a
        // different class would fail on the assignment cast, not on the null check.
        TextView detailText = ViewBindings.findChildViewById(rootView, id);
        if (detailText != null) {
            id = R.id.gatewayPanel;
            LinearLayout gatewayPanel = ViewBindings.findChildViewById(rootView, id);
            if (gatewayPanel != null) {
                id = R.id.logScroll;
                ScrollView logScroll = ViewBindings.findChildViewById(rootView, id);
                if (logScroll != null) {
                    id = R.id.logText;
                    TextView logText = ViewBindings.findChildViewById(rootView, id);
                    if (logText != null) {
                        id = R.id.pairPanel;
                        ScrollView pairPanel = ViewBindings.findChildViewById(rootView, id);
                        if (pairPanel != null) {
                            id = R.id.saveBtn;
                            AppCompatButton saveBtn = ViewBindings.findChildViewById(rootView, id);
                            if (saveBtn != null) {
                                id = R.id.scanBtn;
                                AppCompatButton scanBtn = ViewBindings.findChildViewById(rootView, id);
                                if (scanBtn != null) {
                                    id = R.id.serverUrl;
                                    EditText serverUrl = ViewBindings.findChildViewById(rootView, id);
                                    if (serverUrl != null) {
                                        id = R.id.simHint;
                                        TextView simHint = ViewBindings.findChildViewById(rootView, id);
                                        if (simHint != null) {
                                            id = R.id.simSpinner;
                                            Spinner simSpinner = ViewBindings.findChildViewById(rootView, id);
                                            if (simSpinner != null) {
                                                id = R.id.startStopBtn;
                                                AppCompatButton startStopBtn = ViewBindings.findChildViewById(rootView, id);
                                                if (startStopBtn != null) {
                                                    id = R.id.statusDot;
                                                    View statusDot = ViewBindings.findChildViewById(rootView, id);
                                                    if (statusDot != null) {
                                                        id = R.id.statusText;
                                                        TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                                        if (statusText != null) {
                                                            id = R.id.tabLayout;
                                                            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                                                            if (tabLayout != null) {
                                                                id = R.id.token;
                                                                EditText token = ViewBindings.findChildViewById(rootView, id);
                                                                if (token != null) {
                                                                    // Reached only when all fifteen lookups returned
                                                                    // non-null views, the single path that returns a
                                                                    // holder.
                                                                    return new ActivityMainBinding(
                                                                            (LinearLayout) rootView,
                                                                            detailText,
                                                                            gatewayPanel,
                                                                            logScroll,
                                                                            logText,
                                                                            pairPanel,
                                                                            saveBtn,
                                                                            scanBtn,
                                                                            serverUrl,
                                                                            simHint,
                                                                            simSpinner,
                                                                            startStopBtn,
                                                                            statusDot,
                                                                            statusText,
                                                                            tabLayout,
                                                                            token);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // For example, if every lookup up to scanBtn succeeds but serverUrl is absent, id equals
        // R.id.serverUrl here and the full resource name of that id is looked up for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException carrying the resource name rather
        // than returning null, so callers need no null check on the result.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
