/*
 * Drives the document screen for one service GUID through Robolectric, from the add dialog to
 * storage and display. setUp reports a camera feature and grants the camera and storage
 * permissions. Each test then opens the add dialog with addFrom and answers the request the screen
 * started, through answer or receiveResult. It checks both the rows returned by
 * getDocumentsByService and the copied file under imported_documents in the files directory.
 * Source files are written to the cache directory (8x6 PNG images and a small one-page PDF), so
 * every picked URI points at a real, readable file.
 */
package net.talnovo.android.TravList.Documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Document;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.AddDocumentDialog;
import net.talnovo.android.TravList.UI.TwoButtonsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest {

    /**
     * Sent as the service_guid extra and used again by stored(), so the screen and the queries
     * refer to the same service.
     */
    private static final String SERVICE = "service-guid-1";
    /**
     * Granted in setUp and denied in the PDF test; the PDF option's permission request is checked
     * against this value.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private DocumentsActivity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // The camera feature and both permissions are in place before the screen is built. In the
        // tests that keep this state, an add option leads straight to a started request with no
        // permission prompt.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(app, DocumentsActivity.class).putExtra("service_guid", SERVICE);
        // setup() drives the activity through create, start and resume, so its views exist when
        // the tests look them up.
        screen = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
    }

    /** Opens the add dialog from the screen's add button and picks one of its options. */
    private void addFrom(int option) {
        screen.findViewById(R.id.img_camera).performClick();
        // Runs the fragment transaction that shows the dialog now, so findFragmentByTag can find
        // it by its canonical class name.
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(AddDocumentDialog.class.getCanonicalName());
        // Lets the dialog's pending main-thread work run before its option view is looked up and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(option).performClick();
        // Butter Knife's click listener takes clicks again once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File image(File file) throws IOException {
        // An 8 by 6 ARGB bitmap saved as PNG gives a small, non-empty file that a decoder can read
        // back. The gallery test relies on this to get a BitmapDrawable on screen.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File pdf() throws IOException {
        File file = new File(app.getCacheDir(), "ticket.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PDF has one catalog, one page tree and one 200 by 100 page, written as US-ASCII.
            // pdf() always rewrites the same file with the same bytes, so a second call yields a
            // source identical to the first.
            out.write("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes("US-ASCII"));
        }
        return file;
    }

    /** Answers the request the screen started last with the given data. */
    private Intent answer(Intent data) {
        // Each call takes one request off Robolectric's queue. The assertNotNull fails the test if
        // the screen started no request.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(request);
        // The result is delivered for the request's own intent, so the screen receives it under
        // the request code it used. The intent is returned so callers can check its action or
        // type.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    private List<Document> stored() {
        return DatabaseHelper.getInstance().getDocumentsByService(SERVICE);
    }

    private File storedFile(Document d) {
        // The stored copy is found by the document's file name under imported_documents in the
        // files directory, whatever path the source file had.
        return new File(screen.getFilesDir(), "imported_documents/" + d.getFileName());
    }

    @Test
    public void aGalleryPictureIsCopiedSavedAndShown() throws Exception {
        Intent pick = new Intent().setData(Uri.fromFile(image(new File(app.getCacheDir(), "gallery.png"))));
        addFrom(R.id.gallery_option);
        // The gallery option has to start ACTION_PICK. The answer carries the URI of the PNG in
        // the cache directory.
        assertEquals(Intent.ACTION_PICK, answer(pick).getAction());

        List<Document> documents = stored();
        assertEquals(1, documents.size());
        assertEquals(Document.DocumentType.IMAGE, documents.get(0).getType());
        // A non-empty copy in the files directory shows that the picture was copied and not only
        // referenced.
        assertTrue(storedFile(documents.get(0)).length() > 0);
        DocumentsHackyViewPager pager = screen.findViewById(R.id.vp_documents);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The pager's first child shows the only document. A BitmapDrawable there means the PNG
        // was decoded and displayed.
        ImageView shown = (ImageView) pager.getChildAt(0);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aCameraPictureIsSaved() throws Exception {
        // A camera app that answers ACTION_IMAGE_CAPTURE.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Capture"));
        // The DEFAULT category lets an implicit ACTION_IMAGE_CAPTURE intent resolve to the camera
        // activity registered above.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Capture"), capture);
        addFrom(R.id.camera_option);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera writes its picture to the file the app shares with it.
        File[] shared = screen.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("choose"));
        // Exactly one file whose name starts with "choose" is expected in the external cache
        // directory. The test writes a PNG into it before answering.
        image(shared[0]);
        // The result carries null data, so the saved document has to come from the shared file and
        // not from the result intent.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);

        List<Document> documents = stored();
        assertEquals(1, documents.size());
        assertEquals(Document.DocumentType.IMAGE, documents.get(0).getType());
        assertTrue(storedFile(documents.get(0)).exists());
    }

    @Test
    public void aPdfIsAskedForAfterTheStoragePermissionAndShownInThePdfView() throws Exception {
        // From here on, both permissions are denied.
        shadowOf(app).denyPermissions(STORAGE, Manifest.permission.CAMERA);
        // a picture was tried first, and the camera's permission not given
        addFrom(R.id.camera_option);
        // The camera option's request is taken off the queue and cancelled. After that, the next
        // request started belongs to the PDF option.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        addFrom(R.id.pdf_option);
        // The permission is asked first, and nothing is picked yet.
        assertEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 5 is the one passed back to onRequestPermissionsResult below, so the two
        // values must match.
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Taking it off the queue here leaves the file picker as the
        // next request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(STORAGE);
        // The permission is granted in the shadow before the result callback runs, so later
        // permission checks agree with the granted result.
        screen.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = answer(new Intent().setData(Uri.fromFile(pdf())));
        // The picker started after the grant asks for the type application/pdf.
        assertEquals("application/pdf", picker.getType());

        List<Document> documents = stored();
        assertEquals(1, documents.size());
        assertEquals(Document.DocumentType.PDF, documents.get(0).getType());
        // The stored copy has the same length as a freshly written source.
        assertEquals(pdf().length(), storedFile(documents.get(0)).length());
        DocumentsHackyViewPager pager = screen.findViewById(R.id.vp_documents);
        // A PDF page is shown as a DocumentPdfView, where the image test found an ImageView.
        assertTrue(pager.getChildAt(0) instanceof DocumentPdfView);
    }

    @Test
    public void pagingAndDeletingAfterConfirmation() throws Exception {
        // An image is added first, then a PDF. After both, the pager sits on the newest document,
        // at index 1.
        addFrom(R.id.gallery_option);
        answer(new Intent().setData(Uri.fromFile(image(new File(app.getCacheDir(), "one.png")))));
        addFrom(R.id.pdf_option);
        answer(new Intent().setData(Uri.fromFile(pdf())));
        DocumentsHackyViewPager pager = screen.findViewById(R.id.vp_documents);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Page 0, the image, becomes the target of the trash button. stored().get(0) is taken to
        // be that image, since the row left after deletion must be the PDF.
        pager.setCurrentItem(0);
        Document first = stored().get(0);

        // The trash button shows a TwoButtonsDialog, which is then found by its canonical class
        // name.
        screen.findViewById(R.id.img_trash).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(TwoButtonsDialog.class.getCanonicalName());
        // Nothing is deleted until the user confirms.
        assertEquals(2, stored().size());
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled before and after the confirm click, as in addFrom, so the dialog
        // accepts the click.
        confirm.getDialog().findViewById(R.id.txt_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Document> left = stored();
        assertEquals(1, left.size());
        assertEquals(Document.DocumentType.PDF, left.get(0).getType());
        // Deletion removes both the row and the copied file, and the pager's adapter drops to one
        // page.
        assertFalse(storedFile(first).exists());
        assertEquals(1, pager.getAdapter().getCount());
    }
}
