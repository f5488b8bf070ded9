/*
 * Shows a PDF document in a view, loaded from a file path.
 */
package net.talnovo.android.TravList.Documents;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class DocumentPdfView extends PDFView {

    public DocumentPdfView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void setDocumentFilePath(String filePath) {

        // Loads the file with the viewer's default settings.
        fromFile(new File(filePath)).load();
    }
}
