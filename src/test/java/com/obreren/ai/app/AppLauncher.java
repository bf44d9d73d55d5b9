package com.obreren.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import org.robolectric.RuntimeEnvironment;

import com.obreren.ai.app.databinding.ActivityPwdLoginBinding;
import com.obreren.ai.app.ui.main.FilesFixture;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.device.DeviceStandIn;

/**
 * The start command (README): starts the backend stand-in, then App and the launcher MainActivity
 * under Robolectric, and goes where a new user goes — intro, login, sign-up with the code from the
 * stand-in's log, the permission walk-through, a new folder, sign-out and login again, a note whose
 * answer it dislikes (the feedback dialog) — and with -Ddevice=on the device list with the device
 * stand-in, binding and connecting it — saving a screenshot of each screen it reaches. Run with
 * {@code mvn test -Dtest=AppLauncher}; screenshots go to target/screenshots (-Dscreenshots=DIR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppLauncher {

    static {
        TestBackend.start();
    }

    private final File dir = new File(System.getProperty("screenshots", "target/screenshots"));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no user stored, the launcher sends the user to the intro, then to login.
        Screens.start(new Intent(app, MainActivity.class));
        Activity intro = Screens.follow(app);
        Screens.save(intro, dir, "1-intro.png");
        Screens.waitFor(() -> intro.findViewById(R.id.productContainer).getVisibility() == View.VISIBLE, 5000);
        Screens.save(intro, dir, "2-intro-product.png");
        Activity login = Screens.waitForNext(app, 5000);
        Screens.save(login, dir, "3-login.png");

        // A new user signs up by e-mail: address and password, then the code from the log.
        String email = "user" + System.currentTimeMillis() + "@example.com";
        login.findViewById(R.id.button_email).performClick();
        Activity pwd = Screens.follow(app);
        ActivityPwdLoginBinding b = ActivityPwdLoginBinding.bind(
                ((ViewGroup) pwd.findViewById(android.R.id.content)).getChildAt(0));
        b.editTextCredential.setText(email);
        b.editTextPassword.setText("secret123");
        b.buttonContinue.performClick();
        Activity code = Screens.waitForNext(app, 10000);
        Screens.waitFor(() -> codeOf(email) != null, 10000);
        ((EditText) code.findViewById(R.id.edit_text_code)).setText(codeOf(email));
        FragmentActivity main = (FragmentActivity) Screens.waitForNext(app, 10000);
        // The first entry opens the permission walk-through and, over it, the industry-label screen.
        // The user skips the labels, allows Bluetooth and location, and goes on.
        Activity industry = Screens.follow(app);
        ((Toolbar) industry.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_skip, 0);
        Activity check = Screens.follow(app);
        Screens.grantDevicePermissions(app);
        // Back from the system's dialogs, the screen shows both rows done.
        Screens.returnTo(check);
        Screens.save(check, dir, "4-permissions.png");
        check.findViewById(R.id.button_continue).performClick();
        Screens.save(main, dir, "5-main-files.png");

        // A folder, made from the drawer the files tab's title opens.
        RecyclerView folders = openDrawer(main);
        main.findViewById(R.id.btn_new_folder).performClick();
        View editor = FilesFixture.dialog(main, "FolderEditorDialog").requireView();
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText("Meetings");
        editor.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> folders.getChildCount() == 1, 10000);
        Screens.save(main, dir, "6-folder.png");

        // Sign out from the account screen (Me tab, the user's row), confirmed: back at login.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        main.findViewById(R.id.nav_me).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.user_info_container) != null, 5000);
        main.findViewById(R.id.user_info_container).performClick();
        FragmentActivity profile = (FragmentActivity) Screens.follow(app);
        profile.findViewById(R.id.btn_sign_out).performClick();
        FilesFixture.confirm(profile, "SignOutConfirmationDialog");
        login = Screens.waitForNext(app, 10000);

        // Log in again with the address and password; the folder is there, as the stand-in lists it.
        login.findViewById(R.id.button_email).performClick();
        pwd = Screens.follow(app);
        ((EditText) pwd.findViewById(R.id.edit_text_credential)).setText(email);
        ((EditText) pwd.findViewById(R.id.edit_text_password)).setText("secret123");
        pwd.findViewById(R.id.button_continue).performClick();
        FragmentActivity again = (FragmentActivity) Screens.waitForNext(app, 10000);
        Recordings.runStartedServices(); // the sync the app asked for brings the folders from the stand-in
        RecyclerView shown = openDrawer(again);
        Screens.waitFor(() -> shown.getChildCount() == 1, 10000);
        if (!"Meetings".equals(FilesFixture.api().getUserFolders().blockingGet().data.get(0).dirName)) {
            throw new AssertionError("folder not at the stand-in");
        }
        Screens.save(again, dir, "7-login-again.png");
        feedback(app, again);

        if ("on".equals(System.getProperty("device"))) {
            devices(app, again);
        }
        System.out.println("[launcher] signed up " + email + " / secret123; screenshots in " + dir.getAbsolutePath());
    }

    /** Opens the files tab's folder drawer (it slides in as frames are drawn); returns its folder list. */
    private static RecyclerView openDrawer(FragmentActivity main) {
        main.findViewById(R.id.ll_knowledge_base_title).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Screens.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }, 2000);
        return main.findViewById(R.id.rv_folders);
    }

    /**
     * A new note, a question asked on its page, the answer disliked: the feedback dialog, with a
     * reason checked and 30 characters typed.
     */
    private void feedback(Application app, FragmentActivity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        main.findViewById(R.id.fab_add).performClick();
        FilesFixture.dialog(main, "AddContentDialog").requireView().findViewById(R.id.card_new_note).performClick();
        Activity edit = Screens.follow(app);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Packing");
        ((EditText) edit.findViewById(R.id.et_content)).setText("Recorder, cable, charger and the blue case.");
        edit.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(edit::isFinishing, 5000);
        Screens.returnTo(main);
        RecyclerView notes = FilesFixture.tab(main, 3);
        Screens.waitFor(() -> FilesFixture.titles(notes).contains("Packing"), 5000);
        FilesFixture.row(notes, "Packing").performClick();
        FragmentActivity detail = (FragmentActivity) Screens.follow(app);
        RecyclerView chat = detail.findViewById(R.id.rv_detail);
        Screens.waitFor(() -> !FilesFixture.rows(chat).isEmpty()
                && "Packing".equals(FilesFixture.text(FilesFixture.rows(chat).get(0), R.id.tv_title)), 5000);
        ((EditText) detail.findViewById(R.id.et_question)).setText("What colour is the case?");
        detail.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(() -> FilesFixture.rows(chat).size() >= 3
                && FilesFixture.rows(chat).get(2).findViewById(R.id.btn_dislike) != null, 10000);
        FilesFixture.rows(chat).get(2).findViewById(R.id.btn_dislike).performClick();
        DialogFragment dialog = FilesFixture.dialog(detail, "FeedbackDialog");
        ((Chip) dialog.requireView().findViewById(R.id.chip_insufficient)).setChecked(true);
        ((EditText) dialog.requireView().findViewById(R.id.et_feedback)).setText("The case is blue, not dark red");
        Screens.save(dialog.requireDialog().getWindow(), dir, "8-feedback.png");
        dialog.dismiss();
        detail.finish();
    }

    /**
     * With -Ddevice=on: the device stand-in advertises, and the files tab's "Bind a device" lists
     * it; bound, then connected from the files tab's device row, the tab shows the recorder's name.
     */
    private void devices(Application app, FragmentActivity main) throws Exception {
        DeviceStandIn.install(app);
        try {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
            main.findViewById(R.id.tv_bind_device).performClick();
            Activity list = Screens.follow(app);
            RecyclerView rows = list.findViewById(R.id.rv_devices);
            Screens.waitFor(() -> rows.getChildCount() == 1, 10000);
            Screens.save(list, dir, "9-devices.png");
            rows.getChildAt(0).findViewById(R.id.btn_bind).performClick();
            Screens.waitFor(list::isFinishing, 5000);
            Screens.returnTo(main);
            Screens.waitFor(() -> main.findViewById(R.id.ll_current_device).getVisibility() == View.VISIBLE, 5000);
            main.findViewById(R.id.tv_current_device_status).performClick();
            RecyclerView popup = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_popup_devices);
            Screens.waitFor(() -> popup.getChildCount() == 1, 2000);
            popup.getChildAt(0).performClick();
            Activity detail = Screens.waitForNext(app, 5000);
            TextView link = detail.findViewById(R.id.tv_bluetooth_status);
            Screens.waitFor(() -> app.getString(R.string.device_detail_connected).equals(link.getText().toString()), 20000);
            detail.finish();
            Screens.returnTo(main);
            TextView status = main.findViewById(R.id.tv_current_device_status);
            Screens.waitFor(() -> app.getString(R.string.device_name).equals(status.getText().toString()), 10000);
            Screens.save(main, dir, "10-files-connected.png");
        } finally {
            DeviceStandIn.shutdown();
        }
    }

    private static String codeOf(String email) {
        try {
            return TestBackend.lastCode(email);
        } catch (Exception e) {
            return null;
        }
    }
}
