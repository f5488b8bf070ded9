package net.talnovo.android.TravList.Documents;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Models.Document;
import net.talnovo.android.TravList.UI.AddDocumentDialog;
import net.talnovo.android.TravList.UI.TwoButtonsDialog;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.ImageInputHelper;

/**
 * Shows documents in a pager.
 * There are two modes :
 * - general mode, showing all documents; adding new ones is hidden
 * - service mode, showing only the documents of the passed service; new ones can be
 *   added from the camera, the gallery or a PDF file.
 */
public class DocumentsActivity extends FormActivity
        implements AddDocumentDialog.DocumentSourceListener, TwoButtonsDialog.TwoButtonsDialogCallbacks, ImageInputHelper.ImageSelectionListener {

    // views
    private DocumentsHackyViewPager pager;
    private ImageView trashButton, cameraButton, placeholderView;
    private TextView titleView, detailsView;

    private ImageInputHelper fileChooser;


    // Members
    private String serviceGuid; // null means general mode, otherwise, service mode
    private String storageDir;
    private DocumentsPagerAdapter adapter;
    private boolean permissionRetryPending = false;

    private static final int PICK_PDF_REQUEST_CODE = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-null result of the PDF picker is imported as a PDF; any other code goes to the
        // image helper.
        if (requestCode == PICK_PDF_REQUEST_CODE) {

            // A cancelled pick returns null data and imports nothing.
            if (data != null)
                importDocument(data.getData(), Document.DocumentType.PDF);

        } else
            fileChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            switch (requestCode) {

                case 1:

                    startCameraCapture();

                    break;

                case 3:

                    fileChooser.openGallery();

                    break;

                // Request code 5 is shared by the PDF picker and the camera flow, so the pending
                // flag tells them apart.
                case 5:

                    // storage granted while picking a PDF, or as the second step of the camera flow
                    if (!permissionRetryPending) {
                        openPdfPicker();
                        break;
                    }

                    startCameraCapture();

                    break;
            }
    }

    @Override
    public void onCameraChosen() { // when user chooses to take a picture, this is fired

        startCameraCapture();
    }

    @Override
    public void onGalleryChosen() { // when user chooses to pick an image, this is fired

        startImagePick();
    }

    @Override
    public void onPdfChosen() { // when user chooses to add something from his storage (e.g. pdf), this is fired

        requestPdfPicker();
    }

    // the image taken by the camera is compressed and rotated first
    @Override
    public void onCameraImage(Uri sourceUri, File outputFile) {
        fileChooser.compressAndRotate(outputFile);
    }

    @Override
    public void onGalleryImage(Uri sourceUri, File outputFile) {
        fileChooser.resizeImageFromUri(sourceUri);
    }

    @Override
    public void onCropResult(Uri resultUri, File outputFile) {
        importDocument(resultUri, Document.DocumentType.IMAGE);
    }

    // delete document from disk, database and adapter.
    private String deleteCurrentDocument() {

        // The document is looked up before deletion so its file can be removed; the index is kept
        // to restore the position.
        Document doc = adapter.documents.get(pager.getCurrentItem());
        AppUtils.deleteFile(storageDir + "/" + doc.getFileName());
        int currentIndex = pager.getCurrentItem();

        adapter.removeDocument(doc);
        DatabaseHelper.getInstance().deleteDocument(doc);
        updateEmptyState();
        // Resetting the adapter forces the pager to rebuild its pages after the list shrank.
        pager.setAdapter(null);
        pager.setAdapter(adapter);

        int total = adapter.getCount();
        // Example: with 3 documents, deleting index 2 leaves 2, so the pager moves to index 1.
        if (currentIndex == total)
            pager.setCurrentItem(total - 1); // deleting last document will set the view back by 1!
        else
            pager.setCurrentItem(currentIndex);

        // Always returns null, so the error dialog in onDeleteConfirmed is never shown.
        return null;
    }


    private void onDeleteConfirmed() {

        // delete from adapter and disk.
        if (deleteCurrentDocument() != null)
            replaceFragment(null, TwoButtonsDialog
                    .newInstance(3, getString(R.string.error), getString(R.string.error_delete), 0, false, null, getString(R.string.ok)));
    }

    private void showDeleteConfirmation() {

        replaceFragment(null, TwoButtonsDialog
                .newInstance(2,
                        getString(R.string.delete),
                        getString(R.string.are_you_sure_delete), 0, true, null, null));
    }

    @Override
    public void onNoClicked(int requestCode) {
    }

    @Override
    public void onYesClicked(int requestCode) {
        switch (requestCode) {
            case 2:
                onDeleteConfirmed();
                break;
        }
    }

    private void updateEmptyState() {

        if (adapter.documents.size() == 0) {

            trashButton.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.INVISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            detailsView.setVisibility(View.VISIBLE);

        } else {
            trashButton.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            detailsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null on success, or an error message; the file is named by a fresh token that also
     * becomes the record's file name.
     */
    private String saveDocumentFromUri(Uri sourceUri, Document.DocumentType type) {

        String guid;

        if (!AppUtils.ensureDirectory(storageDir, true)) {
            Log.d("saveImageFromIntent", "destination path cannot be created");
            return "Cannot create documents path";
        }

        guid = AppUtils.generateToken();

        String destinationPath = storageDir + "/" + guid;

        try {
            AppUtils.copyUriToFile(sourceUri, destinationPath);
        } catch (IOException e) {
            Log.e("saveImageFromIntent", e.getMessage(), e.getCause());
            return "The file cannot be copied";
        }

        // The record is added only after the copy succeeded, so no record points at a missing
        // file.
        addDocumentRecord(guid, type);

        return null;
    }


    private void addDocumentRecord(String documentGuid, Document.DocumentType type) {
        Document d = new Document();
        d.setFileName(documentGuid);
        d.setType(type);
        d.setCreatedAt(DateUtils.getUptimeSeconds());
        d.setServiceGuid(serviceGuid);

        DatabaseHelper.getInstance().saveDocument(d);
        adapter.addDocument(d);
        updateEmptyState();
        // Jumps to the newly added document, which is always last.
        pager.setCurrentItem(adapter.getCount() - 1);
    }

    // import a file to our documents dir, where later it will be shown by the pager
    private void importDocument(Uri sourceUri, Document.DocumentType type) {
        String result = saveDocumentFromUri(sourceUri, type);
        if (result != null)
            replaceFragment(null, TwoButtonsDialog
                    .newInstance(1, getString(R.string.error), getString(R.string.error_saving), 0, false, null, getString(R.string.ok)));
    }

    private void startCameraCapture() {

        // Set before the checks so that a storage grant arriving under code 5 resumes the camera
        // flow instead of opening the PDF picker.
        permissionRetryPending = true;

        // Camera is asked first with code 1; storage is checked only once camera is granted, and a
        // later grant of either re-enters this method.
        if (PermissionHelper.checkCameraPermission(this, 1)
                && PermissionHelper.checkStoragePermission(this, 5)) {

            // Both permissions are held here, so later code 5 grants mean a plain PDF pick.
            permissionRetryPending = false;
            fileChooser.openCamera();
        }
    }

    private void startImagePick() {

        if (PermissionHelper.checkStoragePermission(this, 3)) {
            fileChooser.openGallery();
        }
    }

    private void openPdfPicker() {

        Intent pickPDFIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickPDFIntent.setType("application/pdf");
        startActivityForResult(pickPDFIntent, PICK_PDF_REQUEST_CODE);
    }

    private void requestPdfPicker() {

        // A camera flow left unfinished by a denial must not take this storage grant.
        permissionRetryPending = false;
        if (PermissionHelper.checkStoragePermission(this, 5)) {

            openPdfPicker();
        }
    }

    // open a selection dialog, allowing user to choose between camera, gallery or PDF
    private void showAddDocumentDialog() {
        replaceFragment(null, AddDocumentDialog.newInstance(null, null, 0));
    }


    @Override
    public void initViews() {
        pager = findViewById(R.id.vp_documents);
        trashButton = findViewById(R.id.img_trash);
        cameraButton = findViewById(R.id.img_camera);
        placeholderView = findViewById(R.id.img_documents_placeholder);
        titleView = findViewById(R.id.tv_documents_title);
        detailsView = findViewById(R.id.tv_documents_details);

        serviceGuid = getIntent().getStringExtra("service_guid");

        // service id will by default be null, meaning General mode
        if (serviceGuid == null) cameraButton.setVisibility(View.GONE);

        fileChooser = new ImageInputHelper(this);
        fileChooser.setImageSelectionListener(this);
    }

    @Override
    public void loadData() {

        // Must be set before the adapter is built and before any import or delete uses it.
        storageDir = getFilesDir().getPath() + "/" + "imported_documents";

        // Service mode lists only that service's documents; general mode lists all.
        List<Document> list = serviceGuid != null ?
                DatabaseHelper.getInstance().getDocumentsByService(serviceGuid) :
                DatabaseHelper.getInstance().getAllDocuments();

        adapter = new DocumentsPagerAdapter(DocumentsActivity.this, storageDir, list);

        pager.setAdapter(adapter);

        updateEmptyState();
    }

    @Override
    public void setupListeners() {

        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeleteConfirmation();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddDocumentDialog();
            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_documents;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.settings_fragment_my_documents);
    }

}
