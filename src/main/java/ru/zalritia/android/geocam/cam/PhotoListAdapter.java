/*
 * Adapter that shows each project name from the given list as a row. Each row holds the title, the
 * number of jpg and gjpg files in the project's geophotos directory, and a comma-separated list of
 * the project's smap names whose files exist in the app's smap directory. Row views are inflated
 * once and reused, with a ListItemHolder stored as the view tag to avoid repeated view lookups.
 * Each getView call loads the project and lists its directory, so file access happens on every row
 * bind.
 */
package ru.zalritia.android.geocam.cam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;

/**
 * Helper class providing layout of project items in the list of projects.
 */
public final class PhotoListAdapter extends BaseAdapter
{
  /**
   * List of project names held by reference, so later changes to it show through getCount and
   * getView.
   */
  private ArrayList items;
  
  public PhotoListAdapter(ArrayList itms)
  {
    super();
    items = itms;
  }

  @Override
  public int getCount() { return items.size(); }

  @Override
  public Object getItem(int i) { return (String)items.get(i); }

  /**
   * The position doubles as the id.
   */
  @Override
  public long getItemId(int i) { return i; }

  @Override
  public View getView(int i, View view, ViewGroup parent)
  {
    View v = view;
    ListItemHolder holder;
    if (v == null)
    {
      // Inflating with attachToRoot false takes layout params from the list without adding the row
      // to it twice.
      v = LayoutInflater.from(App.getContext()).inflate(LayoutIds.project_list_item, parent, false);
      holder = new ListItemHolder();
      holder.titleView = (TextView)v.findViewById(ViewIds.item_title);
      holder.countView = (TextView)v.findViewById(ViewIds.item_count);
      holder.extraView = (TextView)v.findViewById(ViewIds.item_extra);
      holder.dateView = (TextView)v.findViewById(ViewIds.item_date);
      holder.sizeView = (TextView)v.findViewById(ViewIds.item_size);
      holder.statusView = (TextView)v.findViewById(ViewIds.item_status);
      holder.typeView = (TextView)v.findViewById(ViewIds.item_type);
      holder.hintView = (TextView)v.findViewById(ViewIds.item_hint);
      v.setTag(holder);
    }
    else
    {
      holder = (ListItemHolder)v.getTag();
    }
    holder.titleView.setTextSize(16);
    holder.titleView.setTextColor(Color.BLACK);
    holder.titleView.setText((CharSequence)items.get(i));
    String[] exts = {"jpg", "gjpg"};
    File projDir = ProjectFiles.getProjectDir((String)items.get(i));
    ProjectInfo info = ProjectFiles.loadProject(projDir);
    String[] list = ProjectFiles.getGeophotosDir(projDir).list(ExtensionFilter.forExtensions(exts));
    // list is null when the geophotos directory is missing or cannot be read, so the count falls
    // back to 0.
    if (list != null)
    {
      holder.countView.setText(Integer.toString(list.length));
    }
    else
    {
      holder.countView.setText("0");
    }
    if ((info != null) && (info.smapNames != null))
    {
      holder.extraView.setVisibility(View.VISIBLE);
      StringBuilder extraTextBuilder = new StringBuilder();
      int len = info.smapNames.length;
      for (int k = 0; k < len; k++)
      {
        File f = new File(App.getSmapDir(), info.smapNames[k]);
        if (f.exists())
        {
          // Only smap names whose file exists are listed; the separator goes before every name but
          // the first.
          if (extraTextBuilder.length() == 0)
          {
            extraTextBuilder.append(FileUtils.stripExtension(info.smapNames[k]));
          }
          else
          {
            extraTextBuilder.append(", ").append(FileUtils.stripExtension(info.smapNames[k]));
          }
        }
        else
        {
          // Clean project smaps on absense
          info.smapNames[k] = "";
        }
      }
      holder.extraView.setText(extraTextBuilder.toString());
    }
    else
    {
      holder.extraView.setVisibility(View.GONE);
    }
    return v;
  }
}
