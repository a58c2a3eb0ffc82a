/*
 * Provides a process-wide singleton for reading and changing the projects, filters, reports and
 * project-filter link tables through a GeocamDbHelper that must be installed with setSchema before
 * use. Most public writers are synchronized on the store, open the writable database, run their
 * SQL and then call notifyListeners with the matching ChangeType, usually only when a row actually
 * changed. Callbacks are registered per ChangeType in a map guarded by its own lock. Notification
 * copies the current list and posts a ListenerNotifier to a single-thread executor, so callbacks
 * run off the caller's thread in the order the changes were made. Queries return open cursors that
 * the caller must close, or null when the database cannot be opened.
 */
package ru.zalritia.android.geocam.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.zalritia.android.geocam.ProjectInfo;

public final class ProjectStore {
    
    /**
     * Set once by setSchema; every database access goes through it, so it must be non-null before
     * any other call.
     */
    private GeocamDbHelper dbHelper;
    
    /**
     * Per-event callback lists; the map also serves as the lock for registration and for
     * snapshotting in notifyListeners, separate from the store's own monitor.
     */
    private Map<ChangeType,List<Callback>> listeners = new HashMap<ChangeType,List<Callback>>();
    /**
     * One worker thread runs notifications sequentially, so deliveries keep the order in which
     * notifyListeners was called.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ProjectStore() { }
    
    private static ProjectStore instance;
    
    /**
     * Lazily creates the single instance; synchronizing on the class keeps concurrent first calls
     * from creating two stores.
     */
    public static synchronized ProjectStore getInstance() {
        if (instance == null)
            instance = new ProjectStore();
        return instance;
    }
    
    /**
     * Copies the callbacks for the event into an array while holding the map lock, then releases
     * the lock before posting. Listeners added or removed afterwards therefore do not affect this
     * delivery, and callbacks never run under the lock. Nothing is posted when no list exists for
     * the event or the list is empty.
     */
    private void  notifyListeners(ChangeType event) {
        Callback[] cb = null;
        synchronized (listeners) {
            if(listeners.size() > 0) {
                List<Callback> lstlsn = listeners.get(event);
                if (lstlsn != null) {
                    cb = new Callback[lstlsn.size()];
                    lstlsn.toArray(cb);
                }
            }
        }
        if (cb != null && cb.length > 0) {
            // Delivery is asynchronous: this returns before any callback runs, and a callback sees
            // the database as it is when the executor reaches it, which may include later writes.
            executor.execute(new ListenerNotifier(this, cb, event));
        }
    }

    /**
     * Closes the helper if one was set and shuts the executor down, which lets already queued
     * notifications finish but accepts no new ones.
     */
    @Override
    protected final void finalize() throws Throwable {
        if (dbHelper != null)
            dbHelper.close();
        executor.shutdown();
        super.finalize();
    }

    /**
     * Only the first non-null helper is kept; later calls are ignored, so the schema cannot be
     * swapped once set.
     */
    public final void setSchema(GeocamDbHelper helper) {
        if (dbHelper == null)
            dbHelper = helper;
    }

    /**
     * Opens a readable database first, discarding the result, and then answers from the helper's
     * findFilterId lookup: true for any id of 0 or more.
     */
    public final boolean hasProject(String name) {
        this.openReadableDatabase();
        return dbHelper.findFilterId(name) >= 0;
    }



    /**
     * Returns the active project info.
     * @return Active project info (name and id) or null if no active project is set.
     */
    public final ProjectInfo getActiveProject() {
        ProjectInfo proj = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if (db != null) {
            // Takes the first row whose active column is positive; with several active rows, which
            // one comes first is left to SQLite because no order is given.
            final Cursor c = db.query("projects",
                    new String[] { "_id", "name" },
                    "active>0", null, null, null, null);
            if (c != null) {
                if(c.moveToFirst()) {
                    proj = new ProjectInfo(c.getLong(0), c.getString(1));
                }
                c.close();
            }

        }
        return proj;
    }

