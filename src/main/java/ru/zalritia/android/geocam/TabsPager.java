/*
 * Hosts four tabs, each running its own activity: projects, filters, maps and tags, with projects
 * as the default. The "activity" extra steers it: 2 finishes at once and kills this package's
 * background processes, and 1 makes the back key open the camera. The options menu holds a single
 * settings entry.
 */
package ru.zalritia.android.geocam;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import ru.zalritia.android.geocam.attribute.GroupTagsGalleryTab;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.filter.FilterGallery;
import ru.zalritia.android.geocam.maps.MapsGalleryActivity;

public class TabsPager extends TabActivity {
	
	/**
	 * The display name serves both as the tab's tag and as the label of its inflated indicator.
	 */
	private TabSpec createTab (TabHost tabHost, String name) {
    	View tabView = LayoutInflater.from(this).inflate(LayoutIds.tab_indicator, null);
		TextView tv = (TextView) tabView.findViewById(IdRes.tab_title);
		tv.setText (name);
		return tabHost.newTabSpec (name).setIndicator(tabView);
    }
	
	@Override
	public void onBackPressed() {
		
		// super is never called, so back does not close this activity. It only opens the camera
		// when launched with "activity" 1.
		Intent i = getIntent ();
		if (i != null && i.getIntExtra ("activity", 0) == 1) {
			i = new Intent(this, CameraActivity.class);
			startActivity (i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int activity = getIntent().getIntExtra("activity", 0);
		
		// Value 2 shuts down instead of building tabs. killBackgroundProcesses targets this app's
		// package.
		if (activity == 2) {
			finish  ();
			Log.v ("", "kill");
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses("ru.zalritia.android.geocam");
			return;
		}

		// Index 0 is the projects tab, the first one added below.
		setDefaultTab(0);
		
		TabHost tabHost = getTabHost();

		Intent intent_d = new Intent(this, ProjectGallery.class);
		TabSpec d_menu = createTab(tabHost, getString(StringIds.projects));
		tabHost.addTab(d_menu.setContent(intent_d));
		
		Intent intent_b = new Intent(this, FilterGallery.class);
		TabSpec b_menu =  createTab(tabHost, getString(StringIds.filters));
		tabHost.addTab(b_menu.setContent(intent_b));
		
		Intent intent = new Intent(this, MapsGalleryActivity.class);
		TabSpec  mapsMenu = createTab(tabHost, getString(StringIds.maps));
		tabHost.addTab(mapsMenu.setContent(intent));
		
		Intent intent_t = new Intent(this, GroupTagsGalleryTab.class);
		TabSpec tagsMenu = createTab(tabHost, getString(StringIds.tags));
		tabHost.addTab(tagsMenu.setContent(intent_t));
	}
    
    @Override
	public boolean onCreateOptionsMenu (Menu menu) 
    { 
        // menu.size() as the order places the settings item after any items already present.
        menu.add (0, 13, menu.size(), StringIds.settings).setIcon(android.R.drawable.ic_menu_manage);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) 
    {
    	Log.v ("", "option");
    	if (item.getItemId () == 13) {
            Intent i = new Intent (this, AppSettings.class);
        	startActivity (i);
    	}
       // Returns false even after starting the settings screen.
       return false;
    }
    
    

}
