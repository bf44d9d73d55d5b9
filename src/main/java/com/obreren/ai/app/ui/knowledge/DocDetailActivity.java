/*
 * Shows one knowledge document with a question-and-answer chat about it: a header with the file's
 * details, the message list, and a footer of suggested questions. onCreate builds the list first
 * and subscribes to DocViewModel last, so each observer finds the adapters and header and footer
 * bindings ready. Every later change comes from LiveData: docDetail redraws the header, footer and
 * toolbar menu, and chatMessages replaces the list. User actions (send, like, copy, refresh,
 * rename, share, delete) go to the view model, which reports results back through event LiveData
 * handled here.
 */
package com.obreren.ai.app.ui.knowledge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.NoteMessage;
import com.obreren.ai.app.databinding.ActivityDocDetailBinding;
import com.obreren.ai.app.databinding.FooterNoteDetailBinding;
import com.obreren.ai.app.databinding.HeaderDocDetailBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.FileRenameDialog;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.record.FeedbackDialog;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.AdvanceAdapter;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.FileSizeUtils;

import java.io.File;
import java.util.List;

public class DocDetailActivity extends BaseActivity {
    /**
     * Intent key written by start and read back in onCreate, so both must use this same constant.
     */
    private static final String EXTRA_DOC_ID = "extra_doc_id";
    private ActivityDocDetailBinding binding;
    private DocViewModel viewModel;
    private SlimAdapter slimAdapter;
    private AdvanceAdapter advanceAdapter;
    private HeaderDocDetailBinding headerBinding;
    private FooterNoteDetailBinding footerBinding;

