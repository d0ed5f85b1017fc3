/*
 * A started service that hands one upload pass to AsyncRunner: the worker thread walks every
 * stored document, sends those pending upload through DocumentApi and removes what was accepted,
 * and the main thread then stops the service for that start id. DocumentRequestBody builds a JSON
 * upload body from a document and its file's bytes, and its load must run before its length or
 * contents are asked for. ProgressHandler only receives byte counts, which this service writes to
 * the log.
 */
package com.drabevo.vsuite.android.core.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.api.DocumentApi;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.util.AsyncRunner;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Uploads the stored documents whose status is PENDING_UPLOAD; each uploaded document's file and
 * row are deleted. Stops itself when done.
 */
public class DocumentUploadService extends Service {

    private static final String STATUS_PENDING_UPLOAD = "PENDING_UPLOAD";

    private static final String TAG = "DocumentUploadService";

    /**
     * Both collaborators come from IocUtil when the service object is created, before
     * onStartCommand runs.
     */
    private final DocumentDao documentDao = IocUtil.inject(DocumentDao.class);

    private final DocumentApi documentApi = IocUtil.inject(DocumentApi.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The pass runs off the main thread; whichever handler fires calls stopSelf(startId),
        // which stops the service only if no later start has arrived.
        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        uploadPendingDocuments();
                        return null;
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        stopSelf(startId);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        stopSelf(startId);
                    }
                })
                .run();

        // Not restarted by the system if killed; pending documents stay stored until a later
        // start.
        return START_NOT_STICKY;
    }

    /**
     * A document whose file cannot be read stays pending; a back end error ends the run.
     */
    private void uploadPendingDocuments() {
        // The list is read once, so rows added during the pass are not seen until the next start.
        for (Document document : documentDao.get()) {
            if (!STATUS_PENDING_UPLOAD.equals(document.getStatus())) {
                continue;
            }

            try {
                final Document posted = documentApi.postDocument(document, new ProgressHandler() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        Log.i(TAG, "Document upload progress: " + uploaded + ", of: " + total);
                    }
                });

                // The file is deleted before the row and delete's result is ignored; a null answer
                // keeps both for a later pass.
                if (posted != null) {
                    new File(Uri.parse(document.getId()).getPath()).delete();
                    documentDao.delete(document.getId());
                }
            } catch (IOException e) {
                Log.w(TAG, "Could not read document " + document.getId(), e);
            }
        }
    }

    /**
     * Told how many bytes of the request body have been written.
     */
    public interface ProgressHandler {
        void onProgress(long uploaded, long total);
    }

    /**
     * JSON body of a document: its stored properties and "content", the file's bytes in base64.
     * load() reads the file; the body reports its progress while it is written.
     */
    public static class DocumentRequestBody extends RequestBody {

        private static final int CHUNK_SIZE = 8192;

        private final Document document;

        private final ProgressHandler progressHandler;

        /**
         * Null until load runs; contentLength and writeTo read it, so calling them first throws
         * NullPointerException.
         */
        private byte[] body;

        public DocumentRequestBody(Document document, ProgressHandler progressHandler) {
            this.document = document;
            this.progressHandler = progressHandler;
        }

        public void load() throws IOException {
            final byte[] content;

            try (InputStream inputStream = CoreApplication.context().getContentResolver().openInputStream(Uri.parse(document.getId()))) {
                if (inputStream == null) {
                    throw new IOException("Cannot open " + document.getId());
                }
                content = ByteStreams.toByteArray(inputStream);
            }

            // Going through a map keeps every serialized document property, id and status
            // included, beside the added content.
            final Map<String, Object> json = JsonUtil.toMap(JsonUtil.toJson(document));
            json.put("content", Base64.encodeToString(content, Base64.NO_WRAP));

            // Base64 grows the file by about a third, and the whole body is held in memory at
            // once.
            body = JsonUtil.toJson(json).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public long contentLength() {
            return body.length;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json; charset=utf-8");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Example: a 20000-byte body is written as 8192, 8192 and 3616 bytes, reporting 8192,
            // 16384 and 20000 of 20000; an empty body reports nothing.
            for (int offset = 0; offset < body.length; offset += CHUNK_SIZE) {
                final int count = Math.min(CHUNK_SIZE, body.length - offset);
                sink.write(body, offset, count);
                progressHandler.onProgress(offset + count, body.length);
            }
        }
    }
}
