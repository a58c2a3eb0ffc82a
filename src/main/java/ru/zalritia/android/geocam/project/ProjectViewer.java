/*
 * Shows a project in three tabs (geophoto, report and geoobjects), each started from its own copy
 * of the launch intent so every tab sees the same extras. The integer "activity" extra steers
 * startup and back handling. A value of 2 closes the viewer and kills the app's background
 * processes. A value of 1 opens the geoobjects tab and makes back start the camera.
 */
package ru.zalritia.android.geocam.project;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.geoobjects.GeoobjectsTab;

public class ProjectViewer extends TabActivity {
	/**
	 * Switches to tab 0 and starts a selection in its activity. The cast holds because the
	 * geophoto tab is added first in onCreate, so this must not be called after the close path,
	 * which adds no tabs.
	 */
	public final void selectGeoPhotoTab() {
		TabHost th = getTabHost();
		th.setCurrentTab(0);
        GeoPhotoTab actInstance = (GeoPhotoTab) getCurrentActivity();
        actInstance.startSelection(8, getString(StringIds.geophoto_notice));
	}
	
	@Override
	public void onBackPressed() {
		Intent i = getIntent();
		if (i != null) {
			int startedFrom = i.getIntExtra("activity", 0);
			if(startedFrom == 1) {
				Intent i2 = new Intent(this, CameraActivity.class);
				startActivity(i2);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(LayoutIds.project_viewer);
	    Intent i = getIntent();
	    if (i != null) {
	    	int startedFrom = i.getIntExtra("activity", 0);
	    	if (startedFrom == 2 ) { // close request: finish and kill background processes
	    		finish();
	    		ActivityManager am = (ActivityManager) 
	    						getSystemService(Context.ACTIVITY_SERVICE);
	    		// finish was called first, so this activity ends without building any tabs.
	    		am.killBackgroundProcesses("ru.zalritia.android.geocam"); 
	    	} else {
	    		Resources res = getResources(); // Resource object to get Drawables
		    	TabHost th = getTabHost();
		    	String title = getString(StringIds.tab_geophoto);
		    	Drawable icon = res.getDrawable(DrawableRes.ic_tab_geophoto);
		    	// A fresh copy for each tab keeps setClass from changing the launch intent or the
		    	// intents of the other tabs.
		    	Intent spec = (i != null) ? new Intent(i) : new Intent();
		    	spec.setClass(this, GeoPhotoTab.class);
		    	TabHost.TabSpec tabspec = th.newTabSpec("geophoto").setIndicator(title, icon).setContent(spec);
		    	th.addTab(tabspec);
		

		    	title = getString(StringIds.tab_report);
		    	icon = res.getDrawable(DrawableRes.ic_tab_report);
		    	spec = (i != null) ? new Intent(i) : new Intent();
		    	spec.setClass(this, ReportTab.class);
		    	tabspec = th.newTabSpec("report").setIndicator(title, icon).setContent(spec);
		    	th.addTab(tabspec);
		    	
		    	title = getString(StringIds.tab_geoobjects);
		    	icon = res.getDrawable(DrawableRes.ic_tab_geoobjects);
		    	spec = (i != null) ? new Intent(i) : new Intent();
		    	spec.setClass(this, GeoobjectsTab.class);
		    	tabspec = th.newTabSpec("geoobject").setIndicator(title, icon).setContent(spec);
		    	th.addTab(tabspec);
		    	
		    	if (i.getIntExtra("activity", 0) == 1) //camera
		    		th.setCurrentTab(2);
	    	}
	    }
	}
}
