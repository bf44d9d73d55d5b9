/*
 * Binds the popup_folder_actions card, exposing its delete and rename rows as LinearLayout fields.
 * Either inflate overload produces the view and passes it to bind, which returns a binding only
 * after both rows are found and otherwise throws.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class PopupFolderActionsBinding implements ViewBinding {
	@NonNull
	private final MaterialCardView rootView;

	@NonNull
	public final LinearLayout actionDelete;

	@NonNull
	public final LinearLayout actionRename;

	/**
	 * Private constructor; bind is the only way in, so both action fields are non-null.
	 */
	private PopupFolderActionsBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout actionDelete,
			@NonNull LinearLayout actionRename) {
		this.rootView = rootView;
		this.actionDelete = actionDelete;
		this.actionRename = actionRename;
	}

	@Override
	@NonNull
	public MaterialCardView getRoot() {
		return rootView;
	}

	@NonNull
	public static PopupFolderActionsBinding inflate(@NonNull LayoutInflater inflater) {
		// No parent is given, so the card is created detached and without parent layout params;
		// placing it is left to the caller.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static PopupFolderActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(R.layout.popup_folder_actions, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static PopupFolderActionsBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			id = R.id.action_delete;
			LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
			if (actionDelete == null) {
				break missingId;
			}

			id = R.id.action_rename;
			LinearLayout actionRename = ViewBindings.findChildViewById(rootView, id);
			if (actionRename == null) {
				break missingId;
			}

			// The card root comes from the cast, not a lookup, so a root that is not a
			// MaterialCardView throws ClassCastException here.
			return new PopupFolderActionsBinding((MaterialCardView) rootView, actionDelete, actionRename);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
