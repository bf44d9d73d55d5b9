/*
 * Gives typed access to the check icon, main icon and name text of the item_select_folder row.
 * Both inflate overloads end in bind, which resolves each child once; the instance then keeps
 * those references, so callers can reuse them without further lookups.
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

public final class ItemSelectFolderBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView ivCheck;

	@NonNull
	public final ImageView ivIcon;

	@NonNull
	public final TextView tvName;

	/**
	 * Private, so an instance exists only after bind has found every child, which is what backs
	 * the non-null fields.
	 */
	private ItemSelectFolderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
			@NonNull ImageView ivIcon, @NonNull TextView tvName) {
		this.rootView = rootView;
		this.ivCheck = ivCheck;
		this.ivIcon = ivIcon;
		this.tvName = tvName;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ItemSelectFolderBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ItemSelectFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// The parent is passed only so the inflater can derive layout params from it; attaching
		// happens solely through the addView below when attachToParent is true.
		View root = inflater.inflate(R.layout.item_select_folder, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ItemSelectFolderBinding bind(@NonNull View rootView) {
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

			id = R.id.tv_name;
			TextView tvName = ViewBindings.findChildViewById(rootView, id);
			if (tvName == null) {
				break missingId;
			}

			// The root is cast rather than looked up, so bind needs a ConstraintLayout root or it
			// throws ClassCastException.
			return new ItemSelectFolderBinding((ConstraintLayout) rootView, ivCheck, ivIcon, tvName);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