    public static void start(Context context, String docId) {
        Intent intent = new Intent(context, DocDetailActivity.class);
        intent.putExtra(EXTRA_DOC_ID, docId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before setupKeyboardHandling and the binding fields are
        // used below.
        binding = ActivityDocDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupKeyboardHandling(binding.getRoot(), binding.layoutInput);

        String docId = getIntent().getStringExtra(EXTRA_DOC_ID);
        // The factory hands the document id to DocViewModel; ViewModelProvider keeps the same
        // instance across configuration changes, so the id is only applied when it first creates
        // one.
        DocViewModel.Factory factory = new DocViewModel.Factory(getApplication(), docId);
        viewModel = new ViewModelProvider(this, factory).get(DocViewModel.class);

        // The list and header must exist before observeViewModel runs, because its callbacks write
        // into slimAdapter, headerBinding and footerBinding.
        setupToolbar();
        setupRecyclerView();
        observeViewModel();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        binding.rvDetail.setLayoutManager(new LinearLayoutManager(this));

        // One adapter holds both message types; each registered injector binds only items of its
        // own NoteMessage subclass to its own layout.
        slimAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<NoteMessage.UserNoteMessage>() {
                    @Override public int onGetLayoutResource() { return R.layout.item_note_chat_user; }
                    @Override public void onBind(NoteMessage.UserNoteMessage data, SlimAdapter.SlimViewHolder<NoteMessage.UserNoteMessage> holder) {
                        holder.text(R.id.tv_content, data.content);
                    }
                })
                .register(new SlimAdapter.SlimInjector<NoteMessage.AiNoteMessage>() {
                    @Override public int onGetLayoutResource() { return R.layout.item_note_chat_ai; }
                    @Override public void onInit(SlimAdapter.SlimViewHolder<NoteMessage.AiNoteMessage> holder) {
                        // Click handlers are set once per view holder and read holder.itemData
                        // when clicked, so a recycled holder always acts on the message it
                        // currently shows.
                        holder.clicked(R.id.btn_like, v -> viewModel.updateLike(holder.itemData))
                              .clicked(R.id.btn_dislike, v -> viewModel.updateDislike(holder.itemData, null, null))
                              .clicked(R.id.btn_copy, v -> {
                                  ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                  if (clip != null) {
                                      clip.setPrimaryClip(ClipData.newPlainText("answer", holder.itemData.content));
                                      showToast(getString(R.string.sn_copied));
                                  }
                              })
                              .clicked(R.id.btn_refresh, v -> {
                                  // Regenerates an answer by re-asking the nearest earlier user
                                  // message. For data [user "A", ai, user "B", ai], refresh on
                                  // index 3 scans index 2 and asks "B" again.
                                  List<?> data = slimAdapter.getData();
                                  // If the message is no longer in the list, indexOf gives -1, the
                                  // loop never runs, query stays empty and nothing is asked.
                                  int pos = data.indexOf(holder.itemData);
                                  String query = "";
                                  for (int i = pos - 1; i >= 0; i--) {
                                      Object item = data.get(i);
                                      if (item instanceof NoteMessage.UserNoteMessage) {
                                          query = ((NoteMessage.UserNoteMessage) item).content;
                                          break;
                                      }
                                  }
                                  if (!query.isEmpty()) viewModel.askQuestion(query);
                              });
                    }
                    @Override public void onBind(NoteMessage.AiNoteMessage data, SlimAdapter.SlimViewHolder<NoteMessage.AiNoteMessage> holder) {
                        // likeStatus 1 fills the thumbs-up icon and 2 fills the thumbs-down icon;
                        // any other value shows both plain.
                        holder.text(R.id.tv_content, data.content)
                              .image(R.id.btn_like, data.likeStatus == 1 ? R.drawable.ic_thumbs_up_ed : R.drawable.ic_thumbs_up)
                              .image(R.id.btn_dislike, data.likeStatus == 2 ? R.drawable.ic_thumbs_down_ed : R.drawable.ic_thumbs_down);
                    }
                });

        // The RecyclerView is bound to advanceAdapter, which wraps slimAdapter and adds the header
        // and footer views.
        advanceAdapter = new AdvanceAdapter(slimAdapter);
        headerBinding = HeaderDocDetailBinding.inflate(getLayoutInflater(), binding.rvDetail, false);
        // The footer is inflated now but only attached once a parsed document has suggested
        // questions.
        footerBinding = FooterNoteDetailBinding.inflate(getLayoutInflater(), binding.rvDetail, false);
        
        // 初始只添加 Header
        advanceAdapter.addHeader(headerBinding.getRoot());
        binding.rvDetail.setAdapter(advanceAdapter);

        binding.btnSend.setOnClickListener(v -> {
            // Trimming means a whitespace-only entry sends nothing, matching the button state set
            // by the watcher below.
            String question = binding.etQuestion.getText().toString().trim();
            if (!question.isEmpty()) {
                viewModel.askQuestion(question);
                binding.etQuestion.setText("");
            }
        });

        // 根据输入内容更新发送按钮状态
        binding.etQuestion.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same trim rule as the send click, so the button is enabled only when a
                // send would actually go through.
                boolean hasText = !s.toString().trim().isEmpty();
                updateSendButtonState(hasText);
            }
        });
        
        // The field starts empty, so the button starts disabled before any text change fires.
        updateSendButtonState(false);

        binding.btnDeleteFile.setOnClickListener(v -> showDeleteConfirmDialog());
    }

    private void updateSendButtonState(boolean hasText) {
        binding.btnSend.setEnabled(hasText);
        // Alpha 0.5 marks the disabled state visually, since enabling alone may not change how the
        // button looks.
        binding.btnSend.setAlpha(hasText ? 1.0f : 0.5f);
    }

    private void observeViewModel() {
        viewModel.docDetail.observe(this, this::updateDocUI);
        viewModel.chatMessages.observe(this, messages -> {
            // The whole list is replaced on every emission rather than patched item by item.
            slimAdapter.submitList(messages);
            if (!messages.isEmpty()) {
                // 延迟 500ms 后滚动到底部
                binding.rvDetail.postDelayed(() -> {
                    // The position counts from advanceAdapter, not slimAdapter, because header and
                    // footer share the same item positions as the messages.
                    binding.rvDetail.smoothScrollToPosition(advanceAdapter.getItemCount() - 1);
                }, 500);
            }
        });
        viewModel.exhaustEvent.observe(this, v -> AiLimitDialog.newInstance().show(getSupportFragmentManager(), "AiLimitDialog"));
        viewModel.showFeedbackDialogEvent.observe(this, message -> {
            FeedbackDialog dialog = FeedbackDialog.newInstance();
            // Submitting the dialog calls updateDislike a second time for the message carried by
            // the event, now with the reason and description.
            dialog.setOnFeedbackSubmitListener((reason, desc) -> viewModel.updateDislike(message, reason, desc));
            dialog.show(getSupportFragmentManager(), "FeedbackDialog");
        });
        // Deletion is requested from the confirmation dialog, but the screen only closes once the
        // view model reports success.
        viewModel.deleteSuccessEvent.observe(this, success -> { if (success) finish(); });
        viewModel.shareFileEvent.observe(this, this::shareFile);
        viewModel.progress.observe(this, show -> { if (show) showProgress(); else hideProgress(); });
        viewModel.toastEvent.observe(this, this::showToast);
    }

    /**
     * Runs on every docDetail emission, so each step here must be safe to repeat: it resets views,
     * menu and footer instead of adding to them.
     */
    private void updateDocUI(KnowledgeItemDoc doc) {
        headerBinding.tvTitle.setText(doc.title);
        headerBinding.tvDate.setText(doc.showCreateTime);
        headerBinding.tvFileDuration.setText(FileSizeUtils.f(doc.size));
        headerBinding.ivStatusTick.setVisibility(doc.isRead ? View.VISIBLE : View.GONE);

        // Chip Visuals
        int txtTextColor = ContextCompat.getColor(this, R.color.font_txt_chip);
        int txtChipBg = Color.parseColor("#E9FCF0");
        int pdfTextColor = ContextCompat.getColor(this, R.color.font_pdf_chip);
        int pdfChipBg = Color.parseColor("#FFF0F0");

        // The check is null-safe; every type other than "pdf" gets the text-file chip colours.
        boolean isPdf = "pdf".equals(doc.docType);
        headerBinding.chipFileType.setChipBackgroundColor(ColorStateList.valueOf(isPdf ? pdfChipBg : txtChipBg));
        headerBinding.chipFileType.setTextColor(isPdf ? pdfTextColor : txtTextColor);
        headerBinding.chipFileType.setText(doc.docType.toUpperCase());

        // Status handling
        if (doc.jxStatus == 2) { // Success
            headerBinding.tvParseStatus.setText(R.string.parsed);
            headerBinding.tvParseStatus.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9FCF0")));
            headerBinding.tvParseStatus.setTextColor(Color.parseColor("#12A150"));
            headerBinding.tvParseStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_ai_limit_dot_active, 0, 0, 0);
            
            binding.layoutInput.setVisibility(View.VISIBLE);
            binding.tvAiHint.setVisibility(View.VISIBLE);
            binding.layoutFailedActions.setVisibility(View.GONE);

            // The footer is shown only when there is at least one suggested question; an empty or
            // null list removes it.
            if (doc.expandJson != null && !doc.expandJson.isEmpty()) {
                advanceAdapter.addFooter(footerBinding.getRoot());
            } else {
                advanceAdapter.removeFooter(footerBinding.getRoot());
            }
            setupToolbarMenu(true);
        } else {
            headerBinding.tvParseStatus.setText(R.string.parse_failed);
            headerBinding.tvParseStatus.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFF0F0")));
            headerBinding.tvParseStatus.setTextColor(Color.parseColor("#E53935"));
            headerBinding.tvParseStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_ai_limit_dot_inactive, 0, 0, 0);
            
            binding.layoutInput.setVisibility(View.GONE);
            binding.tvAiHint.setVisibility(View.GONE);
            binding.layoutFailedActions.setVisibility(View.VISIBLE);
            
            advanceAdapter.removeFooter(footerBinding.getRoot());
            setupToolbarMenu(false);
        }

        // Clearing first keeps repeated updates from stacking duplicate question rows.
        footerBinding.layoutQuestions.removeAllViews();
        if (doc.expandJson != null) {
            // At most three questions are shown: a list of five adds indices 0 to 2, a list of two
            // adds both.
            for (int i = 0; i < Math.min(doc.expandJson.size(), 3); i++) {
                addInsightQuestion(doc.expandJson.get(i));
            }
            // The event is logged whenever expandJson is non-null, including an empty list and the
            // failed branch.
            MobclickAgent.onEvent(this, "note_ai_dialog_ai_divergence_count");
        }
    }

    private void setupToolbarMenu(boolean enable) {
        // Clearing first stops repeated calls from inflating the menu twice; when enable is false
        // the menu stays empty.
        binding.toolbar.getMenu().clear();
        if (enable) {
            binding.toolbar.inflateMenu(R.menu.menu_doc_detail);
            CharSequence title = binding.toolbar.getMenu().findItem(R.id.action_delete).getTitle();
            SpannableString spanString = new SpannableString(title);
            // The span covers the whole title so the entire delete label takes the red colour.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.toolbar.getMenu().findItem(R.id.action_delete).setTitle(spanString);

            binding.toolbar.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.action_share) {
                    viewModel.getShareFile();
                    return true;
                } else if (id == R.id.action_rename) {
                    // Rename needs the current title; if no document has loaded yet the click is
                    // consumed and nothing opens.
                    KnowledgeItemDoc doc = viewModel.docDetail.getValue();
                    if (doc != null) {
                        FileRenameDialog rd = FileRenameDialog.newInstance(doc.title);
                        rd.setOnRenameListener(viewModel::updateDocTitle);
                        rd.show(getSupportFragmentManager(), "FileRenameDialog");
                    }
                    return true;
                } else if (id == R.id.action_delete) {
                    showDeleteConfirmDialog();
                    return true;
                }
                return false;
            });
        }
    }

    private void shareFile(File file) {
        // Covers both a missing result and a file that has since been removed from disk.
        if (file == null || !file.exists()) {
            showToast(getString(R.string.share_file_not_found));
            return;
        }

        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_export)));
        } catch (Exception e) {
            showToast(getString(R.string.share_no_app));
        }
    }

    private void addInsightQuestion(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_note_insight_question, footerBinding.layoutQuestions, false);
        ((TextView) view.findViewById(R.id.tv_question)).setText(text);
        // Tapping a suggestion asks it exactly as if it had been typed, and logs a usage event.
        view.setOnClickListener(v -> {
            viewModel.askQuestion(text);
            MobclickAgent.onEvent(this, "note_ai_dialog_ai_divergence_use");
        });
        footerBinding.layoutQuestions.addView(view);
    }

    /**
     * Reached both from the failed-file delete button and from the toolbar menu; confirming calls
     * deleteDoc, and closing waits for deleteSuccessEvent.
     */
    private void showDeleteConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.delete_document_confirmation),
                getString(R.string.delete_document_message),
                getString(R.string.delete),
                getString(R.string.cancel),
                R.style.Widget_App_Button_Primary
        );
        dialog.setOnActionConfirmedListener(viewModel::deleteDoc);
        dialog.show(getSupportFragmentManager(), "DeleteDocDialog");
    }
}
