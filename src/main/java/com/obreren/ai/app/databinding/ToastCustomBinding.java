/*
 * Binds the toast_custom layout, exposing its icon and text views as typed fields on a
 * ConstraintLayout root. Inflation hands the new tree to bind, which checks toast_icon then
 * toast_text and builds the binding only if both are present, otherwise it throws with the missing
 * name.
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

public final class ToastCustomBinding implements ViewBinding {
	/**
	 * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
	 * ConstraintLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView toastIcon;

	@NonNull
	public final TextView toastText;

	private ToastCustomBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView toastIcon,
			@NonNull TextView toastText) {
		this.rootView = rootView;
		this.toastIcon = toastIcon;
		this.toastText = toastText;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// attachToRoot is false here so the returned view is the layout's own root, which is what
		// bind expects to cast.
		View root = inflater.inflate(R.layout.toast_custom, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ToastCustomBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			id = R.id.toast_icon;
			ImageView toastIcon = ViewBindings.findChildViewById(rootView, id);
			if (toastIcon == null) {
				break missingId;
			}

			id = R.id.toast_text;
			TextView toastText = ViewBindings.findChildViewById(rootView, id);
			if (toastText == null) {
				break missingId;
			}

			return new ToastCustomBinding((ConstraintLayout) rootView, toastIcon, toastText);
		}
		// getResourceName converts the failing numeric id into its package:type/entry name for the
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
