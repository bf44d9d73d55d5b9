/*
 * Shows one image full screen after a shared-element transition from the calling view. From there
 * the user can either close it with the reverse transition or send the image's id back as deleted.
 * start() packs the URL, id and time span into the intent and launches for a result. onCreate
 * reads the URL and id back, and the delete button returns them to the caller with RESULT_OK.
 */
package com.obreren.ai.app.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.obreren.ai.app.databinding.ActivityImagePreviewBinding;
import com.obreren.ai.app.ui.BaseActivity;

public class ImagePreviewActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TIME_SPAN = "extra_time_span";

    /**
     * Boolean result extra that only the delete button sets, always to true; the id travels back
     * under EXTRA_ID.
     */
    public static final String RESULT_DELETED = "result_deleted";

    private ActivityImagePreviewBinding binding;
    /**
     * Holds -1 when the launching intent carried no id.
     */
    private long id;

    public static void start(Activity activity, View sharedElement, String url, long id, String timeSpan) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TIME_SPAN, timeSpan);
        // "image_preview" is the same transitionName MarkFragment gives its thumbnails, which is
        // what pairs the source view with this screen for the animation.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, sharedElement, "image_preview");
        // Request code 1001 is how the launching activity's onActivityResult recognises this
        // preview's result.
        activity.startActivityForResult(intent, 1001, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImagePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        id = getIntent().getLongExtra(EXTRA_ID, -1);

        Glide.with(this)
                .load(getIntent().getStringExtra(EXTRA_URL))
                .into(binding.ivPreview);

        // Tapping the image closes with the reverse shared-element transition, whereas delete uses
        // a plain finish().
        binding.ivPreview.setOnClickListener(v -> supportFinishAfterTransition());

        binding.btnDelete.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra(RESULT_DELETED, true);
            result.putExtra(EXTRA_ID, id);
            setResult(RESULT_OK, result);
            finish();
        });

        // Back takes the same reverse-transition exit as a tap and sets no result, so the caller
        // receives RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    protected boolean isLight() {
        return false;
    }
}
