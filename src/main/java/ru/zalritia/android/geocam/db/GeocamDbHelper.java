/*
 * Keeps the geocam.db schema at version 4. onCreate builds the projects, reports and filters
 * tables plus two project-filter link tables and seeds a default project, and onUpgrade brings
 * older versions up step by step. onOpen compiles three reusable statements behind the count and
 * name-to-id lookups, so those lookups need an opened database.
 */
package ru.zalritia.android.geocam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public final class GeocamDbHelper extends SQLiteOpenHelper {

/**
 * Type 1 selects proj_filter_d; every other value, including 0, selects proj_filter.
 */
public static String getProjectFilterTable(int type) {
	return type == 1? "proj_filter_d": "proj_filter";
	}

private static void createTables(SQLiteDatabase db) {
	db.execSQL("CREATE TABLE projects" +
		" (_id INTEGER PRIMARY KEY," +
		"name TEXT UNIQUE NOT NULL," +
		"image TEXT," +
		"active INTEGER DEFAULT 0," +
		"modified INTEGER);"
	);
	db.execSQL("CREATE TABLE reports" +
		" (_id INTEGER PRIMARY KEY," +
		"project_id INTEGER REFERENCES projects(_id) DEFAULT 0," +
		"name TEXT," +
		"image TEXT," +
		"location TEXT," +
		"modified INTEGER," +
		"multi INTEGER DEFAULT 0);"
	);
	// Each String.format("%d, ", ...) yields text such as "0, ", so the clause reads "lat INTEGER
	// DEFAULT 0, " and the comma between columns comes from the format.
	db.execSQL("CREATE TABLE filters" +
		" (_id INTEGER PRIMARY KEY," +
		"name TEXT," +
		"desc TEXT," +
		"states INTEGER DEFAULT 0," +
		"lat INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(0)) +
		"lon INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(0)) +
		"lat_span INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(180000000)) +
		"lon_span INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(360000000)) +
		"start INTEGER DEFAULT NULL," +
		" end INTEGER DEFAULT NULL);"
	);
	db.execSQL("CREATE TABLE proj_filter" +
		" (project_id INTEGER REFERENCES projects(_id)," +
		"filter_id INTEGER REFERENCES filters(_id));"
	);
	db.execSQL("CREATE TABLE proj_filter_d" +
		" (project_id INTEGER REFERENCES projects(_id)," +
		"filter_id INTEGER REFERENCES filters(_id));"
	);
	// Seeds a project with _id 0, which matches the default of 0 for reports.project_id; the row
	// starts active, and its modified value is Long.MAX_VALUE.
	ContentValues cv = new ContentValues();
	cv.put("_id", 0L);
	cv.put("name", "default");
	cv.put("active", 1);
	cv.put("modified", Long.MAX_VALUE);
	db.insert("projects", null, cv);
	}

private SQLiteStatement filterIdStatement;
private SQLiteStatement countStatement;
private SQLiteStatement projectIdStatement;

/**
 * Counts projects with active above 0, using the statement compiled in onOpen, which must have run
 * first.
 */
public long countActiveProjects() {
	return countStatement.simpleQueryForLong();
	}

/**
 * simpleQueryForLong throws SQLiteDoneException when no row matches; the exception is caught,
 * leaving -1. Project names are UNIQUE, so at most one row matches.
 */
public long findProjectId(String projectName) {
	projectIdStatement.bindString(1, projectName);
	long id = -1;
	try {
		id = projectIdStatement.simpleQueryForLong();
		}
	catch (SQLiteDoneException e) {
		}
	return id;
	}

/**
 * Filter names carry no UNIQUE constraint, so with duplicates the _id of the first row returned is
 * used; no match gives -1.
 */
public long findFilterId(String filterName) {
	filterIdStatement.bindString(1, filterName);
	long id = -1;
	try {
		id = filterIdStatement.simpleQueryForLong();
		}
	catch (SQLiteDoneException e) {
		}
	return id;
	}

public GeocamDbHelper(Context context) {
	super(context, "geocam.db", null, 4);
	}

@Override
public void onCreate(SQLiteDatabase db) {
	createTables(db);
	}

@Override
public void onOpen(SQLiteDatabase db) {
	// Statements are compiled once per open and reused, and each lookup rebinds its name parameter
	// before querying.
	countStatement = db.compileStatement("SELECT COUNT(*) FROM projects WHERE active>0");
	projectIdStatement = db.compileStatement("SELECT _id FROM projects WHERE name=?");
	filterIdStatement = db.compileStatement("SELECT _id FROM filters WHERE name=?");
	}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Each step raises oldVersion so the later steps run too; version 1 builds the full current
	// schema, so nothing is left to do after it.
	if (oldVersion == 1) {
		createTables(db);
		oldVersion = 4;
		}
	// Trace from 2: the filters table and both link tables are created, oldVersion becomes 3, and
	// the next step adds reports.multi, which matches the version 4 schema.
	if (oldVersion == 2) {
		db.execSQL("CREATE TABLE filters" +
			" (_id INTEGER PRIMARY KEY," +
			"name TEXT," +
			"desc TEXT," +
			"states INTEGER DEFAULT 0," +
			"lat INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(0)) +
			"lon INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(0)) +
			"lat_span INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(180000000)) +
			"lon_span INTEGER DEFAULT " + String.format("%d, ", Integer.valueOf(360000000)) +
			"start INTEGER DEFAULT NULL," +
			" end INTEGER DEFAULT NULL);"
	);
		db.execSQL("CREATE TABLE proj_filter" +
			" (project_id INTEGER REFERENCES projects(_id)," +
			"filter_id INTEGER REFERENCES filters(_id));"
	);
		db.execSQL("CREATE TABLE proj_filter_d" +
			" (project_id INTEGER REFERENCES projects(_id)," +
			"filter_id INTEGER REFERENCES filters(_id));"
	);
		oldVersion = 3;
		}
	if (oldVersion == 3) {
		db.execSQL("ALTER TABLE reports ADD COLUMN multi INTEGER DEFAULT 0;");
		}
	}


}
