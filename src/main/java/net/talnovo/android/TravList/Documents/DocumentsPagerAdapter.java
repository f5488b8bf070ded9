/*
 * Builds one full-size pager page for each document in a list, reading each document's file from a
 * base directory. The list is shared with the owning screen, which reads it directly and changes
 * it through add and remove; each of these notifies the pager. Image documents load into a
 * zoomable image view and PDF documents into a PDF view. Any other type gets an empty view that is
 * not added to the container.
 */
package net.talnovo.android.TravList.Documents;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import imagezoom.ImageStreamLoader;
import imagezoom.ZoomImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Document;

/**
 * Shows each document on a whole page, either as an image or as a PDF.
 */
public class DocumentsPagerAdapter extends PagerAdapter {

    /**
     * This is the caller's list, not a copy, so changes made to it elsewhere skip
     * notifyDataSetChanged.
     */
    public List<Document> documents;
    private Context context;
    private String basePath;
    private LayoutInflater inflater;

    public DocumentsPagerAdapter(Context ctx, String basePath, List<Document> documents) {
        // A null list becomes an empty one, so getCount returns zero and the pager shows no pages.
        this.documents = documents == null ? new ArrayList<Document>() : documents;
        this.basePath = basePath;
        this.context = ctx;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addDocument(Document document) {
        this.documents.add(document);
        notifyDataSetChanged();
    }

    public void removeDocument(Document document) {
        // Removes only the first entry equal to the argument; if there is no such entry, the list
        // is left unchanged.
        this.documents.remove(document);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Each page object is its own view, so comparing references is enough.
        return v == (o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Document d = documents.get(position);
        // The stored file name is joined to the base path, for example "/x/docs" and "abc" give
        // "/x/docs/abc".
        String path = basePath + "/" + d.getFileName();

        if (d.getType() == Document.DocumentType.IMAGE) {
            ZoomImageView imageView = new ZoomImageView(context);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            try {
                ImageStreamLoader.load(imageView, new FileInputStream(path), context.getResources().getDrawable(R.drawable.ic_launcher_dcs), null);
            } catch (FileNotFoundException ex) {
                // A missing file is only printed, and the image view is still returned as the
                // page.
                ex.printStackTrace();
            }
            return imageView;

        } else if (d.getType() == Document.DocumentType.PDF) {
            DocumentPdfView pdfView = new DocumentPdfView(context, null);
            pdfView.setDocumentFilePath(path);
            container.addView(pdfView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pdfView;

        } else
            return new View(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
