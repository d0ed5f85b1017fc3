package com.drabevo.vsuite.flow.printing.file;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a rendered receipt to a PDF file: the logo (image bytes, e.g. JPEG) on top, then the
 * receipt text in a monospaced font so the #row columns stay aligned.
 */
public class PdfFileProcessorImpl {
    private static final float LOGO_MAX_WIDTH = 200;
    private static final float LOGO_MAX_HEIGHT = 100;

    public void printToFile(ByteArrayOutputStream receipt, String path, byte[] logo) throws IOException {
        Document document = new Document();
        try (OutputStream out = new FileOutputStream(path)) {
            PdfWriter.getInstance(document, out);
            document.open();
            if (logo != null) {
                Image image = Image.getInstance(logo);
                image.scaleToFit(LOGO_MAX_WIDTH, LOGO_MAX_HEIGHT);
                document.add(image);
            }
            // The writer that filled the stream used the platform charset, as toString() does. A line's
            // first space would be trimmed by the layout, so it becomes a no-break space.
            String text = receipt.toString().replaceAll("(?m)^ ", "\u00A0");
            document.add(new Paragraph(text, new Font(Font.COURIER, 10)));
            document.close();
        }
    }
}
