/*
 * Drives a signed-in launcher through its Files, AI and Me tabs in one Robolectric run. It checks
 * that each tab's fragment is visible under its tag and that the dialogs reached from its buttons
 * inflate their key views. Sign-in, launching and the view and dialog lookups come from the
 * statically imported fixture helpers, and a screenshot of each tab is saved along the way. The
 * steps must run in order, because each click starts from the state the previous one left.
 */
package com.obreren.ai.app.ui.main;

import static com.obreren.ai.app.ui.main.FilesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The main screen group: the launcher's tabs, drawer and the dialogs they open, each with its bound views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MainScreensTest {

    /**
     * Looks a fragment up by tag and requires it to be both attached and visible. A fragment that
     * exists but sits hidden behind another tab counts as not shown, and a missing tag gives false
     * rather than an exception.
     */
    private static boolean shown(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    @Test
    public void tabsDrawerAndDialogsOpenWithTheirViews() throws Exception {
        signIn();
        FragmentActivity main = openMain();
        // All three screenshots go to this directory under different names, so a rerun replaces
        // each earlier image.
        File dir = new File("/tmp/jfiles");
        // Files tab with its four lists, and the drawer beside it.
        assertTrue(shown(main, "FOLDER_FRAGMENT_TAG"));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Four tabs are expected, so index 3 is the last, and it must carry the notes label.
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.notes), tabs.getTabAt(3).getText().toString());
        assertEquals(main.getString(R.string.knowledge_base), text(main.getWindow().getDecorView(), R.id.tv_knowledge_base_title));
        assertTrue(main.findViewById(R.id.tv_bind_device).isShown());
        assertTrue(shown(main, "DRAWER_FRAGMENT_TAG"));
        // A freshly signed-in user has no local recordings, so the count reads zero in
        // parentheses.
        assertEquals("( 0 )", text(main.getWindow().getDecorView(), R.id.tv_local_files_count));
        Screens.save(main, dir, "main-files.png");

        // Without a recorder, upload offers one instead of the audio picker.
        main.findViewById(R.id.nav_upload).performClick();
        View buy = dialog(main, "BuyRecPointNoteDialog").requireView();
        assertTrue(buy.findViewById(R.id.btn_buy).isShown());
        buy.findViewById(R.id.btn_close).performClick();
        // A Standard plan may not add documents: the AI-limit sheet.
        main.findViewById(R.id.fab_add).performClick();
        dialog(main, "AddContentDialog").requireView().findViewById(R.id.card_select_file).performClick();
        // The AI-limit sheet is added only after an asynchronous check, so its tag is polled for
        // up to five seconds before the lookup.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AiLimitDialog") != null, 5000);
        assertTrue(dialog(main, "AiLimitDialog").requireView().findViewById(R.id.btn_upgrade).isShown());
        // The transfer banner's speed-up asks how to transfer.
        main.findViewById(R.id.btn_spd_up).performClick();
        assertTrue(dialog(main, "SelectTransferMethodDialog").requireView().findViewById(R.id.cl_wifi_transfer).isShown());

        main.findViewById(R.id.nav_ai_mastery).performClick();
        // Switching tabs replaces fragments asynchronously, so the AI assistant fragment is polled
        // rather than read at once.
        Screens.waitFor(() -> shown(main, "AI_ASSISTANT_FRAGMENT_TAG"), 2000);
        Screens.save(main, dir, "main-ai.png");
        main.findViewById(R.id.cardSingleFile).performClick();
        // With no files the single-file picker shows its empty-state text, and the folder picker
        // checked next behaves the same.
        assertTrue(dialog(main, "SelectFileDialog").requireView().findViewById(R.id.tv_empty).isShown());
        main.findViewById(R.id.cardWholeFolder).performClick();
        assertTrue(dialog(main, "SelectFolderDialog").requireView().findViewById(R.id.tv_empty).isShown());

        main.findViewById(R.id.nav_me).performClick();
        // Both conditions must hold, because the Me fragment can be visible before the membership
        // plan name is filled in.
        Screens.waitFor(() -> shown(main, "ME_FRAGMENT_TAG")
                && main.getString(R.string.me_standard_member).equals(text(main.getWindow().getDecorView(), R.id.tv_membership_plan)), 5000);
        assertTrue(main.findViewById(R.id.item_about).isShown());
        Screens.save(main, dir, "main-me.png");
    }
}
