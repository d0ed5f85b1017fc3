/*
 * Feeds PdfFileProcessorImpl a receipt's text as a byte stream together with JPEG logo bytes, then
 * reads the written PDF back with the com.lowagie PdfReader. The test checks the extracted text,
 * the leading spaces of a line in the raw page content, and the presence of an embedded image.
 */
package com.drabevo.vsuite.flow.printing.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfFileProcessorImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesReceiptTextAndLogoToPdf() throws Exception {
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(receipt);
        writer.write("ZANACO AGENT\n    1,250.00\n");
        writer.flush();
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        // A blank 40 by 20 JPEG serves as the logo; only its presence in the page resources is
        // checked.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", logo);
        File pdf = new File(folder.getRoot(), "receipt.pdf");

        // Takes the receipt bytes, the output path and the logo bytes, in that order.
        new PdfFileProcessorImpl().printToFile(receipt, pdf.getPath(), logo.toByteArray());

        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("ZANACO AGENT"));
        // In the raw content stream the line's first leading space appears as a no-break space,
        // read back as one ISO-8859-1 byte, followed by the other three spaces.
        assertTrue(text, text.contains("1,250.00"));
        // A line's leading spaces all reach the page, so right-aligned columns stay in place.
        assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains("(\u00A0   1,250.00)"));
        // An XObject dictionary in page 1's resources shows that the logo was placed as an image.
        assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
        reader.close();
    }
}
