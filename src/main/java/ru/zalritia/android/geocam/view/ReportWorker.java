/*
 * Builds and saves a photo report on a background thread and drives the viewer's UI through
 * runnables posted to the UI thread. run() first posts ShowProgressRunnable and blocks on a latch
 * until the dialog exists and the map is paused. buildReport() then gathers pages and map tiles,
 * and saveReport() writes the file, records it in the project store and releases the tile files.
 * Whenever map tiles are needed, postAndWait() hands a photo list to the overlay on the UI thread
 * and waits for it before fetching them. The outcome reaches the viewer through
 * ReportDoneRunnable, or through ErrorToastRunnable on any exception.
 */
package ru.zalritia.android.geocam.view;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.report.ReportFile;
import ru.zalritia.android.geocam.report.ReportHelper;
import ru.zalritia.android.geocam.report.ReportPage;
import ru.zalritia.android.geocam.storage.ReportFiles;

final class ReportWorker extends Thread {
    double defaultLatitude = 34.0;
    /**
     * Created on the UI thread by ShowProgressRunnable. It is null until then, and it is never set
     * when the reports folder is missing.
     */
    ProgressDialog progressDialog;

    final GeoPhotoViewer viewer;

    /**
     * Replaced before every hand-off to the UI thread because a CountDownLatch cannot be reset.
     * The posted runnable counts down whichever latch this field holds when it runs.
     */
    CountDownLatch latch;

    ReportWorker(GeoPhotoViewer photoViewer) {
        viewer = photoViewer;
    }

    @Override
    public final void run() {
        try {
            ReportData reportData = null;
            // A null folder skips building and saving, so ReportDoneRunnable receives null data
            // and a null file.
            File project = ProjectFiles.getReportsDirByName(viewer.project.name);
            File report = null;
            if (project != null) {
                latch = new CountDownLatch(1);
                viewer.runOnUiThread(new ShowProgressRunnable(this));
                try {
                    // An interrupt is swallowed and ends the wait early.
                    latch.await();
                } catch (InterruptedException e) {
                }
                reportData = buildReport();
                report = saveReport(project, reportData);
            }
            File reportFile = report;
            // Read after saveReport, which stores the chosen format, "pdf" or "jpeg", in
            // viewer.title.
            String title = viewer.title;
            viewer.runOnUiThread(new ReportDoneRunnable(this, reportFile, reportData, title));
        } catch (Exception e2) {
            e2.printStackTrace();
            viewer.runOnUiThread(new ErrorToastRunnable(this));
        }
    }

