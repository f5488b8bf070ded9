package net.talnovo.android.TravList.Documents;

import android.content.Context;
import android.util.AttributeSet;

import com.b.a.a.e_2;

import java.io.File;

public class DocumentPdfView extends e_2 {

    public DocumentPdfView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Loads the PDF at the given path into the view.
     */
    public void setDocumentFilePath(String filePath) {

        a(new File(filePath)).a();
    }
}
