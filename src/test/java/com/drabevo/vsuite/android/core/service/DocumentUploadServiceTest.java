/*
 * Runs DocumentUploadService once against BackendServer after an agent login, with two rows in
 * DocumentDao. One row is PENDING_UPLOAD and its id is the file Uri of a three-byte file; the
 * other is INVALID. The test waits until the pending row disappears, then checks the single posted
 * document's owner and content. It also checks that the file was deleted and that the INVALID row
 * remains.
 */
package com.drabevo.vsuite.android.core.service;

import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startBackendAndLogIn;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.os.Environment;

import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.util.IocUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Documents left pending are posted to admin/document by the service the flows start.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentUploadServiceTest {

    @After
    public void stop() {
        // Stops the server that startBackendAndLogIn started, so the next test can start it again.
        BackendServer.stop();
    }

    @Test
    public void uploadsThePendingDocumentsAndDropsTheirFiles() throws Exception {
        startBackendAndLogIn();
        DocumentDao documents = IocUtil.inject(DocumentDao.class);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
        // The public Pictures folder may not exist yet, so it is created before the file is
        // written.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{5, 6, 7});
        }
        // The id is the file's Uri string, and the posted content matches that file's bytes.
        Document pending = document(Uri.fromFile(photo).toString(), "PENDING_UPLOAD");
        Document unfinished = document("file:///sdcard/Pictures/IMG_2.jpg", "INVALID");

        // The service is created and given one start command (flags 0, start id 1); the wait then
        // polls until the pending row is removed.
        Robolectric.buildService(DocumentUploadService.class).create().startCommand(0, 1);
        waitFor(() -> documents.get(pending.getId()) == null, "the upload");

        List<Map<String, Object>> posted = BackendServer.bank().documents();
        assertEquals(1, posted.size());
        assertEquals("CUS-0001", posted.get(0).get("ownerId"));
        assertArrayEquals(new byte[]{5, 6, 7}, (byte[]) posted.get(0).get("content"));
        assertFalse(photo.exists());
        // The INVALID document is neither posted nor removed from the DAO.
        assertNotNull(documents.get(unfinished.getId()));
    }

    /**
     * Every document gets the same type and owner, and is stored through replace before the
     * service runs.
     */
    private static Document document(String id, String status) {
        Document document = new Document();
        document.setId(id);
        document.setType("NATIONAL_ID_FRONT");
        document.setOwnerId("CUS-0001");
        document.setStatus(status);
        IocUtil.inject(DocumentDao.class).replace(document);
        return document;
    }
}
