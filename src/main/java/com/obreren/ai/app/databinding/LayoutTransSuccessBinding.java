/*
 * Binds the layout_trans_success layout, exposing an add-speaker button and two RecyclerViews,
 * rvSpeakers and rvTranscripts, as typed fields. Inflate first builds the view tree and then calls
 * bind, which finds each child and constructs the binding only once all three exist.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class LayoutTransSuccessBinding implements ViewBinding {
	/**
	 * Returned by getRoot; its type is fixed to LinearLayout by the cast in bind.
	 */
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final ImageButton btnAddSpeaker;

	@NonNull
	public final RecyclerView rvSpeakers;

	@NonNull
	public final RecyclerView rvTranscripts;

	private LayoutTransSuccessBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAddSpeaker,
			@NonNull RecyclerView rvSpeakers, @NonNull RecyclerView rvTranscripts) {
		this.rootView = rootView;
		this.btnAddSpeaker = btnAddSpeaker;
		this.rvSpeakers = rvSpeakers;
		this.rvTranscripts = rvTranscripts;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static LayoutTransSuccessBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static LayoutTransSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing parent while attachToRoot is false lets the inflater build the root's layout
		// params from the parent without adding it yet.
		View root = inflater.inflate(R.layout.layout_trans_success, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static LayoutTransSuccessBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			// The button is checked first, so a layout lacking it reports btn_add_speaker whether
			// or not the lists are present.
			id = R.id.btn_add_speaker;
			ImageButton btnAddSpeaker = ViewBindings.findChildViewById(rootView, id);
			if (btnAddSpeaker == null) {
				break missingId;
			}

			id = R.id.rv_speakers;
			RecyclerView rvSpeakers = ViewBindings.findChildViewById(rootView, id);
			if (rvSpeakers == null) {
				break missingId;
			}

			id = R.id.rv_transcripts;
			RecyclerView rvTranscripts = ViewBindings.findChildViewById(rootView, id);
			if (rvTranscripts == null) {
				break missingId;
			}

			return new LayoutTransSuccessBinding((LinearLayout) rootView, btnAddSpeaker, rvSpeakers, rvTranscripts);
		}
		// id holds the ID that failed; getResourceName turns it into a readable package:type/entry
		// name for the exception message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
