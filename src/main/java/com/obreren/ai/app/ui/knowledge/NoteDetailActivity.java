/*
 * Shows one note: a header with its title, date and content, the question-and-answer chat below it
 * in a RecyclerView, an optional footer of suggested follow-up questions, and an input bar for new
 * questions. Every user action is forwarded to NoteViewModel, and the screen redraws only from
 * that model's LiveData. For that reason onCreate creates the view model before the toolbar, list
 * and observers that call it, and calls loadNoteDetail last. Editing opens another activity
 * through a result launcher, and the note is reloaded when it returns. Exported files leave
 * through a FileProvider URI and the system chooser.
 */
package com.obreren.ai.app.ui.knowledge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.data.entity.NoteMessage;
import com.obreren.ai.app.databinding.ActivityNoteDetailBinding;
import com.obreren.ai.app.databinding.FooterNoteDetailBinding;
import com.obreren.ai.app.databinding.HeaderNoteDetailBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.record.FeedbackDialog;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.AdvanceAdapter;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.io.File;
import java.util.List;

public class NoteDetailActivity extends BaseActivity {

    /**
     * Key for the note id passed from start to the view model factory.
     */
    private static final String EXTRA_NOTE_ID = "extra_note_id";
    private ActivityNoteDetailBinding binding;
    private NoteViewModel viewModel;
    private SlimAdapter slimAdapter;
    private AdvanceAdapter advanceAdapter;
    private HeaderNoteDetailBinding headerBinding;
    private FooterNoteDetailBinding footerBinding;

