/*
 * Runs the marking screen used while a recording is in progress. The user adds text notes, photos
 * from the camera or gallery, and time markers, and can edit text items inline in the list. A
 * RecordMarkViewModel keyed by the session id from the launching intent does the storing. onCreate
 * wires up the list, the buttons and the observers. The view model's LiveData then drives the
 * list, the elapsed-time label, the marker cooldown animation, progress and toasts, and a null
 * recording closes the screen. Text entry swaps the action bar for an input bar, and editItem
 * decides whether sending creates a new note or edits one.
 */
package com.obreren.ai.app.ui.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.databinding.ActivityRecordMarkBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.io.File;

/**
 * 标注页面
 */
public class RecordMarkActivity extends BaseActivity {

    /**
     * Written by start and read in onCreate.
     */
    private static final String EXTRA_SESSION_ID = "extra_session_id";
    /**
     * Saves the pending camera URI so it survives the activity being recreated while the camera
     * app is open. Without it, the TakePicture callback would find a null URI and drop the photo.
     */
    private static final String STATE_CAMERA_IMAGE_URI = "state_camera_image_uri";

    private ActivityRecordMarkBinding binding;
    private RecordMarkViewModel viewModel;
    private SlimAdapter adapter;

    @Nullable
    private RecordMarkItem.RecordMarkTextItem editItem;
    @Nullable
    private Uri cameraImageUri;

    /**
     * Animates the marker button label while the cooldown is active. It reposts itself every 500
     * ms until updateMarkerButtonState or onDestroy removes it.
     */
    private final Runnable markerDotRunnable = new Runnable() {
        private int dotCount = 0;
        @Override
        public void run() {
            // dotCount starts at 0, so the first run shows one dot. The label then cycles through
            // one, two and three dots and none, one full cycle every 2 seconds.
            dotCount = (dotCount + 1) % 4; // 循环 0,1,2,3
            StringBuilder dots = new StringBuilder(getString(R.string.file_label_marking));
            for (int i = 0; i < dotCount; i++) {
                dots.append(".");
            }
            binding.btnAddMarker.setText(dots.toString());
            binding.btnAddMarker.postDelayed(this, 500);
        }
    };

