/*
 * Click listener that opens a dialog listing the image files from
 * GroupTagsGalleryTab.listImageFiles through an IconListAdapter. The tapped entry goes to
 * IconChoiceListener, which receives the same list, the preferences and the target ImageView.
 */
package ru.zalritia.android.geocam.attribute;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

final class TagDialogOpener implements View.OnClickListener {
  private final ImageView imageView;
  private final SharedPreferences settings;
final ValuesTagGallery gallery;

TagDialogOpener(ValuesTagGallery g,SharedPreferences settings, ImageView imageView) {
	gallery = g;
	this.settings = settings;
	this.imageView = imageView;
	}

public void onClick(View v) {
  AlertDialog.Builder builder =
	  new AlertDialog.Builder(gallery.appContext);
  // One list instance feeds both the adapter and the listener, so a clicked position indexes the
  // same file in each.
  ArrayList icons=GroupTagsGalleryTab.listImageFiles();

  builder.setAdapter(
	  new IconListAdapter(gallery.appContext, icons,
		  2),
	  new IconChoiceListener(this,icons,settings,imageView)
	);

  View labelView= LayoutInflater.from(gallery.appContext).inflate(LayoutIds.S,null);
  TextView labelText=(TextView)labelView.findViewById(ViewIds.ei);
  labelText.setText(StringIds.choose_icon);
  builder.setView(labelView);

  builder.show();
	}

}