    /**
     * Progress starts at 4 here. Mode 1 spreads another 30 over its pages, and saveReport sets 100
     * at the end.
     */
    private ReportData buildReport() {
        int photosPerPage;
        progressDialog.setProgress(4);
        Context context = viewer;
        ReportData rd = null;
        // Mode 0 makes a one-page report for the viewer's current photo, and mode 1 makes a
        // multi-page report from all of viewer.photoNames. Any other mode builds nothing and
        // returns null.
        if (viewer.activityMode == 0) {
            int reportForm = ReportHelper.getReportForm(context);
            photosPerPage = 1;
            rd = new ReportData();
            rd.setComment(viewer.report.getComment());
            rd.setPhotosPerPage(ReportHelper.getPhotosPerPage(context));
            rd.setFileName(viewer.report.getFileName());
            rd.setType(viewer.report.getTypeName());
            rd.setNote(viewer.report.getNote());
            rd.setAddress(ReportHelper.getLogoFile(context));
            rd.setReportForm(reportForm);
            rd.setOrientation(1);
            rd.setTitle(ReportHelper.getAddress(context));
            rd.setSubtitle(context.getString(StringIds.reportSubtitle));
            ReportPage rp = new ReportPage();
            GeoPhoto photo = viewer.photo;
            rp.filePaths = new String[]{photo.name};
            rp.names = new String[]{photo.path};
            rp.photoCount = photosPerPage;
            // Tiles are fetched with page 0 and tiles mode 2. AddPhotoRunnable then puts the
            // current photo back on the overlay.
            rp.layouts = viewer.mapOverlay.fetchTiles(0, 2);
            progressDialog.incrementProgressBy(30);
            rd.addPage(rp);
            viewer.runOnUiThread(new AddPhotoRunnable(this));
        } else if (viewer.activityMode == 1) {
            int withOverviewMap;
            int photosPerPage2 = ReportHelper.getPhotosPerPage(context);
            int reportForm = ReportHelper.getReportForm(context);
            // Forms 5 to 8 add an overview map of all photos. Of those, forms 5 and 6 use overlay
            // mode 1 for the per-page photo lists and the others use mode 0.
            if (reportForm <= 8 && reportForm >= 5) {
                withOverviewMap = 1;
            } else {
                withOverviewMap = 0;
            }
            int exportMode = withOverviewMap != 0 ? reportForm == 5 || reportForm == 6 ? 1 : 0 : 0;
            // Per-page tiles use mode 1 for forms 2, 4 and 5 to 8, and mode 2 otherwise.
            int tilesMode = (reportForm == 2 || reportForm == 4 || reportForm >= 5 && reportForm <= 8) ? 1 : 2;
            int photoCount = viewer.photoNames.size();
            // Integer division, and the remainder check below adds a page. For example, 7 photos
            // at 3 per page gives 2 here and 3 pages in all.
            int pageCount = photoCount / photosPerPage2;
            rd = new ReportData();
            rd.setComment(viewer.report.getComment());
            rd.setPhotosPerPage(photosPerPage2);
            rd.setFileName(viewer.report.getFileName());
            rd.setType(viewer.report.getTypeName());
            rd.setNote(viewer.report.getNote());
            rd.setAddress(ReportHelper.getLogoFile(context));
            rd.setReportForm(reportForm);
            rd.setOrientation(photoCount);
            rd.setTitle(ReportHelper.getAddress(context));
            rd.setSubtitle(context.getString(StringIds.reportSubtitle));
            if (withOverviewMap != 0) {
                ArrayList photoNames = (ArrayList) viewer.photoNames;
                ArrayList indices = new ArrayList();
                // Overlay indexes are 1-based, so the first photo is shown as 1.
                for (int n = 1; n <= photoCount; n++) {
                    indices.add(Integer.valueOf(n));
                }
                postAndWait(photoNames, indices, 1);
                // The overview uses fetchTiles(1000, 1), and only its first tile becomes the
                // report layout.
                rd.setLayout(viewer.mapOverlay.fetchTiles(1000, 1)[0]);
            }
            // one more page for the remaining photos
            if ((1.0d * photoCount) / (1.0d * photosPerPage2) - pageCount > 0.0d) {
                // From here on, photosPerPage holds the number of pages and pageCount is reused as
                // the page index.
                photosPerPage = pageCount + 1;
            } else {
                photosPerPage = pageCount;
            }
            float progress = 4.0f;
            // Each page adds an equal share of 30 to the progress, so it climbs from 4 to about
            // 34.
            float step = 30.0f / photosPerPage;
            for (pageCount = 0; pageCount < photosPerPage; pageCount++) {
                // Photos on this page: a full page, or the remainder on the last one. With 7
                // photos at 3 per page, the pages hold 3, 3 and 1.
                int pagePhotos = photoCount - (photosPerPage2 * pageCount);
                if (pagePhotos >= photosPerPage2) {
                    pagePhotos = photosPerPage2;
                }
                ArrayList photosList = new ArrayList();
                ArrayList indices2 = new ArrayList();
                ReportPage rp2 = new ReportPage();
                rp2.photoCount = pagePhotos;
                rp2.filePaths = new String[pagePhotos];
                rp2.names = new String[pagePhotos];
                for (int k = 0; k < pagePhotos; k++) {
                    // Position in the full photo list. The overlay index is one higher, and names
                    // receives the full path under viewer.directory.
                    int index = (pageCount * photosPerPage2) + k;
                    photosList.add((String) viewer.photoNames.get(index));
                    indices2.add(Integer.valueOf(index + 1));
                    rp2.filePaths[k] = (String) viewer.photoNames.get(index);
                    rp2.names[k] = new File(viewer.directory, rp2.filePaths[k]).getPath();
                }
                // Form 0 gets no map tiles. Other forms first load this page's photos into the
                // overlay so that fetchTiles sees them.
                if (reportForm != 0) {
                    postAndWait(photosList, indices2, exportMode);
                    rp2.layouts = viewer.mapOverlay.fetchTiles(pageCount, tilesMode);
                }
                rd.addPage(rp2);
                progress += step;
                progressDialog.setProgress((int) progress);
            }
            // Puts the full photo list back on the overlay after the per-page lists replaced it.
            viewer.runOnUiThread(new RefreshPhotosRunnable(this));
        }
        // Posted for both modes to resume the map that was paused when the progress dialog was
        // shown.
        viewer.runOnUiThread(new FinishRunnable(this));
        return rd;
    }

