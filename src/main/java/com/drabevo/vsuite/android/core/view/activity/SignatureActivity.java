package com.drabevo.vsuite.android.core.view.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.view.fragment.FormFragment;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Captures a signature on a pad and writes it as a JPEG to the Uri given in EXTRA_OUTPUT; the
 * result is RESULT_OK once written. The field's prompt comes in HEADER_TITLE.
 */
public class SignatureActivity extends AppCompatActivity {

    private static final String TAG = "SignatureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        String title = getIntent().getStringExtra(FormFragment.HEADER_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.textview_flow_title)).setText(title);
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * An empty pad is not saved.
     */
    public void onSaveClick(View view) {
        SignaturePad signaturePad = findViewById(R.id.signature_pad);
        if (signaturePad.isEmpty()) {
            return;
        }
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // CameraUtil hands out file Uris.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the signature", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