    /**
     * Returns null instead of throwing when the helper cannot open the database; callers treat
     * null as nothing to do and return their default result.
     */
    private SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        }
        catch(SQLiteException e){}
        return db;
    }

    /**
     * Same contract as openWritableDatabase but for reading; a null return makes the queries
     * return null cursors.
     */
    private SQLiteDatabase openReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch(SQLiteException e){}
        return db;
    }

    /**
     * Deletes the project row and, only if it existed, its reports and its rows in both link
     * tables, all in one transaction so that a failure part way rolls back every delete. An
     * unknown id still commits an empty transaction and returns false.
     */
    private static boolean deleteProject(final SQLiteDatabase db, final long projId) {
        boolean b=false;
        db.beginTransaction();
        try {
            b = db.delete("projects",
                    "_id=" + projId, null) > 0;
            if(b) {
                db.delete("reports", "project_id=" + projId, null);
                String pwhere = "project_id=" + projId;
                db.delete("proj_filter", pwhere, null);
                db.delete("proj_filter_d", pwhere, null);
            }
            // endTransaction commits only after this mark; an exception thrown earlier skips it,
            // so the finally block rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return b;
    }

    /**
     * Same pattern as deleteProject for a filter: removes the filter row and, if it existed, its
     * link rows in both link tables atomically.
     */
    private static boolean deleteFilter(final SQLiteDatabase db, final long filterId) {
        boolean b = false;
        db.beginTransaction();
        try {
            b = db.delete("filters",
                    "_id=" + filterId, null) > 0;
            if (b) {
                String pwhere = "filter_id=" + filterId;
                db.delete("proj_filter", pwhere, null);
                db.delete("proj_filter_d", pwhere, null);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return b;
    }

    /**
     * Deletes a single report row with no transaction and no related cleanup; true when a row was
     * removed.
     */
    private static boolean deleteReportRow(final SQLiteDatabase db, final long reportId) {
        return db.delete("reports",
                "_id=" + reportId, null) > 0;
    }

    /**
     * Each id is deleted in its own transaction, so earlier deletes stay committed if a later one
     * throws. One FILTER notification covers the whole batch and is sent only when at least one
     * filter went. Example: ids {3, 8, 99}, where 99 does not exist, returns 2.
     */
    public final synchronized int deleteFilters(final long[] ids) {
        int deleted = 0;
        final SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            for(int i=0;i<ids.length;++i) {
                if(deleteFilter(db, ids[i])) {
                    deleted++;
                }
            }
        }
        if(deleted>0) {
            notifyListeners(ChangeType.FILTER);
        }
        return deleted;
    }

    /**
     * Returns cursor which contains filter ids linked to the given project
     * @param projectId Project ID.
     * @param filterType Filter type.
     * @return Cursor which contains filter ids, or null.
     */
    public final Cursor queryLinkedFilterIds(long projectId, int filterType) {
        Cursor c = null;
        // Fails fast with an unchecked exception when setSchema has not been called.
        if(this.dbHelper == null) {
            throw new RuntimeException();
        }
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            // The helper picks the link table from filterType.
            String tableName = GeocamDbHelper.getProjectFilterTable(filterType);
            String where = "project_id=" + projectId;
            // The caller owns the returned cursor and must close it; it has a single filter_id
            // column with one row per linked filter.
            c = db.query(tableName,
                    new String[]{ "filter_id" }, where,
                    null, null, null, null);
        }
        return  c;
    }

    /**
     * Returns cursor that contains projects related to given filter
     * @param filterId Filter ID.
     * @param columns Column names.
     * @return Cursor that contains related projects, or null.
     */
    public final Cursor queryProjectsForFilter(long filterId, String[] columns) {
        Cursor c = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            // The SQL is assembled by hand because the column list comes from the caller. Example:
            // columns {"_id", "name"} and filterId 5 give SELECT _id, name FROM projects INNER
            // JOIN (SELECT project_id FROM <link table> WHERE filter_id=5) ON (_id=project_id).
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            int i;
            for(i=0;i<columns.length;++i) {
                // The separator goes before every column except the first, so the list has no
                // trailing comma.
                if(i != 0) {
                    sb.append(", ");
                }
                sb.append(columns[i]);
            }
            sb.append(" FROM projects INNER JOIN (SELECT project_id FROM ");
            // Always uses the link table returned for type 1, with no filterType parameter.
            sb.append(GeocamDbHelper.getProjectFilterTable(1));
            sb.append(" WHERE filter_id=").append(filterId).append(')');
            sb.append(" ON (_id=project_id)");
            c = db.rawQuery(sb.toString(), null);
        }
        return c;
    }

    /**
     * Returns cursor that contains projects
     * @param columns Column names.
     * @return Cursor that contains all projects, or null.
     */
    public final Cursor queryProjects(String[] columns) {
        Cursor c = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            // Rows come back in ascending _id order; a null columns array returns every column.
            c = db.query("projects", columns, null, null, null, null,
                    "_id ASC" );
        }
        return c;

    }

    /**
     * Returns Cursor that contains all filters related with given project.
     * @param columns Column names.
     * @param projectId Project ID.
     * @return Cursor that contains all related filters, or null.
     */
    public final Cursor queryFiltersForProject(String[] columns, long projectId, int filterType) {
        Cursor c = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            // Mirrors queryProjectsForFilter from the filter side, with the link table chosen by
            // filterType; for example, projectId 2 selects the filters whose _id appears as
            // filter_id in link rows with project_id=2.
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            int i;
            for(i=0;i<columns.length;++i) {
                if(i != 0) {
                    sb.append(", ");
                }
                sb.append(columns[i]);
            }
            sb.append(" FROM filters INNER JOIN (SELECT filter_id FROM ");
            sb.append(GeocamDbHelper.getProjectFilterTable(filterType));
            sb.append(" WHERE project_id=").append(projectId).append(')');
            sb.append(" ON (_id=filter_id)");
            c = db.rawQuery(sb.toString(), null);
        }
        return c;
    }

    /**
     * Passes where straight to SQLite, so a null where returns every filter; results are ordered
     * by name.
     */
    public final Cursor queryFilters(String[] columns, String where) {
        Cursor c = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            c = db.query("filters", columns, where, null, null, null,
                    "name ASC");
        }

        return c;
    }

    /**
     * Resolves the name to an id through the helper, then deletes the project, its reports and its
     * links in one transaction. A negative id returns false without notifying.
     */
    public final synchronized boolean deleteProjectByName(final String projName) {
        boolean b = false;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            long projId = this.dbHelper.findProjectId(projName);
            if(projId >= 0) {
                b = deleteProject(db, projId);
                if(b) {
                    notifyListeners(ChangeType.PROJECT);
                }
            }
        }
        return b;
    }

    /**
     * Same flow as deleteProjectByName for filters; a FILTER notification goes out only when the
     * filter row was removed.
     */
    public final synchronized boolean deleteFilterByName(final String filterName) {
        boolean b = false;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            long id = this.dbHelper.findFilterId(filterName);
            if(id >= 0) {
                b = deleteFilter(db, id);
                if(b) {
                    notifyListeners(ChangeType.FILTER);
                }
            }
        }
        return b;
    }

    /**
     * Inserts new project to the database.
     * @param values Content values that should be inserted.
     * @return Non-negative ID of project, if success, otherwise -1;
     */
    public final synchronized long insertProject(final ContentValues values) {
        long insertedId = -1;
        final SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {

            // Fills modified with the current time in milliseconds only when the caller left it
            // out; the key is added to the caller's own values object.
            if(!values.containsKey("modified")) {
                values.put("modified", System.currentTimeMillis());
            }

            // Passing name as the null-column hack lets an empty values set still insert a row,
            // with name NULL. insert returns -1 on failure, which is passed back unchanged.
            insertedId = db.insert("projects",
                    "name", values);
            if(insertedId >= 0) {
                notifyListeners(ChangeType.PROJECT);
            }
        }
        return insertedId;
    }

    /**
     * Returns true, and notifies PROJECT, only when at least one row with this id was updated;
     * modified is not touched here, unlike in updateReport.
     */
    public final synchronized boolean updateProject(long projectId, final ContentValues values) {

        boolean b = false;
        int affected = 0;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            affected = db.update("projects", values,
                    "_id=" + projectId, null);
            if(affected > 0) {
                notifyListeners(ChangeType.PROJECT);
            }
        }
        if(affected > 0)
            b = true;
        return b;
    }

    /**
     * Unlike insertProject, no modified timestamp is added and no null-column hack is given; a
     * failed insert returns -1 and sends no notification.
     */
    public final synchronized long insertFilter(final ContentValues values) {
        long insertedId = -1;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            insertedId = db.insert("filters", null, values);
            if(insertedId >= 0) {
                notifyListeners(ChangeType.FILTER);
            }
        }
        return insertedId;
    }

    /**
     * Returns true and sends a FILTER notification only when a row with filterId existed and was
     * updated.
     */
    public final synchronized boolean updateFilter(final long filterId, final ContentValues values) {

        boolean b = false;
        int affected = 0;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            affected = db.update("filters", values,
                    "_id=" + filterId, null);
            if(affected > 0) {
                notifyListeners(ChangeType.FILTER);
            }
        }
        if(affected > 0)
            b = true;
        return b;
    }

    /**
     * Reads one column of the project row with the given id as a string. The result is null when
     * the database is unavailable, the id is unknown or the stored value is null.
     */
    private String getProjectString(final long projectId, final String column) {
        String text = null;
        SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            Cursor c = db.query("projects", new String[] {column},
                    "_id=" + projectId, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    text = c.getString(0);
                }
                c.close();
            }
        }
        return text;
    }

    public final String getProjectName(long projectId) {
        return getProjectString(projectId, "name");
    }

    /**
     * Returns the image of the given project.
     * @param projectId Project ID.
     * @return Image or null if project does not has associated image.
     */
    public final String getProjectImage(final long projectId) {
        return getProjectString(projectId, "image");
    }

    /**
     * Associate given image with project specified by project name.
     * @param projectName Name of the project.
     * @param image  Image that will be associated with project
     */
    public final synchronized void setProjectImage(final String projectName,
                                                   final String image) {
        // Matches by name with a bound argument, so every project row with that name is updated;
        // listeners hear about it only when at least one row changed.
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            ContentValues values = new ContentValues();
            values.put("image", image);
            int updatedCount = db.update("projects", values,
                    "name=?",
                    new String[] {projectName});
            if(updatedCount > 0) {
                notifyListeners(ChangeType.PROJECT);
            }
        }
    }

    /**
     * Associate given project to the filter, unless already linked.
     * @param projectId Id of the project
     * @param filterId Id of the filter
     */
    public final synchronized void linkProjectFilter(long projectId,
                                     long filterId) {
        // Always uses the link table returned for type 0.
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            String tableName = GeocamDbHelper.getProjectFilterTable(0);
            boolean exists = false;
            // Checks for an existing pair first, so repeated calls add no duplicate link rows. The
            // check and the insert both run under the store's lock, which serializes them against
            // the other synchronized writers.
            Cursor c = db.query(tableName, null,
                    "project_id=" + projectId +
                    " AND filter_id=" + filterId,
                    null, null, null, null);
            if(c != null) {
                exists = c.getCount() > 0;
                c.close();
            }
            if(!exists) {
                ContentValues values = new ContentValues();
                values.put("project_id", projectId);
                values.put("filter_id", filterId);
                long insertedId = db.insert(tableName, null, values);
                if(insertedId > 0) {
                    notifyListeners(ChangeType.PROJECT);
                }
            }
        }
    }

    /**
     * Makes the project's links of one filter type equal to filters by diffing them against the
     * current links, deleting and inserting only the rows that differ.
     */
    public final synchronized void setLinkedFilters(long projectId, long[] filters, int filterType) {
        HashSet<Long> presentFilters = null;
        // Loads the current links; after the loop below, presentFilters holds only the links that
        // must be removed.
        Cursor c = queryLinkedFilterIds(projectId, filterType);
        if(c != null) {
            presentFilters = new HashSet<Long>();
            while(c.moveToNext()) {
                presentFilters.add(c.getLong(0));
            }
            c.close();
        }

        List<Long> newFilters = new ArrayList<Long>();
        for(int i=0; i<filters.length;++i) {
            // remove returns true for a filter that is already linked, which both keeps that link
            // and takes it out of the removal set; anything not found is new. Example: current {1,
            // 2, 3} and filters {2, 4} leave {1, 3} to delete and {4} to insert. A repeated id
            // that is not yet linked is queued twice.
            if(!presentFilters.remove(filters[i])) {
                newFilters.add(filters[i]);
            }
        }

        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            String tableName = GeocamDbHelper.getProjectFilterTable(filterType);
            // String.format fills %d with each id to remove, giving, for example, project_id=7 AND
            // filter_id=3.
            String deleteWhere = "project_id=" + projectId +
                    " AND filter_id=%d";
            for(final Long f : presentFilters) {
                db.delete(tableName, String.format(deleteWhere, f), null);
            }
            // One ContentValues is reused: project_id stays fixed while filter_id is overwritten
            // before each insert.
            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            for(int i=0, size=newFilters.size(); i<size; ++i) {
                long filterId = newFilters.get(i);
                values.put("filter_id", filterId);
                db.insert(tableName, null, values);
            }
            // Notifies PROJECT even when nothing was added or removed.
            notifyListeners(ChangeType.PROJECT);
        }


    }

    /**
     * Deletes by id with the same cascade as deleteProjectByName. If the helper then counts no
     * active project, the row with _id 0 is marked active, when such a row exists.
     */
    public final synchronized boolean deleteProjectById(final long projectId) {
        boolean b = false;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            b = deleteProject(db, projectId);
            if(b) {
                long count = dbHelper.countActiveProjects();
                if(0 == count) {
                    ContentValues values = new ContentValues();
                    values.put("active", 1);
                    db.update("projects", values,
                            "_id=0", null);
                }
                notifyListeners(ChangeType.PROJECT);
            }
        }
        return b;
    }


    /**
     * Not synchronized, and the two updates run without a transaction. Clearing every active flag
     * must come before setting the new one, because in the other order the first update would
     * reset the chosen project as well. An unknown projectId leaves no project active, and
     * listeners are notified regardless.
     */
    public final void setActiveProject(final long projectId) {
        final SQLiteDatabase db = this.openWritableDatabase();
        if (db != null) {
            final ContentValues values = new ContentValues();
            values.put("active", 0);
            db.update("projects", values,
                    "active>0", null);
            values.put("active", 1);
            db.update("projects", values,
                    "_id=" + projectId, null);
            this.notifyListeners(ChangeType.PROJECT);
        }
    }

    /**
     * Returns project ID for specified project name.
     * @param projectName Name of project.
     * @return Project ID or -1 if no project found.
     */
    public final long getProjectId(String projectName) {
        // The readable database is opened only to check that it is available; the id itself comes
        // from the helper, and -1 is returned when opening fails.
        long id = -1;
        SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            id = this.dbHelper.findProjectId(projectName);
        }
        return id;
    }



    /**
     * Only reports of the given project with exactly that name are deleted; the name is bound as
     * an argument while the id is written into the clause.
     */
    public final synchronized boolean deleteReportByName(final long projectId, final String reportName) {
        boolean b=false;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            b = db.delete("reports",
                    "project_id=" + projectId + " AND name=?", new String[] {reportName}) > 0;
            if(b) {
                notifyListeners(ChangeType.REPORT);
            }
        }
        return b;
    }

    /**
     * Single-row delete by id; notifies REPORT only when a row was removed.
     */
    public final synchronized boolean deleteReportById(final long reportId) {
        boolean b=false;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            b = deleteReportRow(db, reportId);
            if(b) {
                notifyListeners(ChangeType.REPORT);
            }
        }
        return b;
    }

    /**
     * Deletes each id separately, without a shared transaction, and sends one REPORT notification
     * for the batch when at least one row went. Example: ids {4, 4} counts 1, since the second
     * delete finds nothing.
     */
    public final synchronized int deleteReports(final long[] ids) {
        int deleted = 0;
        final SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            for(int i=0;i<ids.length;++i) {
                if(deleteReportRow(db, ids[i])) {
                    deleted++;
                    Log.v("", "delete from list");
                }
            }
        }
        if(deleted>0) {
            notifyListeners(ChangeType.REPORT);
        }
        return deleted;
    }

    /**
     * Returns cursor containing reports related to given project id
     * @param projectId Project ID
     * @param columns String[] of columns
     * @return Cursor that contains reports for specified project, or null.
     */
    public final synchronized Cursor queryReports(long projectId, String[] columns) {
        // Newest first by modified. This query is synchronized, unlike the others, but the caller
        // still owns and must close the cursor.
        Cursor c = null;
        final SQLiteDatabase db = this.openReadableDatabase();
        if(db != null) {
            c = db.query("reports", columns,
                    "project_id=" + projectId, null, null, null,
                    "modified DESC");
        }
        return c;
    }

    /**
     * Returns content values read from the filters row with the given id.
     * @param filterId Row ID in the filters table
     * @return Content values of that row, null otherwise.
     */
    public final ContentValues getFilterValues(long filterId) {
        ContentValues values = null;
        // These names must match the copies below, because each DatabaseUtils call looks up its
        // column by name in the cursor.
        final String[] cols = {"name", "states",
                "lat", "lon",
                "lat_span", "lon_span",
                "start", "end"};
        // Reuses queryFilters with an id condition, and only the first matching row is read.
        Cursor c = this.queryFilters(cols, "_id=" + filterId);
        if(c!=null) {
            if(c.moveToFirst()) {
                values = new ContentValues();
                // name is copied as text, states and the four coordinate and span columns as int,
                // and start and end as long.
                DatabaseUtils.cursorStringToContentValues(c, "name", values);
                DatabaseUtils.cursorIntToContentValues(c, "states", values);
                DatabaseUtils.cursorIntToContentValues(c, "lat", values);
                DatabaseUtils.cursorIntToContentValues(c, "lon", values);
                DatabaseUtils.cursorIntToContentValues(c, "lat_span", values);
                DatabaseUtils.cursorIntToContentValues(c, "lon_span", values);
                DatabaseUtils.cursorLongToContentValues(c, "start", values);
                DatabaseUtils.cursorLongToContentValues(c, "end", values);
            }
            c.close();
        }
        return values;
    }

    public final synchronized long insertReport(final ContentValues values) {

        long insertedId = -1;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {

            // Same default modified timestamp as insertProject, added to the caller's values when
            // absent. A failed insert returns -1 and sends no notification.
            if(!values.containsKey("modified")) {
                values.put("modified", System.currentTimeMillis());
            }
            insertedId = db.insert("reports", null, values);
            if(insertedId >= 0) {
                notifyListeners(ChangeType.REPORT);
            }
        }
        return insertedId;
    }

    public final synchronized boolean updateReport(final long reportId, final ContentValues values) {

        boolean b = false;
        int affected=0;
        SQLiteDatabase db = this.openWritableDatabase();
        if(db != null) {
            // Always overwrites modified with the current time, even when the caller supplied one,
            // so any update moves the report to the top of queryReports.
            values.put("modified", System.currentTimeMillis());
            affected = db.update("reports", values,
                    "_id=" + reportId, null);
            if(affected > 0) {
                notifyListeners(ChangeType.REPORT);
            }
        }
        if(affected > 0)
            b = true;
        return b;
    }


    /**
     * Creates the list for an event on first use and ignores a listener already registered for
     * that event (compared by equals), so the listener is notified at most once per change.
     */
    public final void addListener(final Callback listener, final ChangeType event) {
        synchronized (listeners) {
            List<Callback> lst = listeners.get(event);
            if (lst == null) {
                lst = new ArrayList<Callback>();
                listeners.put(event, lst);
            }
            if (!lst.contains(listener))
                lst.add(listener);
        }
    }
    
    /**
     * Returns whether the listener was registered for that event; an emptied list stays in the
     * map, and notifyListeners then finds no callbacks to post.
     */
    public final boolean removeListener(final Callback listener, final ChangeType event) {
        boolean b = false;
        synchronized (listeners) {
            final List<Callback> lst = listeners.get(event);
            if (lst != null) {
                b = lst.remove(listener);
            }
        }
        return b;
    }

}