    /**
     * Registered at construction, as the result API requires before the activity starts; the
     * result code is ignored, so the note reloads even after a cancelled edit.
     */
    private final ActivityResultLauncher<Intent> noteEditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                viewModel.loadNoteDetail();
            });

    public static void start(Context context, String noteId) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoteDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupKeyboardHandling(binding.getRoot(), binding.layoutInput);

        // The factory hands the note id to the model; on recreation ViewModelProvider returns the
        // existing model.
        viewModel = new ViewModelProvider(this, new NoteViewModel.Factory(getApplication(), getIntent().getStringExtra(EXTRA_NOTE_ID)))
                .get(NoteViewModel.class);

        setupToolbar();
        setupRecyclerView();
        observeViewModel();

        // Runs on every onCreate, recreation included, so a retained model fetches again.
        viewModel.loadNoteDetail();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.toolbar.inflateMenu(R.menu.menu_note_detail);

        // The delete entry's title is rewrapped in a span to paint it red; the menu must already
        // be inflated so the item exists.
        CharSequence title = binding.toolbar.getMenu().findItem(R.id.action_delete).getTitle();
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.toolbar.getMenu().findItem(R.id.action_delete).setTitle(spannableString);

        binding.toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_share) {
                viewModel.getShareFile();
                return true;
            } else if (itemId == R.id.action_edit) {
                // Edit does nothing until a detail has loaded, since the editor is seeded with its
                // id, title and content.
                KnowledgeItemNote detail = viewModel.noteDetail.getValue();
                if (detail != null) {
                    Intent intent = NoteEditActivity.createIntent(this, detail.id, detail.title, detail.content);
                    noteEditLauncher.launch(intent);
                }
                return true;
            } else if (itemId == R.id.action_delete) {
                showDeleteConfirmDialog();
                return true;
            }
            return false;
        });
    }

    private void setupRecyclerView() {
        binding.rvDetail.setLayoutManager(new LinearLayoutManager(this));

        // Rows are matched to layouts by wrapper class: UserNoteMessage gets the user bubble and
        // AiNoteMessage gets the answer bubble with feedback buttons.
        slimAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<NoteMessage.UserNoteMessage>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_note_chat_user;
                    }

                    @Override
                    public void onBind(NoteMessage.UserNoteMessage data, SlimAdapter.SlimViewHolder<NoteMessage.UserNoteMessage> holder) {
                        holder.text(R.id.tv_content, data.content);
                    }
                })
                .register(new SlimAdapter.SlimInjector<NoteMessage.AiNoteMessage>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_note_chat_ai;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<NoteMessage.AiNoteMessage> holder) {
                        // Listeners are set once per holder and read holder.itemData at click
                        // time, so a recycled holder acts on the answer it currently shows. The
                        // dislike button passes no label or text.
                        holder.clicked(R.id.btn_like, v -> viewModel.updateLike(holder.itemData))
                                .clicked(R.id.btn_dislike, v -> viewModel.updateDislike(holder.itemData, null, null))
                                .clicked(R.id.btn_copy, v -> {
                                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (clipboardManager != null) {
                                        clipboardManager.setPrimaryClip(ClipData.newPlainText("answer", holder.itemData.content));
                                        showToast(getString(R.string.sn_copied));
                                    }
                                })
                                .clicked(R.id.btn_refresh, v -> {
                                    // 重新发问逻辑
                                    List<?> items = slimAdapter.getData();
                                    // Walks back from the answer to the nearest user row: for [Q1,
                                    // A1, Q2, A2], refreshing A2 at index 3 checks index 2 and
                                    // resends Q2. If the answer is not found, index is -1, the
                                    // loop does not run and nothing is sent.
                                    int index = items.indexOf(holder.itemData);
                                    String question = "";
                                    for (int i = index - 1; i >= 0; i--) {
                                        if (items.get(i) instanceof NoteMessage.UserNoteMessage) {
                                            question = ((NoteMessage.UserNoteMessage) items.get(i)).content;
                                            break;
                                        }
                                    }
                                    if (!question.isEmpty()) {
                                        viewModel.askQuestion(question);
                                    }
                                });
                    }

                    @Override
                    public void onBind(NoteMessage.AiNoteMessage data, SlimAdapter.SlimViewHolder<NoteMessage.AiNoteMessage> holder) {
                        // likeStatus 1 fills the thumbs-up, 2 fills the thumbs-down, and any other
                        // value shows both empty.
                        holder.text(R.id.tv_content, data.content)
                                .image(R.id.btn_like, data.likeStatus == 1 ? R.drawable.ic_thumbs_up_ed : R.drawable.ic_thumbs_up)
                                .image(R.id.btn_dislike, data.likeStatus == 2 ? R.drawable.ic_thumbs_down_ed : R.drawable.ic_thumbs_down);
                    }
                });

        // The wrapper adds the note header and the questions footer around the message rows; the
        // header is added once here and the footer is toggled in updateNoteUI.
        advanceAdapter = new AdvanceAdapter(slimAdapter);
        headerBinding = HeaderNoteDetailBinding.inflate(getLayoutInflater(), binding.rvDetail, false);
        footerBinding = FooterNoteDetailBinding.inflate(getLayoutInflater(), binding.rvDetail, false);

        advanceAdapter.addHeader(headerBinding.getRoot());

        binding.rvDetail.setAdapter(advanceAdapter);

        binding.btnSend.setOnClickListener(v -> {
            // Text is trimmed, so whitespace-only input is never sent; clearing the field
            // afterwards fires the watcher below, which disables the button again.
            String text = binding.etQuestion.getText().toString().trim();
            if (!text.isEmpty()) {
                viewModel.askQuestion(text);
                binding.etQuestion.setText("");
            }
        });

        binding.etQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState(!s.toString().trim().isEmpty());
            }
        });

        // Starts disabled because the field is empty when the screen opens.
        updateSendButtonState(false);
    }

    private void updateSendButtonState(boolean enabled) {
        binding.btnSend.setEnabled(enabled);
        // The disabled state is also shown by half opacity.
        binding.btnSend.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void observeViewModel() {
        viewModel.noteDetail.observe(this, detail -> {
            updateNoteUI(detail);
        });

        viewModel.chatMessages.observe(this, messages -> {
            // The scroll target is the wrapper's last position, which counts the header and any
            // footer, so the list ends on the footer when it is shown; the scroll waits 500 ms.
            slimAdapter.submitList(messages);
            if (!messages.isEmpty()) {
                binding.rvDetail.postDelayed(() -> {
                    binding.rvDetail.smoothScrollToPosition(advanceAdapter.getItemCount() - 1);
                }, 500);
            }
        });

        viewModel.exhaustEvent.observe(this, ignore -> {
            AiLimitDialog.newInstance().show(getSupportFragmentManager(), "AiLimitDialog");
        });

        viewModel.showFeedbackDialogEvent.observe(this, item -> {
            FeedbackDialog dialog = FeedbackDialog.newInstance();
            // Submitting the dialog calls updateDislike again for the same item, now with the
            // chosen label and text.
            dialog.setOnFeedbackSubmitListener((label, content) -> viewModel.updateDislike(item, label, content));
            dialog.show(getSupportFragmentManager(), "FeedbackDialog");
        });

        viewModel.deleteSuccessEvent.observe(this, success -> {
            // Only a true value closes the screen.
            if (success) {
                finish();
            }
        });

        viewModel.shareFileEvent.observe(this, this::shareFile);

        viewModel.progress.observe(this, isLoading -> {
            if (isLoading) showProgress();
            else hideProgress();
        });

        viewModel.toastEvent.observe(this, this::showToast);
    }

    /**
     * Runs on every detail update, each reload included, so the footer rows are cleared and
     * rebuilt each time instead of piling up.
     */
    private void updateNoteUI(KnowledgeItemNote detail) {
        headerBinding.tvTitle.setText(detail.title);
        headerBinding.tvDate.setText(detail.showCreateTime);
        headerBinding.tvContent.setText(detail.content);

        // Show the footer only when there are follow-up questions
        if (detail.expandJson != null && !detail.expandJson.isEmpty()) {
            advanceAdapter.addFooter(footerBinding.getRoot());
        } else {
            advanceAdapter.removeFooter(footerBinding.getRoot());
        }

        footerBinding.layoutQuestions.removeAllViews();
        if (detail.expandJson != null) {
            // At most three suggestions are shown: a list of five yields three rows, a list of two
            // yields two.
            for (int i = 0; i < Math.min(detail.expandJson.size(), 3); i++) {
                String q = detail.expandJson.get(i);
                addInsightQuestion(q);
            }
            // Logged whenever expandJson is non-null, even when it is empty and the footer is
            // hidden.
            MobclickAgent.onEvent(this, "note_ai_dialog_ai_divergence_count");
        }
    }

    private void addInsightQuestion(String question) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_note_insight_question, footerBinding.layoutQuestions, false);
        ((TextView) itemView.findViewById(R.id.tv_question)).setText(question);
        // Tapping a suggestion asks it directly, without going through the input field.
        itemView.setOnClickListener(v -> {
            viewModel.askQuestion(question);
            MobclickAgent.onEvent(this, "note_ai_dialog_ai_divergence_use");
        });
        footerBinding.layoutQuestions.addView(itemView);
    }

    private void showDeleteConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.delete_note_confirmation),
                getString(R.string.delete_note_message),
                getString(R.string.delete),
                getString(R.string.cancel),
                R.style.Widget_App_Button_Primary);
        // Deletion only starts after confirmation; the screen closes when deleteSuccessEvent
        // reports true.
        dialog.setOnActionConfirmedListener(() -> viewModel.deleteNote());
        dialog.show(getSupportFragmentManager(), "DeleteNoteDialog");
    }

    private void shareFile(File file) {
        // A null or missing file is reported as a toast instead of building a URI.
        if (file == null || !file.exists()) {
            showToast(getString(R.string.share_file_not_found));
            return;
        }

        // The authority is the package name plus .fileprovider and must match a provider declared
        // in the manifest, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                file
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the provider, based on the file name.
        shareIntent.setType(getContentResolver().getType(fileUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Lets the receiving app read the content URI, which it could not open otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // If no app can take the share, the failure becomes a toast instead of a crash.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_export)));
        } catch (Exception e) {
            showToast(getString(R.string.share_no_app));
        }
    }
}
