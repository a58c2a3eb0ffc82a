/*
 * Shows object type names as rows, each with a label, an icon and a second selected-state icon,
 * and checks the row at selectedIndex. displayMode decides where icons come from: built-in
 * drawables for the leading rows in modes 0 and -1, a single built-in icon for every row in mode
 * 1, and a PNG named after the type from the top temp folder in mode 2. Rows are inflated once and
 * their views are kept in an ObjectTypeHolder tag.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class ObjectTypeAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Must hold String type names, because each one is cast and then used both as the label and as
   * the PNG file name.
   */
  private ArrayList items;
  /**
   * Starts at 0, so the first row is checked until setSelectedIndex is called.
   */
  private int selectedIndex;
  /**
   * Starts at 0. A value other than 0, 1, 2 or -1 leaves both icons empty.
   */
  private int displayMode;
  
  public ObjectTypeAdapter(Context context, ArrayList models)
  {
    this.context = context;
    items = models;
  }

  public final void setSelectedIndex(int index)
  {
    selectedIndex = index;
    // Redraws the rows so that the check mark moves to the new index.
    notifyDataSetChanged();
  }
  
  public final void setDisplayMode(int mode)
  {
    // Unlike setSelectedIndex, this sends no change notification, so rows already on screen keep
    // their icons until they are bound again.
    displayMode = mode;
  }
  
  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final Object getItem(int index)
  {
    return (String)items.get(index);
  }

  @Override
  public final long getItemId(int index)
  {
    return index;
  }

  @Override
  public final View getView(int index, View convertView, ViewGroup parent)
  {
    View view;
    ObjectTypeHolder holder;
    
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(LayoutIds.C, parent, false);
       
      holder = new ObjectTypeHolder();
      holder.labelView = (CheckedTextView)view.findViewById(ViewIds.dW);
      holder.iconView = (ImageView)view.findViewById(ViewIds.bo);
      holder.iconView.setAdjustViewBounds(true);
      holder.selectedIconView = (ImageView)view.findViewById(ViewIds.bp);
      holder.selectedIconView.setAdjustViewBounds(true);
   
      view.setTag(holder);
    }
    else {
      view = convertView;
      holder = (ObjectTypeHolder)view.getTag();
    }
     
    // The label is set on every bind because a recycled row may still show another entry.
    holder.labelView.setTextSize(10.0f);
    holder.labelView.setText((String)items.get(index));
    
    ImageView iconView = holder.iconView;
    // Stays null when no case matches, and setImageBitmap(null) then clears any icon left over
    // from a recycled row.
    Bitmap iconBitmap = null;
    
    switch (displayMode) {
    case 0:
      switch (index) {
      // In mode 0 only rows 0 and 1 get an icon, and later rows show none.
      case 0: 
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bA);
        break;
      case 1: 
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bd);
        break;
      }     
      break;
    case 1:
      iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bh);
      break;
    case 2:
      // The name is joined to getTopTempDir() with no separator, so a type named Tower is looked
      // up as that folder string followed directly by "Tower.png".
      String name = String.valueOf((String)items.get(index)) + ".png";
      String pathname = String.valueOf(App.getTopTempDir()) + name;
      File file = new File(pathname);
      // A missing file leaves the row without an icon. decodeFile can also return null for an
      // image it cannot read.
      if (file.exists())
        iconBitmap = BitmapFactory.decodeFile(pathname);   
      break;
    case -1:
      // The first three entries use built-in icons, the rest use their stored image if present
      switch (index) {
      case 0: 
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bA);
        break;
      case 1: 
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bd);
        break;
      case 2: 
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bh);
        break;
      default:
        String namePng = String.valueOf((String)items.get(index)) + ".png";
        String pathPng = String.valueOf(App.getTopTempDir()) + namePng;
        File filePng = new File(pathPng);
        if (filePng.exists())
          iconBitmap = BitmapFactory.decodeFile(pathPng);
        break;
      }
      break;
    }
    iconView.setImageBitmap(iconBitmap);

    ImageView selectedIconView = holder.selectedIconView;
    Bitmap selectedIconBitmap = null;
    
    // Only modes 0 and -1 have selected-state icons, and only for rows 0 and 1. Every other row
    // gets null, which clears the view.
    switch (displayMode) {
    case 0:
      switch (index) {
      case 0: 
        selectedIconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bz);
        break;
      case 1: 
        selectedIconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bc);
        break;
      }     
      break;
   case -1:
      switch (index) {
       case 0: 
        selectedIconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bz);
        break;
       case 1: 
        selectedIconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bc);
        break;
      }
      break;
    }
    
    selectedIconView.setImageBitmap(selectedIconBitmap);
    
    CheckedTextView labelView = holder.labelView;
    // Exactly one row is checked, or none if selectedIndex is out of range.
    labelView.setChecked(index == selectedIndex);
  
    return view;
  }
}
