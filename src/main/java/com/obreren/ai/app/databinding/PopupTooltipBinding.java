/*
 * Binds the popup_tooltip layout: a LinearLayout holding an arrow image and a tooltip text view.
 * Inflate and bind follow one order, build the tree, then look up ivArrow and tvTooltip, and the
 * binding is created only when both lookups succeed.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class PopupTooltipBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final ImageView ivArrow;

	@NonNull
	public final TextView tvTooltip;

	private PopupTooltipBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivArrow,
			@NonNull TextView tvTooltip) {
		this.rootView = rootView;
		this.ivArrow = ivArrow;
		this.tvTooltip = tvTooltip;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static PopupTooltipBinding inflate(@NonNull LayoutInflater inflater) {
		// Shorthand for the three-argument inflate with no parent and no attaching.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static PopupTooltipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(R.layout.popup_tooltip, parent, false);
		// Attaching here instead of in inflate keeps root pointing at the inflated layout; an
		// attaching inflate would return the parent, which bind would then cast.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static PopupTooltipBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			id = R.id.iv_arrow;
			ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
			if (ivArrow == null) {
				break missingId;
			}

			id = R.id.tv_tooltip;
			TextView tvTooltip = ViewBindings.findChildViewById(rootView, id);
			if (tvTooltip == null) {
				break missingId;
			}

			return new PopupTooltipBinding((LinearLayout) rootView, ivArrow, tvTooltip);
		}
		// Only reached via break; with both children absent, id still names iv_arrow because it is
		// checked first.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
