package com.galleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.bean.ClassListBean;
import com.galleren.bean.HomeWorkBean;
import com.galleren.fragments.AddOrEditHomeworkFragment;
import com.galleren.fragments.ChatFragment;
import com.galleren.fragments.ManageHomeworkFragment;
import com.galleren.fragments.MultiClassSelecterFragment;
import com.galleren.fragments.SendMessagePreviewFragment1;
import com.galleren.stub.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** TEMPORARY smoke test of screens2 (deleted after the run). */
public class Screens2ScratchTest extends AppTestBase {

    void show(Fragment f, String tag) {
        FragmentTransaction ft = current.getFragmentManager().beginTransaction();
        ft.replace(R.id.frmRoot, f, tag);
        ft.addToBackStack(tag);
        ft.commit();
        settle();
    }

    @Test
    public void classMessageWithPhoto() throws Exception {
        final AtomicReference<ApiServer.Req> got = new AtomicReference<>();
        server.onSession("send_message-message_send", r -> { got.set(r); return ApiServer.success("Message sent"); });
        signInAdmin();
        startApp();
        ArrayList<ClassListBean> list = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) {
            ClassListBean b = new ClassListBean();
            b.class_id = id; b.class_name = "C" + id; b.state = 1;
            list.add(b);
        }
        Bundle b = new Bundle();
        b.putString("id", "1,2,"); b.putString("name", "C1,C2,");
        b.putSerializable("selectedList", list);
        b.putString("Mode", "SendMessageSelectClass1");
        SendMessagePreviewFragment1 f = new SendMessagePreviewFragment1();
        f.setArguments(b);
        show(f, "SendMessagePreviewFragment1");
        assertEquals("Selected: 2", ((TextView) view(R.id.lblCount)).getText().toString());
        GridView grid = view(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // untick the second class
        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.frmClass).performClick();
        settle();
        assertEquals("Selected: 1", ((TextView) view(R.id.lblCount)).getText().toString());

        type(R.id.txtMessage, "Hello parents");
        click(view(R.id.imgAttach));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(0);
        settle();
        ShadowActivity.IntentForResult ifr = shadowOf(current).getNextStartedActivityForResult();
        assertNotNull(ifr);
        File tmp = File.createTempFile("pic", ".jpg");
        try (FileOutputStream o = new FileOutputStream(tmp)) { o.write(new byte[]{1, 2, 3, 4}); }
        shadowOf(current).receiveResult(ifr.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tmp)));
        settle();
        assertEquals(View.VISIBLE, view(R.id.imgPreview).getVisibility());
        click(view(R.id.btnSend));
        waitFor("send", () -> got.get() != null);
        settle();
        ApiServer.Req r = got.get();
        System.out.println("PARAMS " + r.params + " FILES " + r.files.keySet());
        assertEquals("1,", r.get("selected_class_ids"));
        assertEquals("image", r.get("message_type"));
        assertTrue(r.files.containsKey("upload_file"));
        assertEquals("Message sent", alertMessage());
        assertTrue(fragment() instanceof ChatFragment);
        assertEquals(View.VISIBLE, HomeActivity.frmMessageBack.getVisibility());
    }

    @Test
    public void viewModes() {
        signInAdmin();
        startApp();
        Bundle b = new Bundle();
        b.putString("Mode", "ChatFragment");
        b.putString("date", "2024-01-01"); b.putString("time", "10:00"); b.putString("posted_by", "Admin");
        b.putString("message_type", "doc"); b.putString("file_name", "a.pdf"); b.putString("message", "Hi");
        b.putString("class_name", "5 A,6 B"); b.putString("student_name", ""); b.putString("group_name", "");
        SendMessagePreviewFragment1 f = new SendMessagePreviewFragment1();
        f.setArguments(b);
        show(f, "v");
        System.out.println("VIEW " + texts(current.getWindow().getDecorView()));
        assertEquals(View.GONE, view(R.id.btnSend).getVisibility());
        Bundle r = new Bundle();
        r.putString("Mode", "HomeworkResponsesFragment");
        r.putString("response_id", "9"); r.putString("student_name", "Ravi"); r.putString("parent_comment", "done");
        r.putString("class_name", "5 A"); r.putString("class_id", "1"); r.putString("submission_date", "01-01-2024"); r.putString("submission_time", "10:00");
        SendMessagePreviewFragment1 f2 = new SendMessagePreviewFragment1();
        f2.setArguments(r);
        show(f2, "r");
        System.out.println("REPLY " + texts(current.getWindow().getDecorView()));
        ListView lst = view(R.id.lstStudents);
        assertEquals(1, lst.getAdapter().getCount());
    }

    @Test
    public void addHomework() {
        final AtomicReference<ApiServer.Req> got = new AtomicReference<>();
        server.onSession("homework-homework_list", r -> "{\"homework_list\":[]}");
        server.onSession("homework-add_homework", r -> { got.set(r); return ApiServer.success("Homework posted"); });
        signInTeacher();
        startApp();
        show(new ManageHomeworkFragment(), "ManageHomeworkFragment");
        click(view(R.id.lblAddHomework));
        assertTrue(fragment() instanceof AddOrEditHomeworkFragment);
        type(R.id.txtHomeworkTitle, "Maths");
        click(view(R.id.btnSubmit));
        assertEquals("Please enter the homework description!", alertMessage());
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        type(R.id.txtHomeworkDescription, "Page 10");
        type(R.id.lblSubmissionDate, "10-10-2030");
        click(view(R.id.lblSelectClass));
        assertTrue(fragment() instanceof MultiClassSelecterFragment);
        GridView grid = view(R.id.grdClassandSections);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.frmClass).performClick();
        settle();
        click(view(R.id.btnNext));
        assertTrue(fragment() instanceof AddOrEditHomeworkFragment);
        System.out.println("HW " + texts(current.getWindow().getDecorView()));
        click(view(R.id.btnSubmit));
        waitFor("post", () -> got.get() != null);
        settle();
        System.out.println("HWPARAMS " + got.get().params);
        assertEquals("Homework posted", alertMessage());
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof ManageHomeworkFragment);
    }
}
