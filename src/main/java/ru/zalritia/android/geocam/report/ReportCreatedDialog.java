/*
 * Activity shown after a report file is built. onCreate reads the project, report id, file name
 * and type from its intent, and finishes when the project or id is missing. The first onResume
 * opens the report (PDFs through a viewer chooser, other files as JPEG images) and starts the
 * upload and email actions enabled in preferences. autoOpened, kept across recreation, makes later
 * resumes show dialog 0 instead; that dialog's Open, Rename, Share and Delete items go to onClick.
 * Rename and share results come back through onActivityResult, which shows the dialog again.
 */
package ru.zalritia.android.geocam.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.RenameActivity;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.dropbox.DropboxActivity;
import ru.zalritia.android.geocam.view.AppListAdapter;
import ru.zalritia.android.geocam.view.IconTextAdapter;

/**
 * Report action dialog.
 */
public class ReportCreatedDialog extends Activity implements DialogInterface.OnClickListener {

    /**
     * Request codes checked in onActivityResult.
     */
    private static final int REQUEST_RENAME = 2;
    private static final int REQUEST_SHARE = 4;

    ProjectInfo project;
    long reportId;
    String reportLabel;
    String reportFileName;
    String reportFileType;
    boolean pdfReport;
    /**
     * Set on the first resume and saved in the instance state, so the report is opened
     * automatically only once.
     */
    boolean autoOpened;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The rename case falls through to the share case; every result, including other request
        // codes, ends by showing the action dialog again.
        switch (requestCode) {
            case REQUEST_RENAME:
                if (resultCode == RESULT_OK) {
                    // The file name follows the new label and keeps the report's extension.
                    reportLabel = data.getStringExtra("report_name");
                    // The old file name's extension is kept: label "Site B" and name "Site A.pdf"
                    // give "Site B.pdf". A cancelled rename leaves both unchanged.
                    reportFileName = reportLabel + reportFileName.substring(reportFileName.lastIndexOf('.'));
                }
            case REQUEST_SHARE:
        }
        showDialog(0);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int item) {
        File reportDir = ProjectFiles.getReportsDirByName(project.name);
        // Item positions follow the list built in onCreateDialog: open, rename, share, delete.
        switch (item) {
            case 0 :
                if(pdfReport) {
                    // PDFs go to the viewer chooser; other reports are opened as JPEG images
                    // through the system chooser.
                    showPdfViewerChooser(Uri.fromFile(new File(reportDir, reportFileName)));
                }
                else {
                    Uri reportUri = Uri.fromFile(new File(reportDir, reportFileName));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(reportUri, "image/jpg");
                    startActivity(Intent.createChooser(intent, getString(StringIds.open_with)));
                }
                break;
            case 1 :
                Intent intent = new Intent(this, RenameActivity.class);
                intent.putExtra("project_id", project.id);
                intent.putExtra("project_name", project.name);
                intent.putExtra("report_id", reportId);
                intent.putExtra("report_name", reportLabel);
                // The new name comes back in onActivityResult under "report_name".
                startActivityForResult(intent, REQUEST_RENAME);
                break;
            case 2 :
                if(reportDir != null) {
                    Intent shareIntent;
                    // The MIME type follows the report's own type from the launching intent.
                    if(pdfReport) {
                        Uri reportUri = Uri.fromFile(new File(reportDir, reportFileName));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, reportUri);
                        shareIntent.setType("application/pdf");
                    }
                    else{
                        Uri reportUri = Uri.fromFile(new File(reportDir, reportFileName));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, reportUri);
                        shareIntent.setType("image/jpg");
                    }
                    // Started for result so that returning from the share target brings back the
                    // action dialog.
                    startActivityForResult(Intent.createChooser(shareIntent, getString(StringIds.share)), REQUEST_SHARE);
                }
                else {
                    // Without a reports directory there is nothing to share, and the activity
                    // closes.
                    finish();
                }
                break;
            case 3 :
                String message;
                // The database row is removed only when the files were deleted; either way a toast
                // names the report and the activity closes.
                if (ProjectFiles.deleteReportFiles(project.name, reportLabel)) {
                    ProjectStore.getInstance().deleteReportById(reportId);
                    message = getString(StringIds.report_deleted, reportLabel);
                } else {
                    message = getString(StringIds.report_not_deleted, reportLabel);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps a recreated activity, such as after rotation, from opening the
        // report again.
        if (savedInstanceState != null) {
            autoOpened = savedInstanceState.getBoolean("auto_opened", false);
        }
        Intent intent = getIntent();
        // A project is built only when both a non-negative id and a name are present.
        final long pId = intent.getLongExtra("project_id", -1);
        if (pId > -1) {
            String pName = intent.getStringExtra("project_name");
            if (pName != null) {
                project = new ProjectInfo(pId, pName);
            }
        }
        reportId = intent.getLongExtra("report_id", -1);
        reportFileName = intent.getStringExtra("report_name");
        // The label is the file name without its extension, and it is what rename and delete use.
        reportLabel = FileUtils.stripExtension(reportFileName);
        reportFileType = intent.getStringExtra("report_file_type");
        pdfReport = reportFileType.equals("pdf");
        // finish() does not stop the remaining lifecycle calls; onResume returns while finishing.
        if (project == null || reportId < 0) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("auto_opened", autoOpened);
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (i) {
            case 0 :
                builder.setTitle(reportFileName);
                // Cancelling the list is handled by FinishOnCancelListener, which is given this
                // activity.
                builder.setItems(new String[] { getString(StringIds.open), getString(StringIds.rename), getString(StringIds.share), getString(StringIds.delete) }, this).setOnCancelListener(new FinishOnCancelListener(this));
                break;
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0 :
                // The managed dialog is created once and reused, so the title is reset on each
                // show to reflect a rename.
                dialog.setTitle(reportFileName);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (!autoOpened) {
            // Set before launching the viewer, so the resume after it returns shows the action
            // dialog.
            autoOpened = true;
            File reportDir = ProjectFiles.getReportsDirByName(project.name);
            if (reportDir != null) {
                if(pdfReport) {
                    Uri reportUri = Uri.fromFile(new File(reportDir, reportFileName));
                    showPdfViewerChooser(reportUri);

                    //for sharing reports (on the phone)
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    // When enabled, automatic upload passes the report path, the project name from
                    // the intent and 2 to DropboxActivity.syncFile.
                    boolean auto_upload_dropbox = sharedPreferences.getBoolean("auto_upload_dropbox_report", false);
                    if(auto_upload_dropbox){
                        DropboxActivity uploadDropbox = new DropboxActivity();
                        uploadDropbox.syncFile(reportUri.getPath(), getIntent().getStringExtra("project_name"), 2);
                    }
                    boolean auto_send_email = sharedPreferences.getBoolean("auto_upload_email_report", false);
                    // When enabled, email sending runs on a SendFileThread started with this
                    // activity and the report URI.
                    if(auto_send_email){
                        new SendFileThread(this, reportUri).start();
                    }
                }
                else {
                    // Same as the PDF branch, except that the file is opened as a JPEG image
                    // through the system chooser.
                    Uri reportUri = Uri.fromFile(new File(reportDir, reportFileName));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(reportUri, "image/jpg");
                    startActivity(Intent.createChooser(intent, getString(StringIds.open_with)));

                    //for sharing reports (on the phone)
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    boolean auto_upload_dropbox = sharedPreferences.getBoolean("auto_upload_dropbox_report", false);
                    if(auto_upload_dropbox){
                        DropboxActivity uploadDropbox = new DropboxActivity();
                        uploadDropbox.syncFile(reportUri.getPath(), getIntent().getStringExtra("project_name"), 2);
                    }
                    boolean auto_send_email = sharedPreferences.getBoolean("auto_upload_email_report", false);
                    if(auto_send_email){
                        new SendFileThread(this, reportUri).start();
                    }
                }
            }
            else {
                // With no reports directory, the activity closes.
                finish();
            }
        }
        else {
            showDialog(0);
        }
    }

    private void showPdfViewerChooser(Uri reportUri) {
        // Viewer package names are probed in this order. The fallback display names below are
        // listed in the same order, so a position in either list maps to the same package.
        String[] pdfViewerPackages = new String[] {
                "com.adobe.reader",
                "org.ebookdroid",
                "com.infraware.polarisoffice4", "com.infraware.polarisviewer4",
                "com.qoppa.activities.viewer",
                "com.ebooka.pdf",
                "com.foobnix.pdf.reader", "com.foobnix.pro.pdf.reader",
                "the.pdfviewer3",
        };
        ArrayList<String> installedPackages = new ArrayList<String>();
        for(int i = 0; i < pdfViewerPackages.length; i++) {
            if(isPackageInstalled(pdfViewerPackages[i])) {
                installedPackages.add(pdfViewerPackages[i]);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringIds.pdf_viewer_title));
        // Cancelling the chooser goes to ShowDialogOnCancelListener with this activity.
        builder.setOnCancelListener(new ShowDialogOnCancelListener(this));
        // With any viewer installed, the list shows those packages and a tap goes to
        // ShareChooserListener with the URI. Otherwise a message explains that none was found, and
        // the full list is offered through PdfViewerListener, which receives the package array.
        if(installedPackages.size() > 0) {
            builder.setAdapter(
                    new AppListAdapter(installedPackages, getPackageManager()),
                    new ShareChooserListener(this, reportUri, installedPackages)
            );
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(App.getContext());
            TextView messageView = (TextView)inflater.inflate(LayoutIds.message_text, null);
            messageView.setText(getString(StringIds.pdf_viewer_missing));
            builder.setView(messageView);

            // The same list is reused to hold the nine display names.
            installedPackages.clear();
            installedPackages.addAll(Arrays.asList(
                    new String[] {"Adobe Reader", "EBookDroid", "Polaris Office", "Polaris Viewer", "qPDF", "Ebooka PDF", "PDF Reader", "PRO PDF Reader", "PDF Viewer"}));
            builder.setAdapter(
                    new IconTextAdapter(installedPackages),
                    new PdfViewerListener(this, pdfViewerPackages)
            );
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package not on the device, which
            // counts as not installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        }
        catch(PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
