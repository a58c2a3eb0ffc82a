/*
 * Maps project names to folders under a projects/ directory in the app's main dir and manages what
 * is inside them. Each project folder holds a data.gprj file plus geophotos/, geoobjects/ and
 * reports/ subfolders, which the get…Dir helpers create on first access. Name lookups go through
 * getProjectDir, which returns null for a missing project. The …ByName helpers pass that null on.
 * Creating, importing, renaming and deleting projects work on these folders directly, while file
 * contents come from the storage package's ProjectFiles and JsonFiles.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.geoobjects.GeoObjectCache;
import ru.zalritia.android.geocam.storage.JsonFiles;

public final class ProjectFiles {
	/**
	 * The main dir string is joined directly to "projects/", so it is expected to end with a path
	 * separator.
	 */
	private static final String projectsPath = String.valueOf(App.getMainDir()) + "projects/";
	/**
	 * Created lazily by getProjectsDir and reused on every later call.
	 */
	private static File	projectsDirCache = null;
	
	/**
	 * Deletes each listed photo in the project's geophotos directory and
	 * returns how many deletions succeeded; returns 0 when the project does not exist.
	 */
	public static int deletePhotos(String projectName, String... fileNames) {
		int deletedPhotos = 0;

		File projectDir = getProjectDir(projectName);
		if (projectDir != null) {
			File localFile = getGeophotosDir(projectDir);
			for (int i = 0; i < fileNames.length; i++) {
				File photoFile = new File(localFile, fileNames[i]);
				if (GeoPhotoManager.deletePhotoFile(photoFile)) {
					deletedPhotos++;
				}
			}
		}
		return deletedPhotos;
	}

	public static File getProjectsDir() {
		if (projectsDirCache == null) {
			projectsDirCache = new File(projectsPath);
		}
		
		// The directory is made again on any call where it no longer exists; a failed mkdirs is
		// not reported.
		if (projectsDirCache.exists() == false) {
			projectsDirCache.mkdirs();
		}
		return projectsDirCache;
	}
	
	public static File getProjectDataFile(File projectDir) {
		return new File(projectDir, "data.gprj");
	}
	
	public static File getProjectDir(String projectName) {
		File projectDir = new File(getProjectsDir(), projectName);
		
		// A plain file with the project's name is deleted and treated as no project, so callers
		// get either an existing non-file entry or null.
		if (projectDir.exists()) {
			if (projectDir.isFile()) {
				projectDir.delete();
				projectDir = null;
			}
		} else {
			projectDir = null;
		}	
		return projectDir;
	}
	
	public static void ensureDefaultProject(Context context) {
		// The default project is imported only when no directory of that name exists.
		if (projectExists("default") == false) {
			importProject(context, "default");
		}
	}
	
	public static boolean importProject(Context context, String projectName) {
		boolean imported = false;
		
		File projectDir = new File(getProjectsDir(), projectName);
		if (projectDir.exists() && projectDir.isFile()) {
			projectDir.delete();
		}
		
		// mkdir returns false when the folder already exists, so importing never writes into an
		// existing project and returns false instead.
		if (projectDir.mkdir()) {
			// The data file is built in a temporary location by the storage package, copied in as
			// data.gprj, and the temporary file is then deleted.
			File tempProjectFile = ru.zalritia.android.geocam.storage.ProjectFiles.createCachedProject(context, projectName);
			if (tempProjectFile != null) {
				imported = FileUtils.copyFile(tempProjectFile, getProjectDataFile(projectDir));
				tempProjectFile.delete();
			}
			
			// On failure the newly made folder is removed, so no project without a data file is
			// left behind.
			if (!imported) {
				FileUtils.deleteTree(projectDir);
			}
		}
		return imported;
	}
	
	/**
	 * Deletes photoId.grpt first. Only if that file is then gone does it delete photoId.pdf when
	 * present, or else photoId.jpg. The result reflects only that second deletion: with a.grpt and
	 * a.jpg present and no a.pdf, it says whether a.jpg was removed.
	 */
	public static boolean deletePhotoFiles(File photoDir, String photoId) {
		boolean deleted = false;
		File grptFile = new File(photoDir, String.valueOf(photoId) + ".grpt");
		grptFile.delete();
		if (!grptFile.exists()) {
			File pdfFile = new File(photoDir, String.valueOf(photoId) + ".pdf");
			if (pdfFile.exists()) {
				deleted = pdfFile.delete();
			} else {
				File file = new File(photoDir, String.valueOf(photoId) + ".jpg");
                deleted = file.delete();
            }
		}
		return deleted;
	}
	
	public static boolean renameProject(String oldProjectName, String newProjectName) {
		File projectsDir = getProjectsDir();
		File origProjectDir = new File(projectsDir, oldProjectName);
		File newProjectDir = new File(projectsDir, newProjectName);
		boolean renamed = false;
		// The folder rename comes first, and the name stored in the "project" section of data.gprj
		// is updated only if the rename succeeded. If that JSON update fails, the folder keeps its
		// new name but false is returned.
		boolean doneTheRealThing = origProjectDir.renameTo(newProjectDir);
		if (doneTheRealThing) {
			renamed = JsonFiles.setNameInSection(getProjectDataFile(newProjectDir), "project", newProjectName);
		}
		return renamed;
	}

    public static File getGeophotosDir(File dir) {
        File geophotosDir = new File(dir, "geophotos/");
        // Created on demand; a failed mkdir is not checked, so the returned File may not exist.
        if (!geophotosDir.exists()) {
            geophotosDir.mkdir();
        }
        return geophotosDir;
    }
	
	public static File getGeophotosDirByName(String name) {
		File dir = getProjectDir(name);
		if (dir != null) {
			dir = getGeophotosDir(dir);
		}
		return dir;
	}
	
	public static boolean deleteReportFiles(String name, String id) {
		boolean deleted = false;
		File dir = getReportsDirByName(name);
		if (dir != null) {
			deleted = deletePhotoFiles(dir, id);
		}
        // Logs the outcome at verbose level with an empty tag.
        Log.v("", "delete file " + String.valueOf(deleted));
		return deleted;
	}
	
	public static File[] listProjectDirs() {
		// listFiles returns null when the projects dir cannot be read.
		return getProjectsDir().listFiles(new DirectoryFilter());
	}

	public static File getGeoobjectsDir(File dir) {
		File geophotosDir = new File(dir, "geoobjects/");
		if (!geophotosDir.exists()) {
			geophotosDir.mkdir();
		}
		return geophotosDir;
	}

	public static File getGeoobjectsDirByName(String name) {
		File dir = getProjectDir(name);
		if (dir != null) {
			dir = getGeoobjectsDir(dir);
		}
		return dir;
	}
	
	public static boolean deleteGeoObject(String projectName, String objectId) {
		boolean deleted = false;
		File dir = getGeoobjectsDirByName(projectName);
		if (dir != null) {
			File objectFile = new File(dir, String.valueOf(objectId) + ".gobj");
			deleted = objectFile.delete();
			// A file that is already absent also counts as deleted, and its cache entry is dropped
			// in both cases, so a repeated call still returns true.
			if (deleted || !objectFile.exists()) {
				deleted = true;
				GeoObjectCache.remove(objectFile);
			}
		}
		return deleted;
	}

    public static File getReportsDir(File dir) {
        File reportsDir = new File(dir, "reports/");
        if (!reportsDir.exists()) {
            reportsDir.mkdir();
        }
        return reportsDir;
    }
	
	public static String getProjectImagePath(String name) {
		String path = null;
		File dir = getGeophotosDirByName(name);
		if (dir != null) {
			int[] index = null;
			// Only the path of the latest numbered photo is wanted here, so no index array is
			// passed.
			path = GeoPhotoManager.findLatestNumberedFile(dir, index);
		}
		return path;
	}
	
	public static File getReportsDirByName(String name) {
		File dir = getProjectDir(name);
		if (dir != null) {
			dir = getReportsDir(dir);
		}
		return dir;
	}

	public static void renameLegacyProjectFile(File projectDir) {
		File legacyProjectFile = new File(projectDir, "data.prj");
		if (legacyProjectFile.exists()) {
			File projectFile = new File(projectDir, "data.gprj");
			// The legacy data.prj is renamed only when data.gprj is not yet present, so an
			// existing data.gprj always wins.
			if (projectFile.exists() == false) {
				legacyProjectFile.renameTo(projectFile);
			}
		}
	}
	/**
	 * Reads the project data file; when it is missing, a new one is created from a template.
	 */
	public static ProjectInfo loadProject(File projectDir) {
        ProjectInfo project = null;
		if (projectDir != null) {
			File dataFile = getProjectDataFile(projectDir);
            if (dataFile != null && dataFile.exists()) {
                project = ru.zalritia.android.geocam.storage.ProjectFiles.loadProject(dataFile);
            } else {
                File newFile = ru.zalritia.android.geocam.storage.ProjectFiles.createCachedProject(App.getContext(), projectDir.getName());
                try {
                    // An empty data file is created first, and then the template built for the
                    // folder's name is moved onto it.
                    dataFile.createNewFile();
                    FileUtils.moveFile(newFile, dataFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		return project;
	}
	
	public static boolean deleteProject(String name) {
		// The whole folder tree is removed without checking that the name is a real project.
		return FileUtils.deleteTree(new File(getProjectsDir(), name));
	}
	
	public static boolean projectExists(String name) {
		File projectDir = new File(getProjectsDir(), name);
		// Only a directory counts; unlike getProjectDir, a plain file of that name is left alone.
		return projectDir.exists() && projectDir.isDirectory();
	}
	
	public static String createUniqueName(String baseName) {
		File[] directories = getProjectsDir().listFiles(new DirectoryFilter());
		// The base name is regex-quoted so characters such as '.' match literally. nextFileNumber
		// then reads the trailing digits of folders such as Project1 or Project3, and the result
		// is the base followed by the number it returns.
		String pattern = Pattern.quote(String.valueOf(baseName)) + "(\\d+)";
		int nextFileNumber = FileUtils.nextFileNumber(pattern, directories);
		return String.valueOf(baseName) + nextFileNumber;
	}
}