    private File saveReport(File project, ReportData reportData) {
        File report = null;
        GeoPhotoViewer geoPhotoViewer = viewer;
        ReportHelper reportHelper = new ReportHelper(viewer, progressDialog);
        // Mode 2 picks the format from a file already saved under the comment name: pdf if that
        // .pdf exists, jpeg otherwise. Other modes use the "ext_report" report preference, which
        // defaults to "pdf".
        if (viewer.activityMode == 2) {
            if (new File(project, reportData.getComment() + ".pdf").exists()) {
                viewer.title = "pdf";
            } else {
                File file = new File(project, reportData.getComment() + ".jpg");
                viewer.title = "jpeg";
            }
        } else {
            viewer.title = viewer.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0).getString("ext_report", "pdf");
        }
        String ext = null;
        if (viewer.title.equals("pdf")) {
            ext = ".pdf";
        } else if (viewer.title.equals("jpeg")) {
            ext = ".jpg";
        }
        String baseName = null;
        // A null or blank comment falls back to the current photo's name without its extension.
        if (reportData.getComment() == null || reportData.getComment().trim().equals("")) {
            baseName = FileUtils.stripExtension(viewer.photo.name);
        } else {
            baseName = reportData.getComment();
        }
        // Names are checked against both extensions. For example, with "Site.pdf" present the loop
        // tries "Site (2)", then "Site (3)", until neither a .pdf nor a .jpg with that name
        // exists.
        if (new File(project, baseName + ".pdf").exists() || new File(project, baseName + ".jpg").exists()) {
            int count = 2;
            File file2;
            while (true) {
                String next1 = new StringBuilder(String.valueOf(baseName)).append(String.format(" (%d).pdf", Integer.valueOf(count))).toString();
                String next2 = new StringBuilder(String.valueOf(baseName)).append(String.format(" (%d).jpg", Integer.valueOf(count))).toString();
                file2 = new File(project, next1);
                File file3 = new File(project, next2);
                if (!file2.exists() && !file3.exists()) {
                    break;
                }
                count++;
            }
            // Strips ".pdf" from the free name found, leaving for example "Site (2)" as the base.
            baseName = FileUtils.stripExtension(file2.getName());
        }
        reportData.setProjectName(new StringBuilder(String.valueOf(baseName)).append(ext).toString());
        // generateReport returns a file elsewhere, or null. That file is copied into the project
        // folder and then deleted whether or not the copy worked.
        File file4 = reportHelper.generateReport(reportData, viewer.title);
        if (file4 != null) {
            File file = new File(project, reportData.getProjectName());
            boolean copied = FileUtils.copyFile(file4, file);
            file4.delete();
            if (copied) {
                // Runs only after a successful copy: a cached report made in the cache dir is
                // copied next to the report with the same base name and a .grpt extension, then
                // deleted.
                File reportCache = ReportFiles.createCachedReport(reportData, viewer.context.getCacheDir());
                report = file;
                if (reportCache != null) {
                    FileUtils.copyFile(reportCache, new File(project, new StringBuilder(String.valueOf(FileUtils.stripExtension(reportData.getProjectName()))).append(".grpt").toString()));
                    reportCache.delete();
                    report = file;
                }
            }
        }
        // Releases the tile files of every page, whether or not saving worked.
        for (int k = 0; k < reportData.getPageCount(); k++) {
            ReportFile[] layouts = reportData.getPageLayouts(k);
            if (layouts != null) {
                for (int j = 0; j < layouts.length; j++) {
                    layouts[j].release();
                }
            }
        }
        if (report != null) {
            ContentValues cv = new ContentValues();
            // The row takes the name the file was saved under.
            cv.put("name", baseName);
            cv.put("project_id", Long.valueOf(viewer.project.id));
            // The first photo of the first page, when there is one, becomes the row's image.
            if (reportData.getFirstPagePaths() != null && reportData.getFirstPagePaths().length > 0) {
                cv.put("image", reportData.getFirstPath());
            }
            ProjectStore store = ProjectStore.getInstance();
            // A timestamp of 0 or more marks an existing row to update. Otherwise a new row is
            // inserted and the value the store returns is kept as the timestamp.
            if (reportData.getTimestamp() >= 0) {
                store.updateReport(reportData.getTimestamp(), cv);
            } else {
                reportData.setTimestamp(store.insertReport(cv));
            }
        }
        // Set to 100 only while the dialog is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.setProgress(100);
        }
        return report;
    }

    private void postAndWait(ArrayList photoNames, ArrayList names, int mode) {
        // Each call blocks this thread until ReportPageRunnable has loaded the list into the
        // overlay, so the next fetchTiles sees the new photos. An interrupt ends the wait early.
        latch = new CountDownLatch(1);
        viewer.runOnUiThread(new ReportPageRunnable(this, photoNames, names, mode));
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
    }
}
