/*
 * Takes a file opened from outside the app and routes it by extension. It either moves the file
 * into app storage or passes its URI to the matching screen, then finishes in every branch, so it
 * shows no screen of its own. A "txt" file is first loaded as geoobject data and, when that data
 * has a description, renamed to "<description>.gobj" so it takes the gobj route. Files with one of
 * GeoObjectLoader's model extensions are moved into the models folder instead of being opened.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import ru.zalritia.android.geocam.attribute.GroupTagsGalleryTab;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.Editor;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;
import ru.zalritia.android.geocam.maps.MapsGalleryActivity;
import ru.zalritia.android.geocam.project.ProjectViewer;

public class OpenJsonFileActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		Uri uri=intent.getData();

		String path=uri.getPath();
		// A null path gives a null extension, so the activity finishes without doing anything.
		String extension=(path!=null) ? ExtensionFilter.getExtension(path) : null;
		if (extension==null)
		{
			finish();
		}
		else
		{
			if (extension.equals("txt")) //gobj file
			{
				File file=new File(path);
				GeoobjectData data=GeoObjectFiles.load(file,true);
				
				// rename to "<description>.gobj" when the file has a description
				if (data!=null && data.description!=null && data.description.length()>0)
				{
					String dstName=data.description+".gobj";
					File dstFile=new File(file.getParent(),dstName);
					
					// The name check skips descriptions that hold path separators: "a/b" yields a
					// file named "b.gobj", so no rename happens. If the move fails, uri and
					// extension keep their txt values.
					if (dstFile.getName().equals(dstName) && FileUtils.moveFile(file, dstFile))
					{
						uri=Uri.fromFile(dstFile);
						extension="gobj";
					}
				}
			}
			
			Intent retval=null;
			
			// The supported extensions are stored with a leading dot, and only the first six
			// entries are checked, so the array must hold at least six.
			if (GeoObjectLoader.supportedExtensions[0].equals("."+extension) ||
				GeoObjectLoader.supportedExtensions[1].equals("."+extension) ||
				GeoObjectLoader.supportedExtensions[2].equals("."+extension) ||
				GeoObjectLoader.supportedExtensions[3].equals("."+extension) ||
				GeoObjectLoader.supportedExtensions[4].equals("."+extension) ||
				GeoObjectLoader.supportedExtensions[5].equals("."+extension))
			{
				File inFile = new File(uri.getPath());
				File outFile = new File(App.getModelsDir(), inFile.getName());
				// Files already inside the app data directory are not moved, and the toast appears
				// only when the move succeeds.
				if (!isPrivateFile(inFile) && FileUtils.moveFile(inFile,outFile))
				{
					String msg = getResources().getString(StringIds.fileCopiedTo) + " " + outFile.getPath();
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
			else if ("gtag".equals(extension))
			{
				retval=new Intent(this,GroupTagsGalleryTab.class);
				retval.setData(uri);
			}
			else if (".smap".equals("."+extension))
			{
				retval=new Intent(this,MapsGalleryActivity.class);
				retval.setData(uri);
			}
			else if (".gobj".equals("."+extension))
			{
				retval=new Intent(this,CreateGeoobjects.class);
				retval.setData(uri);
			}
			else if (extension.equals("gprj"))
			{
				String projectName=null;
				
				if (path!=null)
				{
					// The original path is used here, not the renamed uri. The project name is the
					// parent directory's name, accepted only when that directory sits directly in
					// the projects directory: <projects>/Survey/x.gprj gives "Survey".
					File prjDir=new File(path).getParentFile();
					File projectsDir=ProjectFiles.getProjectsDir();
					
					if (projectsDir.equals(prjDir.getParentFile()))
					{
						projectName=prjDir.getName();
					}
				}
				
				if (projectName!=null)
				{
					final ProjectStore projectStore=ProjectStore.getInstance();
					
					// A missing store gives -1, and any negative id opens the project gallery
					// instead of a viewer.
					long projectId=(projectStore!=null) ? projectStore.getProjectId(projectName) : -1;
					
					if (projectId>=0)
					{
						retval=new Intent(this,ProjectViewer.class);
						retval.putExtra("project_id", projectId);
					}
					else
					{
						retval=new Intent(this,ProjectGallery.class);
					}
				}
			}
			else if (extension.equals("gdom"))
			{
				retval=new Intent(this,Editor.class);
				retval.setData(uri);
			}
			else
			{
				Toast.makeText(this, StringIds.unsupportedFileFormat, Toast.LENGTH_SHORT).show();
			}
			
			if (retval!=null)
				startActivity(retval);
			
			finish();
		}
	}
	
	private boolean isPrivateFile(File file)
	{
		try
		{
			// The trailing separator keeps a sibling such as "<dataDir>2" from matching the
			// prefix.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dataDir);
		}
		catch (IOException e)
		{
			// If canonical paths cannot be resolved, the file counts as private, so it is left in
			// place.
			return true;
		}
	}
}
