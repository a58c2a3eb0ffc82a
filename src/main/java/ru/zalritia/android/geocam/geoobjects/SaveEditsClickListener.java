/*
 * Writes the edited name, description, height and depth into the shared fields of
 * CreateGeoobjects. Height is always parsed, and depth only when the object type is below 3. When
 * the "meter_or_inch" preference differs from App.units, both are divided by 3.28084 before
 * storing. The selection is cleared only when refreshObjects returns true.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class SaveEditsClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;
  private final EditText nameEdit; // edittext для наименования метки
  private final EditText descriptionEdit; // edittext для описания метки
  private final EditText heightEdit; // edittext для высоты
  private final EditText depthEdit; // edittext для глубины

  SaveEditsClickListener(
      CreateGeoobjects owner, // Привязка экземпляра класса CreateGeoobjects
      EditText name, // Наименование
      EditText description, // Описание
      EditText height, // Высота
      EditText depth) // Глубина
  {
    // Присваиваем значения переменным
    this.owner = owner;
    nameEdit = name;
    descriptionEdit = description;
    heightEdit = height;
    depthEdit = depth;
  }

  // переопределяем действие при нажатии на кнопку
  @Override
  public final void onClick(DialogInterface dialog,int whichButton)
  {
	// получаем информацию редактирования 

    CreateGeoobjects.nameLabel.setText(nameEdit.getText().toString());
    // The label and objectName come from the same field, so they always match.
    CreateGeoobjects.objectName = nameEdit.getText().toString();
    CreateGeoobjects.description = descriptionEdit.getText().toString();
    
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    String units = sharedPreferences.getString("meter_or_inch", App.units);
   
    boolean isMetres = units.equals(App.units);
    
    float height;
    
    if (heightEdit.getText().toString().length() > 0) {
      try {
        // Empty or non-numeric text becomes 0, so "abc" is stored as 0.0.
        height = Float.parseFloat(heightEdit.getText().toString());
      } catch (NumberFormatException e) {
        height = 0.0f;
      }
    }
    else {
      height = 0.0f;
    }
       
    // Height goes into slot 4 of the shared dimensions array, which must have at least five
    // entries.
    CreateGeoobjects.dimensions[4] = height;
    
    // Converts a feet entry, so 10 is stored as about 3.048.
    if (!isMetres)
    	CreateGeoobjects.dimensions[4] /= 3.28084f;

    // For types 3 and above, depth keeps its previous value.
    if (CreateGeoobjects.objectType < 3) {
      if (depthEdit.getText().toString().length() > 0) {
        try {
          CreateGeoobjects.depth = Float.parseFloat(depthEdit.getText().toString());
        } catch (NumberFormatException e) {
          CreateGeoobjects.depth = 0.0f;
        }
      }
      else {
        CreateGeoobjects.depth = 0.0f;
      }
      
      if (!isMetres)
    	  CreateGeoobjects.depth /= 3.28084f;
    }
    
    // a refused name leaves the object selected under its old name
    if (CreateGeoobjects.refreshObjects()) {
      CreateGeoobjects.clearSelection();
    }
    dialog.cancel();
  }
}