    /**
     * Result launchers are registered as field initializers because registerForActivityResult must
     * run before the activity is started. A null uri means the user cancelled the picker.
     */
    private final ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    viewModel.submitImage(uri);
                }
            });

    private final ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
                if (success && cameraImageUri != null) {
                    viewModel.submitImage(cameraImageUri);
                }
            });

    public static void start(Context context, int sessionId) {
        Intent intent = new Intent(context, RecordMarkActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable(STATE_CAMERA_IMAGE_URI);
        }
        binding = ActivityRecordMarkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 设置键盘处理
        setupKeyboardHandling(binding.getRoot());

        // Falls back to 0 when the extra is missing.
        int sessionId = getIntent().getIntExtra(EXTRA_SESSION_ID, 0);
        // The factory binds the session id. ViewModelProvider returns the same instance after a
        // configuration change, so the observers reattach to existing state.
        viewModel = new ViewModelProvider(this, new RecordMarkViewModel.Factory(App.getInstance(), sessionId)).get(RecordMarkViewModel.class);

        setupToolbar();
        setupList();
        setupActions();
        observeViewModel();
    }

    /**
     * A touch-down outside the visible input bar, while an EditText has focus, closes the bar and
     * discards its unsent text. The event is still passed to super, so the tap also reaches the
     * view under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 对文字输入框做单独处理
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() instanceof EditText
                && binding.layoutTextInput.getVisibility() == View.VISIBLE) {
            // Both the bar position and the raw touch point are in screen coordinates. For
            // example, a bar at y=1800 with height 200 and a tap at y=1700 gives y < loc[1], so
            // the bar closes.
            int[] loc = new int[2];
            binding.layoutTextInput.getLocationOnScreen(loc);
            float x = ev.getRawX();
            float y = ev.getRawY();
            // 判断是否在编辑区域外部
            if (x < loc[0]
                    || x > loc[0] + binding.layoutTextInput.getWidth()
                    || y < loc[1]
                    || y > loc[1] + binding.layoutTextInput.getHeight()) {
                hideTextInputLayout();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_IMAGE_URI, cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting runnable so it cannot touch the binding after destruction.
        binding.btnAddMarker.removeCallbacks(markerDotRunnable);
        super.onDestroy();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupList() {
        binding.rvLabels.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkTextItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_text_editable;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkTextItem> holder) {
                        // onInit runs once per view holder. The listeners read holder.itemData
                        // when they fire, so they follow whatever item the holder is currently
                        // bound to.
                        holder.with(R.id.et_content, view -> {
                            EditText editText = (EditText) view;
                            editText.setOnFocusChangeListener((v, hasFocus) -> {
                                // Leaving the field without pressing Enter restores the stored
                                // content and throws away the unsubmitted edit. After Enter,
                                // item.content already holds the edited text, so that text is what
                                // gets restored.
                                if (!hasFocus) {
                                    editText.setText(holder.itemData.content);
                                }
                            });
                            editText.setOnEditorActionListener((v, actionId, event) -> {
                                // Treats IME Done or a hardware Enter key-down as submit. Key-up
                                // events are ignored, so one Enter press does not submit twice.
                                boolean isEnter = actionId == EditorInfo.IME_ACTION_DONE
                                        || (event != null
                                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                        && event.getAction() == KeyEvent.ACTION_DOWN);
                                if (isEnter) {
                                    submitInlineTextIfChanged(holder, editText);
                                    editText.clearFocus();
                                    hideKeyboard();
                                    return true;
                                }
                                return false;
                            });
                        });
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkTextItem data, SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkTextItem> holder) {
                        holder.text(R.id.tv_timestamp, data.timeSpan)
                                .with(R.id.et_content, view -> {
                                    EditText editText = (EditText) view;
                                    // Skips the overwrite while the field has focus, so a list
                                    // refresh cannot wipe text being typed. It also skips it when
                                    // the text is already equal, which would otherwise reset the
                                    // cursor.
                                    if (!editText.hasFocus() && !TextUtils.equals(editText.getText().toString(), data.content)) {
                                        editText.setText(data.content);
                                    }
                                });
                    }
                })
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkImageItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_image;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkImageItem> holder) {
                        // Passes the tapped view for a shared-element transition, matching the
                        // transition name set in onBind.
                        holder.clicked(R.id.iv_preview, v -> ImagePreviewActivity.start(RecordMarkActivity.this, v, holder.itemData.showFilePath, holder.itemData.id, holder.itemData.timeSpan));
                        holder.clicked(R.id.btn_delete, v -> viewModel.deleteImage(holder.itemData));
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkImageItem data, SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkImageItem> holder) {
                        holder.text(R.id.tv_timestamp, data.timeSpan)
                                .with(R.id.iv_preview, imageView -> {
                                    ImageView iv = (ImageView) imageView;
                                    iv.setTransitionName("image_preview");
                                    // The same camera icon is shown both while loading and when
                                    // loading fails.
                                    Glide.with(imageView)
                                            .load(data.showFilePath)
                                            .placeholder(R.drawable.ic_recording_camera)
                                            .error(R.drawable.ic_recording_camera)
                                            .into(iv);
                                });
                    }
                })
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkPointItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_point;
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkPointItem data, SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkPointItem> holder) {
                        holder.text(R.id.tv_timestamp, data.timeSpan)
                                .text(R.id.tv_content, data.content);
                    }
                })
                .attachTo(binding.rvLabels);

        // After any insertion, including the first list submission, the list scrolls to its end.
        // last > 0 means at least two items, so a one-item list is not scrolled.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                int last = adapter.getItemCount() - 1;
                if (last > 0) {
                    binding.rvLabels.smoothScrollToPosition(last);
                }
            }
        });
    }

    private void setupActions() {
        binding.btnStop.setOnClickListener(v -> showStopRecordConfirmationDialog());
        binding.btnAddText.setOnClickListener(v -> {
            // Clearing editItem makes the input bar create a new text note instead of editing one.
            editItem = null;
            MobclickAgent.onEvent(RecordMarkActivity.this, "note_recording_input_click");
            showTextInputLayout();
        });
        binding.btnAddImage.setOnClickListener(v -> {
            MobclickAgent.onEvent(RecordMarkActivity.this, "note_recording_photo_click");
            showImageSourcePicker();
        });
        binding.btnAddMarker.setOnClickListener(v -> {
            MobclickAgent.onEvent(RecordMarkActivity.this, "note_recording_mark_click");
            viewModel.submitMarkerWithCooldown();
        });
        binding.btnTextSend.setOnClickListener(v -> submitTextInput());
        binding.etTextInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean isEnter = actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN);
            if (isEnter) {
                submitTextInput();
                return true;
            }
            return false;
        });
        binding.etTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The send button shows when editing an existing item or when the trimmed text is
                // not empty, so typing only spaces keeps it hidden.
                boolean hasContent = editItem != null || !TextUtils.isEmpty(text);
                toggleTextSendVisibility(hasContent);
            }
        });
        // The send button starts hidden until there is content.
        toggleTextSendVisibility(false);
    }

    private void showStopRecordConfirmationDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.file_label_stop_recording_title),
                getString(R.string.file_label_stop_recording_message),
                getString(R.string.file_label_stop_recording_action),
                getString(R.string.cancel),
                R.style.Widget_App_Button_Primary);
        // Confirming asks the view model to stop. The recording observer finishes the activity
        // once recording becomes null.
        dialog.setOnActionConfirmedListener(() -> viewModel.stopRecord());
        dialog.show(getSupportFragmentManager(), "StopRecordConfirmationDialog");
    }

    private void observeViewModel() {
        viewModel.recording.observe(this, recording -> {
            // Runs on every emission. A null recording stops the length timer and closes the
            // screen, while a non-null one restarts counting for its session.
            if (recording == null) {
                binding.btnStop.setImageResource(R.drawable.ic_recording_resume);
                // 停止定时器
                viewModel.stopCountRecordingLength();
                finish();
            } else {
                binding.btnStop.setImageResource(R.drawable.ic_recording_stop);
                viewModel.startCountRecordingLength(recording.sessionId);
            }
        });

        viewModel.recordingLength.observe(this, time -> binding.tvRecordLength.setText(time));

        viewModel.markerCooldownActive.observe(this, this::updateMarkerButtonState);

        viewModel.labels.observe(this, items -> {
            // Shows the empty-state layout only when the list is empty.
            binding.llNoContent.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.submitList(items);
        });

        viewModel.loading.observe(this, isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        viewModel.toastEvent.observe(this, this::showToast);
    }

    /**
     * Callbacks are removed first so repeated true emissions do not stack several runnables, which
     * would make the dots advance faster.
     */
    private void updateMarkerButtonState(Boolean cooling) {
        binding.btnAddMarker.removeCallbacks(markerDotRunnable);
        if (Boolean.TRUE.equals(cooling)) {
            binding.btnAddMarker.post(markerDotRunnable);
        } else {
            binding.btnAddMarker.setText(R.string.file_label_add_marker);
        }
        binding.btnAddMarker.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                Boolean.TRUE.equals(cooling) ? R.drawable.ic_recording_mark_highlight : R.drawable.ic_recording_mark,
                0,
                0
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results for request code 1001. If the extras report a deletion, the first image
        // item in the adapter with a matching id is deleted through the view model. With a missing
        // id of -1, normally no item matches.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            boolean deleted = data.getBooleanExtra("result_deleted", false);
            long id = data.getLongExtra("extra_id", -1);
            if (deleted) {
                adapter.getData().stream()
                        .filter(o -> o instanceof RecordMarkItem.RecordMarkImageItem && id == ((RecordMarkItem.RecordMarkImageItem) o).id)
                        .findFirst()
                        .ifPresent(item -> viewModel.deleteImage((RecordMarkItem.RecordMarkImageItem) item));
            }
        }
    }

    private void showTextInputLayout() {
        binding.layoutActions.setVisibility(View.GONE);
        binding.layoutTextInput.setVisibility(View.VISIBLE);
        // Focus is requested before the text is set, so the field is ready when the keyboard
        // opens.
        binding.etTextInput.requestFocus();
        if (editItem == null) {
            binding.etTextInput.setText("");
        } else {
            binding.etTextInput.setText(editItem.content);
        }
        // When editing, the send button shows at once, because an existing item counts as content
        // even if its text is empty.
        toggleTextSendVisibility(editItem != null);
        showKeyboard(binding.etTextInput);
    }

    private void hideTextInputLayout() {
        binding.layoutTextInput.setVisibility(View.GONE);
        binding.layoutActions.setVisibility(View.VISIBLE);
        // Clearing the text also fires afterTextChanged. That hides the send button only when no
        // item is being edited, so the explicit toggle after it covers the edit case too.
        binding.etTextInput.setText("");
        toggleTextSendVisibility(false);
        hideKeyboard();
    }

    private void toggleTextSendVisibility(boolean visible) {
        // Cancelling first stops an animation still in progress, so quick toggles cannot leave the
        // button half-faded. It fades in over 160 ms and out over 120 ms to 85% scale.
        binding.btnTextSend.animate().cancel();
        if (visible) {
            binding.btnTextSend.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(160)
                    .start();
        } else {
            binding.btnTextSend.animate()
                    .alpha(0f)
                    .scaleX(0.85f)
                    .scaleY(0.85f)
                    .setDuration(120)
                    .start();
        }
    }

    private void submitTextInput() {
        String content = binding.etTextInput.getText().toString().trim();
        // Submits when an item is being edited, even with empty content, or when new text is not
        // empty. The bar closes either way.
        if (editItem != null || !TextUtils.isEmpty(content)) {
            viewModel.submitText(editItem, content);
        }
        hideTextInputLayout();
    }

    /**
     * Compares the trimmed edit with the stored content and returns without doing anything when
     * they are equal. Otherwise it updates item.content before submitting, so the focus-loss
     * listener restores the new text rather than the old one.
     */
    private void submitInlineTextIfChanged(SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkTextItem> holder, EditText editText) {
        RecordMarkItem.RecordMarkTextItem item = holder.itemData;
        String original = item.content;
        String edited = editText.getText().toString().trim();
        if (TextUtils.equals(original, edited)) {
            return;
        }
        item.content = edited;
        viewModel.submitText(item, edited);
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        View focus = getCurrentFocus();
        // Falls back to the root view when nothing has focus, because the insets controller needs
        // a view.
        if (focus == null) {
            focus = binding.getRoot();
        }
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), focus);
        controller.hide(WindowInsetsCompat.Type.ime());
    }

    private void showImageSourcePicker() {
        ImageSourcePickerFragment.newInstance(new ImageSourcePickerFragment.ImageSourcePickerCallback() {
            @Override
            public void onTakePhoto() {
                // Makes sure the image directory exists before FileProvider maps a file inside it.
                // The result of mkdirs is ignored.
                File imageDir = Constants.IMAGE_DIR;
                if (!imageDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    imageDir.mkdirs();
                }
                // The file name comes from the current time in milliseconds. The authority must
                // match the FileProvider declared for this package. The URI is stored before
                // launch so the callback and saved state can both see it.
                cameraImageUri = FileProvider.getUriForFile(RecordMarkActivity.this, getPackageName() + ".fileprovider", new File(Constants.IMAGE_DIR, "camera_" + System.currentTimeMillis() + ".jpg"));
                cameraLauncher.launch(cameraImageUri);
            }

            @Override
            public void onChooseFromPhotos() {
                // The MIME filter limits the picker to images of any type.
                imagePicker.launch("image/*");
            }
        }).show(getSupportFragmentManager(), "ImageSourcePicker");
    }
}
