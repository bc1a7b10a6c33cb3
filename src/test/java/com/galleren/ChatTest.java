/*
 * Covers the message history and the composer against the in-process API server, checking both the
 * rows the server stores and the files the app writes to external storage. Some tests build
 * messages through the app's screens; others post them straight to the server over HTTP with
 * `sendFile`, then open the history and act on the attachment icons of its rows. History rows are
 * reached by scrolling the recycler view to each position, because only bound rows can be
 * searched. Attachments are fed in by answering the app's content request with a file URI, and
 * downloads are awaited by polling for the saved file, whose bytes must equal what was sent.
 */
package com.galleren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.fragments.ChatFragment;
import com.galleren.fragments.GeneralMessageselection1;
import com.galleren.fragments.GroupSelectClass1;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.SelectClassSectionFragment1;
import com.galleren.fragments.SelectStudentFragment1;
import com.galleren.fragments.SendMessagePreviewFragment1;
import com.galleren.fragments.SendMessageSelectClass1;
import com.galleren.player.AudioWife;
import com.galleren.stub.Db;
import com.galleren.utilities.SchoolPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The message history (ChatFragment) and messages with a photo, video, audio or document. */
public class ChatTest extends AppTestBase {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
            + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);
    /**
     * A short PDF-shaped byte string; tests compare the downloaded copy byte for byte with it.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << >> endobj\ntrailer << >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void grantStorage() {
        // Runs after the base class's setup, since JUnit runs superclass `@Before` methods first.
        // Granting storage, audio and camera up front keeps permission prompts out of the flows.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        // Reads from the fragment now shown and not from the activity, since these screens live
        // inside fragments.
        return ((TextView) fv(id)).getText().toString();
    }

    /** Waits (up to a minute: the machine may be busy) for the alert with this message and presses OK. */
    private void okAlert(String message) {
        long end = System.currentTimeMillis() + 60_000;
        // Each pass runs `settle`, so background uploads can finish between checks. A different
        // alert showing does not stop the wait; only a timeout fails it.
        while (!message.equals(alertMessage())) {
            if (System.currentTimeMillis() > end) fail("expected the alert \"" + message + "\", saw " + alertMessage());
            settle();
        }
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** Home menu → Text / Photo / Video / Doc, with the history loaded. */
    private void openHistory() {
        click(menuTile("Text / Photo / Video / Doc"));
        assertTrue(fragment() instanceof ChatFragment);
        // Done when either the list or the not-found frame becomes visible, whichever the server's
        // answer leads to.
        waitFor("the history", () -> fv(R.id.rytChatList).getVisibility() == View.VISIBLE
                || fv(R.id.frm_NotFound).getVisibility() == View.VISIBLE);
    }

    /** The history's rows (date headers and messages), each bound. */
    private View row(int position) {
        RecyclerView rv = fv(R.id.rytChatList);
        // The recycler view binds only rows that fit the screen, so it scrolls to the position and
        // settles before asking for the holder.
        rv.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("history row " + position, h);
        return h.itemView;
    }

    private int rowCount() {
        return ((RecyclerView) fv(R.id.rytChatList)).getAdapter().getItemCount();
    }

    /** The history row that shows this text (a message, a date or a file name). */
    private View rowWith(String text) {
        // Scans rows from the top; the first row whose views show the text wins.
        for (int i = 0; i < rowCount(); i++) {
            View v = row(i);
            if (withText(v, text) != null) return v;
        }
        throw new AssertionError("no history row shows \"" + text + "\"");
    }

    private Db.Row lastMessage() {
        List<Db.Row> all = db().table("messages").all();
        // The newest row is taken to be the one the last send stored; an empty table makes the
        // index -1 and the call throws.
        return all.get(all.size() - 1);
    }

    /** A file picked in the attachment chooser: the app reads it through its uri. */
    private Uri pickedFile(String name, byte[] data) throws Exception {
        // Written into the app's cache directory, so the app can open it through a file URI as if
        // a picker had returned it.
        File f = new File(app().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return Uri.fromFile(f);
    }

    /** The composer's attach icon → the chooser item → the picker's answer delivered to the activity. */
    private void attach(int item, Uri picked) {
        // The attach icon opens a list dialog; `item` is the position chosen in it.
        click(fv(R.id.imgAttach));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        settle();
        // The chosen item must start a content request; the result is then handed back to the
        // activity as the picker's answer.
        Intent request = shadowOf(current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }

    /** Sends a message with a file as the app's composer does (for the tests that open attachments). */
    private void sendFile(String type, String fileName, byte[] data, String message) throws Exception {
        // The fields copy the composer's request: the text is Base64-encoded without line breaks,
        // and the class list is sent as "1," with a trailing comma.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("www-command", "send_message-message_send")
                .addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(app()))
                .addFormDataPart("session_token", SchoolPreferences.getSessionToken(app()))
                .addFormDataPart("message_type", type)
                .addFormDataPart("message", Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .addFormDataPart("selected_class_ids", "1,")
                .addFormDataPart("upload_file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .build();
        // Posts over real HTTP to the server's base URL, so the upload takes the same path as an
        // app upload; the try block closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api.php")
                .post(body).build()).execute()) {
            assertTrue(response.body().string().contains("\"success\""));
        }
    }

    private static File downloads(String... dirs) {
        // Builds a path under the public Downloads directory, one folder level per argument.
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (String d : dirs) f = new File(f, d);
        return f;
    }

    @Test
    public void historyShowsTheSentMessagesByDateOrNothingFound() {
        signInTeacher();
        startApp();
        openHistory();
        // With no messages, the not-found frame shows; the test then goes back so that reopening
        // the history fetches it again.
        assertEquals(View.VISIBLE, fv(R.id.frm_NotFound).getVisibility());
        assertNotNull(withText(fragment().getView(), "Nothing found"));
        current.onBackPressed();
        settle();

        LocalDate today = LocalDate.now();
        // Two messages from different accounts on consecutive days, inserted directly so their
        // dates and times are known.
        db().table("messages").insert(new Db.Row("school_id", "1", "account_id", "1", "kind", "chat",
                "message_type", "text", "message", "Sports day is on Friday.", "class_ids", "1", "student_ids", "",
                "group_ids", "", "recipients", "1,2,3", "added_on", today.minusDays(1).toString(), "added_time", "09:30:00"));
        db().table("messages").insert(new Db.Row("school_id", "1", "account_id", "2", "kind", "chat",
                "message_type", "text", "message", "Bring your atlas tomorrow.", "class_ids", "2", "student_ids", "",
                "group_ids", "", "recipients", "4,5,6", "added_on", today.toString(), "added_time", "14:05:00"));
        openHistory();
        assertEquals(View.VISIBLE, fv(R.id.rytChatList).getVisibility());
        // Four rows: one date header per day, each followed by that day's message.
        assertEquals(4, rowCount());
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        assertEquals(Arrays.asList(today.minusDays(1).format(shown)), texts(row(0)));
        assertEquals(Arrays.asList("Sports day is on Friday.", "Posted by Asha Admin 09:30 AM"), texts(row(1)));
        assertEquals(Arrays.asList(today.format(shown)), texts(row(2)));
        // 14:05 is shown as 02:05 PM, so times use a 12-hour clock with a two-digit hour.
        assertEquals(Arrays.asList("Bring your atlas tomorrow.", "Posted by Tara Teacher 02:05 PM"), texts(row(3)));
    }

    @Test
    public void composeAndSendTextPhotoAndDocument() throws Exception {
        server.markPaid("1");
        // A group with two members, students 3 and 4, which the document send later targets.
        Db.Row g = db().table("groups").insert(new Db.Row("school_id", "1", "group_name", "Debate", "status", "1"));
        db().table("group_members").insert(new Db.Row("group_id", g.id(), "student_id", "3"));
        db().table("group_members").insert(new Db.Row("group_id", g.id(), "student_id", "4"));
        signInAdmin();
        startApp();
        openHistory();

        // A text to a class.
        click(fv(R.id.lblAddNew));
        assertTrue(fragment() instanceof GeneralMessageselection1);
        click(fv(R.id.btnSelectClass));
        assertTrue(fragment() instanceof SendMessageSelectClass1);
        tap(R.id.grdClassandSections, "Class 1-A");
        // The Next control belongs to the activity and is reached through a static field, not
        // through the fragment.
        click(HomeActivity.frmNext);
        assertTrue(fragment() instanceof SendMessagePreviewFragment1);
        ((TextView) fv(R.id.txtMessage)).setText("Parents meeting on Saturday at 10.");
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 3 students.");
        assertTrue(fragment() instanceof ChatFragment);
        assertEquals(View.VISIBLE, HomeActivity.frmMessageBack.getVisibility());
        Db.Row text = lastMessage();
        assertEquals("Parents meeting on Saturday at 10.", text.s("message"));
        assertEquals("1", text.s("class_ids"));
        // Sending to the first class reaches its three students.
        assertEquals("1,2,3", text.s("recipients"));
        assertNotNull(rowWith("Parents meeting on Saturday at 10."));

        // A photo to a student of a class.
        click(fv(R.id.lblAddNew));
        click(fv(R.id.btnSelectStudent));
        assertTrue(fragment() instanceof SelectClassSectionFragment1);
        tap(R.id.grdClassandSections, "Class 2-B");
        assertTrue(fragment() instanceof SelectStudentFragment1);
        tap(R.id.lstStudents, "2. Esha Nair");
        click(HomeActivity.frmNext);
        assertTrue(fragment() instanceof SendMessagePreviewFragment1);
        // Item 0 of the chooser is the photo option; the preview must show the picked image and
        // its file name.
        attach(0, pickedFile("prize.png", PNG));
        assertEquals(View.VISIBLE, fv(R.id.imgPreview).getVisibility());
        assertTrue(text(R.id.lblFileName).endsWith("prize.png"));
        ((TextView) fv(R.id.txtMessage)).setText("Esha won the drawing prize.");
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 1 student.");
        Db.Row photo = lastMessage();
        assertEquals("image", photo.s("message_type"));
        // Sending to one student of the second class stores only that student's id.
        assertEquals("5", photo.s("recipients"));
        Db.Row photoFile = db().table("message_files").first("message_id", photo.id());
        assertEquals("prize.png", photoFile.s("file_name"));

        View photoRow = rowWith("Esha won the drawing prize.");
        // Before download, the photo row is blurred; after the file is saved and its bytes match,
        // the blur goes.
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.frmBlur).getVisibility());
        click(photoRow.findViewById(R.id.img_download));
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "GalleRen_Pics"), "prize.png");
        waitFor("the photo to download", saved::exists);
        settle();
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        assertEquals(View.GONE, rowWith("Esha won the drawing prize.").findViewById(R.id.frmBlur).getVisibility());

        // A document to a group, without text.
        click(fv(R.id.lblAddNew));
        click(fv(R.id.btnSelectGroup));
        assertTrue(fragment() instanceof GroupSelectClass1);
        tap(R.id.grdGroups, "Debate");
        click(HomeActivity.frmNext);
        assertTrue(fragment() instanceof SendMessagePreviewFragment1);
        // Item 3 of the chooser is the document option; no text is typed, so the stored message is
        // empty.
        attach(3, pickedFile("timetable.pdf", PDF));
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 2 students.");
        Db.Row doc = lastMessage();
        assertEquals("doc", doc.s("message_type"));
        assertEquals("", doc.s("message"));
        assertEquals(g.id(), doc.s("group_ids"));
        // The recipients are the group's two members, not a class.
        assertEquals("3,4", doc.s("recipients"));

        assertEquals("timetable.pdf", db().table("message_files").first("message_id", doc.id()).s("file_name"));
        View docRow = rowWith("timetable.pdf");
        click(docRow.findViewById(R.id.img_doc_download));
        File docSaved = new File(downloads("GalleRen", "GalleRen_Docs"), "timetable.pdf");
        waitFor("the document to download", docSaved::exists);
        settle();
        assertArrayEquals(PDF, Files.readAllBytes(docSaved.toPath()));

        // The activity's back control leaves the history for the home menu.
        click(HomeActivity.frmMessageBack);
        assertTrue(fragment() instanceof MenuScreenFragment);
    }

    @Test
    public void openAPhotoAVideoADocumentAndPlayAnAudio() throws Exception {
        signInAdmin();
        sendFile("image", "class.png", PNG, "Class photo");
        sendFile("video", "dance.mp4", "not really a video".getBytes(StandardCharsets.US_ASCII), "Annual day dance");
        sendFile("doc", "fees.pdf", PDF, "Fee chart");
        sendFile("audio", "song.mp3", "not really a song".getBytes(StandardCharsets.US_ASCII), "School song");
        sendFile("doc", "old.pdf", PDF, "Old chart");
        // Points the stored name at a path the server does not hold, so this document's download
        // fails.
        db().table("message_files").first("file_name", "old.pdf").put("stored_name", "gone/old.pdf");
        startApp();
        openHistory();

        // The first tap on the photo downloads it; only a later tap on the picture opens the
        // viewer, with the saved path as an extra.
        click(rowWith("Class photo").findViewById(R.id.img_download));
        File photo = new File(new File(Environment.getExternalStorageDirectory(), "GalleRen_Pics"), "class.png");
        waitFor("the photo to download", photo::exists);
        settle();
        click(rowWith("Class photo").findViewById(R.id.img_msg_picture));
        Intent viewer = shadowOf(current).getNextStartedActivity();
        assertEquals(MyMediaPlayerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo.getPath(), viewer.getStringExtra("Image"));

        click(rowWith("Annual day dance").findViewById(R.id.img_video_download));
        File video = new File(downloads("GalleRen", "GalleRenVideos"), "dance.mp4");
        waitFor("the video to download", video::exists);
        settle();
        // The same icon downloads first and, once the file exists, opens the player with the
        // video's path.
        click(rowWith("Annual day dance").findViewById(R.id.img_video_download));
        Intent player = shadowOf(current).getNextStartedActivity();
        assertEquals(MyMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("VideoUri"));

        // A failed download leaves the document to download again, not to open.
        while (shadowOf(current).getNextStartedActivityForResult() != null) continue;
        click(rowWith("Old chart").findViewById(R.id.img_doc_picture));
        // The pause gives the failed download time to finish before the second tap.
        sleep(500);
        settle();
        click(rowWith("Old chart").findViewById(R.id.img_doc_picture));
        // After a failed download, a tap must not open anything.
        assertNull(shadowOf(current).getNextStartedActivityForResult());

        click(rowWith("Fee chart").findViewById(R.id.img_doc_picture));
        File doc = new File(downloads("GalleRen", "GalleRen_Docs"), "fees.pdf");
        waitFor("the document to download", doc::exists);
        settle();
        click(rowWith("Fee chart").findViewById(R.id.img_doc_picture));
        // An existing document opens through a chooser that wraps a view intent carrying the PDF
        // type and the file's URI.
        Intent chooser = shadowOf(current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(doc), open.getData());

        View audioRow = rowWith("School song");
        // The play button stays hidden until the audio file has been downloaded.
        assertEquals(View.GONE, audioRow.findViewById(R.id.play).getVisibility());
        click(audioRow.findViewById(R.id.download));
        File audio = new File(downloads("GalleRen"), "song.mp3");
        waitFor("the audio to download", audio::exists);
        settle();
        // The media player is given a duration of 3000 ms and no preparation delay for this file,
        // so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(audio)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        audioRow = rowWith("School song");
        assertEquals(View.VISIBLE, audioRow.findViewById(R.id.play).getVisibility());
        click(audioRow.findViewById(R.id.play));
        // The shared player instance must be playing the downloaded file; pausing must stop it.
        assertTrue(AudioWife.getInstance().isPlaying());
        assertEquals(Uri.fromFile(audio), AudioWife.getInstance().getCurrentURI());
        assertEquals(View.VISIBLE, audioRow.findViewById(R.id.pause).getVisibility());
        click(audioRow.findViewById(R.id.pause));
        assertTrue(!AudioWife.getInstance().isPlaying());
    }

    @Test
    public void viewASentMessagesDetails() throws Exception {
        signInTeacher();
        sendFile("doc", "homework.pdf", PDF, "Holiday homework attached.");
        startApp();
        openHistory();
        View card = rowWith("Holiday homework attached.").findViewById(R.id.cardview);
        // A long press on the card opens the options dialog; for a teacher, the delete option is
        // hidden.
        card.performLongClick();
        settle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.lblDelete).getVisibility());
        click(options.findViewById(R.id.lblView));
        waitFor("the message details", () -> fragment() instanceof SendMessagePreviewFragment1);
        assertEquals("Message Details", text(R.id.lblHeader));
        assertEquals("Posted by Tara Teacher", text(R.id.lblSender));
        assertEquals("Holiday homework attached.", text(R.id.lblMessage));
        // The details view reuses the preview fragment, with the send button and the text field
        // hidden so it cannot be edited.
        assertEquals("To: Classes", text(R.id.lblClassName));
        assertEquals("Document: homework.pdf", text(R.id.lblFileName));
        assertNotNull(withText(fv(R.id.gridView), "Class 1-A"));
        assertEquals(View.GONE, fv(R.id.btnSend).getVisibility());
        assertEquals(View.GONE, fv(R.id.txtMessage).getVisibility());
    }

    @Test
    public void adminDeletesASentMessage() throws Exception {
        signInAdmin();
        sendFile("doc", "old.pdf", PDF, "An old notice.");
        startApp();
        openHistory();
        // The admin reaches the same options through the edit icon, and there the delete option
        // shows.
        rowWith("An old notice.").findViewById(R.id.imgEdit).performClick();
        settle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, options.findViewById(R.id.lblDelete).getVisibility());
        click(options.findViewById(R.id.lblDelete));
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getTitle().toString());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // After the confirmed delete, the history empties, and both the message row and its file
        // row are removed.
        waitFor("the emptied history", () -> fv(R.id.frm_NotFound).getVisibility() == View.VISIBLE);
        assertTrue(db().table("messages").all().isEmpty());
        assertTrue(db().table("message_files").all().isEmpty());
    }

    @Test
    public void composerChecksTheMessageAndTheRecipients() {
        signInTeacher();
        startApp();
        openHistory();
        click(fv(R.id.lblAddNew));
        click(fv(R.id.btnSelectClass));
        // Next with no class ticked stops at an alert before the preview opens.
        click(HomeActivity.frmNext);
        okAlert("Please select atleast one class");
        tap(R.id.grdClassandSections, "Class 2-B");
        click(HomeActivity.frmNext);
        assertTrue(fragment() instanceof SendMessagePreviewFragment1);
        // Sending with an empty text is refused first, before the recipients are checked.
        click(fv(R.id.btnSend));
        okAlert("Please enter your message!");
        ((TextView) fv(R.id.txtMessage)).setText("Sports kit needed tomorrow.");
        // Tapping the ticked class in the preview's grid unticks it, so the count falls to 0 and
        // the send is refused.
        tap(R.id.gridView, "Class 2-B");
        assertEquals("Selected: 0", text(R.id.lblCount));
        click(fv(R.id.btnSend));
        okAlert("Please select atleast one class!");
        assertTrue(db().table("messages").all().isEmpty());
        // Every alert has been dismissed and no message row exists, so none of the refused sends
        // reached the server.
        assertNull(alertMessage());
    }
}
