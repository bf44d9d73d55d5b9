/*
 * Binds the activity_transfer_file layout to two MaterialButtons, a MaterialToolbar and two
 * TextViews, with a LinearLayout as the root. inflate builds the tree from the layout resource and
 * passes it to bind. bind resolves each id below the root in a fixed order and calls the private
 * constructor once all five are present. If any is missing, bind throws NullPointerException with
 * that id's resource name, so no instance ever holds a null field.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityTransferFileBinding implements ViewBinding {
    /**
     * Typed as LinearLayout, unlike the ConstraintLayout roots of the other bindings here, so the
     * XML root must stay a LinearLayout or bind fails at its cast.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialButton btnBluetooth;
    @NonNull
    public final MaterialButton btnWifi;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvFooter;

    /**
     * Called only from bind, after every view has been found.
     */
    private ActivityTransferFileBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnBluetooth, @NonNull MaterialButton btnWifi,
            @NonNull MaterialToolbar toolbar, @NonNull TextView tvDescription,
            @NonNull TextView tvFooter) {
        this.rootView = rootView;
        this.btnBluetooth = btnBluetooth;
        this.btnWifi = btnWifi;
        this.toolbar = toolbar;
        this.tvDescription = tvDescription;
        this.tvFooter = tvFooter;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout itself; a caller showing this screen would pass it to
        // setContentView or add it to a container.
        return rootView;
    }

    @NonNull
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the root's layout_ attributes are not
        // turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached even when attaching is requested; passing parent still supplies
        // LayoutParams, and addView below performs the attachment, so parent must be non-null in
        // that case.
        View root = inflater.inflate(R.layout.activity_transfer_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTransferFileBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // Lookups stop at the first null; with both btn_bluetooth and tv_footer absent, the
            // error names btn_bluetooth only.
            id = R.id.btn_bluetooth;
            MaterialButton btnBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (btnBluetooth == null) {
                break missingId;
            }

            id = R.id.btn_wifi;
            MaterialButton btnWifi = ViewBindings.findChildViewById(rootView, id);
            if (btnWifi == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tv_description;
            TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_footer;
            TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
            if (tvFooter == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; a root that is not a LinearLayout
            // throws ClassCastException here.
            return new ActivityTransferFileBinding((LinearLayout) rootView, btnBluetooth, btnWifi,
                    toolbar, tvDescription, tvFooter);
        }
        // Maps the failed numeric id back to its resource name so the message says which view was
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
