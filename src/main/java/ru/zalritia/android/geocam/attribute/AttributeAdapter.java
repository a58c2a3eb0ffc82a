/*
 * Binds three parallel lists (values, icon file names and subtitles, all indexed by row position)
 * to list rows inflated from one layout, and reuses rows through ViewHolder tags. Callers edit the
 * lists through setItem, addItem, removeItem or setLists, which keep the lists in step by
 * position; none of them calls notifyDataSetChanged. getView loads each row's icon and renders the
 * value either as a true/false flag or as plain text. It then marks rows by selection, by
 * highlight value or by an optional checked set.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.BitmapLoader;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;

/** Отображает массив типизированных значений в виде списка */
public final class AttributeAdapter extends BaseAdapter {
  
  /**
   * Mode 0 parses each value as an integer and shows "true" or "false"; any other mode shows the
   * value text unchanged.
   */
  private int displayMode=0;
  
  /** Массив значений элементов списка */
  private ArrayList values;

  /** Массив названий файлов иконок элементов списка */
 private ArrayList images;

  /** Массив подсказок элементов списка */
  private ArrayList subtitles;

  /** Контекст для создания представлений элементов */
  private Context context;

  /** Номер выбранного элемента */
  private int selectedPosition=0;

 /**
  * When true, rows whose value equals highlightValue get green text and no row shows the selection
  * marker; when false, only selectedPosition gets the marker.
  */
 private boolean highlightEnabled;

 private String highlightValue="";


  /**
   * Row positions, as boxed Integers, whose check box is ticked; while this is null, no check
   * boxes are shown.
   */
  private HashSet checkedSet;

  /** Конструктор.
	* @param context  контекст приложения
	* @param values  метки в строковом формате
	* @param images  названия файлов иконок
	* @param subtitles  подсказки элементов
	* @param selectedPosition  номер выбранного для отображения элемента
	*/
  public AttributeAdapter(Context context,
	  ArrayList values,
ArrayList images,
  ArrayList subtitles,
	  int selectedPosition,
		  boolean highlightEnabled,
		  String highlightValue,
		  int displayMode
	)  {
	this.context = context;
	this.values = values;
	this.images = images;
	this.subtitles = subtitles;
	this.selectedPosition=selectedPosition;
	this.highlightEnabled=highlightEnabled;
	this.highlightValue=highlightValue;
	this.displayMode=displayMode;
	}

 public ArrayList getValues(){
   return values;
 }

 public void setSelectedPosition(int pos){
   this.selectedPosition=pos;
 }

 public void setItem(int pos,String value,String image,String subtitle){
   values.set(pos,value);
   images.set(pos,image);
   subtitles.set(pos,subtitle);
 }

 /**
  * The value must be present, since indexOf returns -1 otherwise and remove(-1) throws. Only the
  * first matching row is removed, from all three lists at the same index.
  */
 public void removeItem(String value){
   int pos=values.indexOf(value);
   values.remove(pos);
   images.remove(pos);
   subtitles.remove(pos);
 }

 public void addItem(String value,String image,String subtitle){
   values.add(value);
   images.add(image);
   subtitles.add(subtitle);
 }

 /**
  * The three lists must have equal length, because getView reads each of them at the same
  * position.
  */
 public void setLists(ArrayList values,ArrayList images,ArrayList subtitles){
   this.values=values;
   this.images=images;
   this.subtitles=subtitles;
 }

 public void setCheckedItems(HashSet checkedSet){
   this.checkedSet=checkedSet;
 }

	/**
	 * Only the first occurrence is checked: for values [a, b, a], isDuplicate("a", 2) is true but
	 * isDuplicate("a", 0) is false, even though a repeats.
	 */
	public boolean isDuplicate(String value,int thisItemIndex){
	int pos=values.indexOf(value);
		return pos>=0 && pos!=thisItemIndex;
	}

 /**
	* Получить значение элемента по номеру
	*/
  public String getValue(int position) {
    return (String) values.get(position);
  }

 public ArrayList getImages(){
   return images;
 }

 public ArrayList getSubtitles(){
   return subtitles;
 }


  public int getCount() {
	return values.size();
	}

  public Object getItem(int position) {
	return getValue(position);
	}

  /**
   * Ids are positions, so they shift when items are added or removed.
   */
  public long getItemId(int position) {
	return position;
	}

  public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder holder;
	// A recycled row already holds its views in its tag, so the findViewById lookups run only for
	// newly inflated rows.
	if (convertView==null){
	  LayoutInflater inflater= LayoutInflater.from(context);
	  convertView=inflater.inflate(LayoutIds.P,parent,false);
	  holder=new ViewHolder();
	  holder.nameText=(TextView)convertView.findViewById(ViewIds.cC);
	  holder.icon=(ImageView)convertView.findViewById(ViewIds.bC);
	  holder.selectedMarker=(ImageView)convertView.findViewById(ViewIds.e);
	  holder.valueText=(TextView)convertView.findViewById(ViewIds.aw);
	  holder.checkBox=(CheckBox)convertView.findViewById(ViewIds.Y);
	  convertView.setTag(holder);
	  }
	else{
	  holder=(ViewHolder)convertView.getTag();
	  }

	ImageView icon=holder.icon;
	String iconFile=(String) images.get(position);
	Bitmap bitmap=null;
	// A null or empty name, or the literal "icon", skips the file load; otherwise the file is
	// looked up in the tags directory and decoded by BitmapLoader.
	if (iconFile!=null && iconFile.length()>0 && !iconFile.equals("icon")){
	  bitmap= BitmapLoader.decodeScaledBitmap
		  (new File(App.getTagsDir(),iconFile).getPath(),64);
	  }
	// Falls back to a bundled raw image when no file name was given or decoding returned null, so
	// every row gets an icon.
	if (bitmap==null){
	  InputStream is=App.openRawResource2(DrawableIds.ab);
	  bitmap= BitmapFactory.decodeStream(is);
	  FileUtils.closeQuietly(is);
	  }
	icon.setImageBitmap(bitmap);

	// отрисовка заголовка элемента
	if (displayMode==0){
	  // For example, "0" shows false, "7" shows true, and "abc" fails to parse and also shows
	  // false.
	  try{
		int value=Integer.parseInt((String)values.get(position));
	  if (value==0)
	  holder.nameText.setText("false");
		else
		  holder.nameText.setText("true");
		}catch(NumberFormatException e)
		{holder.nameText.setText("false");
		}
	}else{
	  holder.nameText.setText((CharSequence)values.get(position));
		}

	//отрисовка подписи
	holder.valueText.setText((CharSequence) subtitles.get(position));

	// условие подсветки ячейки
	holder.selectedMarker.setVisibility(View.GONE);
	// The marker is hidden first because a recycled row may still show it from an earlier
	// position.
	if (!highlightEnabled)
	if (selectedPosition==position)
	  holder.selectedMarker.setVisibility(View.VISIBLE);


	// Both branches set colours, so a recycled green row returns to white.
	if (highlightEnabled && ((String)this.values.get(position)).equals(highlightValue)){
	holder.nameText.setTextColor(Color.GREEN);
		holder.valueText.setTextColor(Color.GREEN);
	}else{
	holder.nameText.setTextColor(Color.WHITE);
		holder.valueText.setTextColor(Color.WHITE);
	}

   // The row position is autoboxed for contains, so the set must hold Integer positions to match.
   if (checkedSet!=null){
	holder.checkBox.setChecked(checkedSet.contains(position));
	holder.checkBox.setVisibility(View.VISIBLE);
   }
   else
	holder.checkBox.setVisibility(View.GONE);

	return convertView;
	}
   
 
  }
