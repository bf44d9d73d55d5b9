/*
 * Gives typed access to the check icon, option icon and label text of the item_share_option row.
 * Inflation and binding share one path: each inflate overload delegates to bind, so a view from
 * either route is checked the same way before any field is set.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class ItemShareOptionBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView ivCheck;

	@NonNull
	public final ImageView ivIcon;

	@NonNull
	public final TextView tvLabel;

	private ItemShareOptionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
			@NonNull ImageView ivIcon, @NonNull TextView tvLabel) {
		this.rootView = rootView;
		this.ivCheck = ivCheck;
		this.ivIcon = ivIcon;
		this.tvLabel = tvLabel;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ItemShareOptionBinding inflate(@NonNull LayoutInflater inflater) {
		// With a null parent and no attaching, the row is inflated without container layout params
		// and is left for the caller to place.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ItemShareOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflating with attachToRoot false keeps this method in control of attaching, which it
		// does by addView only when requested.
		View root = inflater.inflate(R.layout.item_share_option, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ItemShareOptionBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			id = R.id.iv_check;
			ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
			if (ivCheck == null) {
				break missingId;
			}

			id = R.id.iv_icon;
			ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
			if (ivIcon == null) {
				break missingId;
			}

			id = R.id.tv_label;
			TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
			if (tvLabel == null) {
				break missingId;
			}

			return new ItemShareOptionBinding((ConstraintLayout) rootView, ivCheck, ivIcon, tvLabel);
		}
		// Control arrives here only via break, with id holding the first ID that failed; if
		// iv_check and tv_label were both absent, the message would name iv_check.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
