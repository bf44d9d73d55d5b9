/*
 * Binds the view_verification_code_input layout, which is inflated straight into a caller-supplied
 * parent rather than standing alone. It exposes six code box text views, an EditText,
 * linearLayoutCode and an error text view. The only inflate overload attaches the layout to parent
 * and then binds against parent itself, so getRoot returns that parent.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class ViewVerificationCodeInputBinding implements ViewBinding {
	/**
	 * Declared as plain View because it is whatever view bind receives, which for inflate is the
	 * caller's parent.
	 */
	@NonNull
	private final View rootView;

	@NonNull
	public final TextView codeBox1;

	@NonNull
	public final TextView codeBox2;

	@NonNull
	public final TextView codeBox3;

	@NonNull
	public final TextView codeBox4;

	@NonNull
	public final TextView codeBox5;

	@NonNull
	public final TextView codeBox6;

	@NonNull
	public final EditText editTextCode;

	@NonNull
	public final LinearLayout linearLayoutCode;

	@NonNull
	public final TextView textError;

	private ViewVerificationCodeInputBinding(@NonNull View rootView, @NonNull TextView codeBox1,
			@NonNull TextView codeBox2, @NonNull TextView codeBox3, @NonNull TextView codeBox4,
			@NonNull TextView codeBox5, @NonNull TextView codeBox6, @NonNull EditText editTextCode,
			@NonNull LinearLayout linearLayoutCode, @NonNull TextView textError) {
		this.rootView = rootView;
		this.codeBox1 = codeBox1;
		this.codeBox2 = codeBox2;
		this.codeBox3 = codeBox3;
		this.codeBox4 = codeBox4;
		this.codeBox5 = codeBox5;
		this.codeBox6 = codeBox6;
		this.editTextCode = editTextCode;
		this.linearLayoutCode = linearLayoutCode;
		this.textError = textError;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ViewVerificationCodeInputBinding inflate(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent) {
		// parent is required because the layout is added into it; a null parent fails here with a
		// message naming the argument instead of deeper in the inflater.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		// The two-argument inflate attaches to parent, so no separate addView is needed and there
		// is no way to leave the views detached.
		inflater.inflate(R.layout.view_verification_code_input, parent);
		// bind receives parent rather than the inflate result, so the lookups run over the
		// container that now holds the layout.
		return bind(parent);
	}

	@NonNull
	public static ViewVerificationCodeInputBinding bind(@NonNull View rootView) {
		// Each required child is looked up in turn; the first missing ID is reported.
		int id;
		missingId:
		{
			// Lookups run in this order: code_box_1 through code_box_6, then edit_text_code,
			// linear_layout_code and text_error; if code_box_3 is the first absent ID, the
			// exception names it even when text_error is absent as well.
			id = R.id.code_box_1;
			TextView codeBox1 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox1 == null) {
				break missingId;
			}

			id = R.id.code_box_2;
			TextView codeBox2 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox2 == null) {
				break missingId;
			}

			id = R.id.code_box_3;
			TextView codeBox3 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox3 == null) {
				break missingId;
			}

			id = R.id.code_box_4;
			TextView codeBox4 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox4 == null) {
				break missingId;
			}

			id = R.id.code_box_5;
			TextView codeBox5 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox5 == null) {
				break missingId;
			}

			id = R.id.code_box_6;
			TextView codeBox6 = ViewBindings.findChildViewById(rootView, id);
			if (codeBox6 == null) {
				break missingId;
			}

			id = R.id.edit_text_code;
			EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
			if (editTextCode == null) {
				break missingId;
			}

			id = R.id.linear_layout_code;
			LinearLayout linearLayoutCode = ViewBindings.findChildViewById(rootView, id);
			if (linearLayoutCode == null) {
				break missingId;
			}

			id = R.id.text_error;
			TextView textError = ViewBindings.findChildViewById(rootView, id);
			if (textError == null) {
				break missingId;
			}

			// rootView is stored without a cast, so any View type works as the root.
			return new ViewVerificationCodeInputBinding(rootView, codeBox1, codeBox2, codeBox3, codeBox4, codeBox5,
					codeBox6, editTextCode, linearLayoutCode, textError);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
