/*
 * Alert dialog that holds a color picker view and two panels: one keeps the color the dialog
 * opened with, and the other follows the picker's live color. The constructor inflates the layout,
 * registers the dialog as the picker's listener, then seeds the old panel and the picker with the
 * initial color. Each change from the picker updates the preview panel and is forwarded to the
 * listener when one is set. Callers read the result with getColor.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class ColorPickerDialog extends AlertDialog
    implements ColorChangeListener {
  private ColorPickerView colorPicker;
  private ColorPanelView colorPanel;
  private ColorPanelView previewPanel;
  private ColorChangeListener listener;

  public ColorPickerDialog(final Context context, final int initialColor) {
    super(context);

    // Asks for a 32-bit RGBA window so translucent colors render with their alpha.
    getWindow().setFormat(PixelFormat.RGBA_8888);

    final LayoutInflater inflater = 
           (LayoutInflater) getContext()
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View layout = inflater.inflate(LayoutIds.colorPickerDialog, null);

    setView(layout);

    setTitle(StringIds.colorPickerTitle);

    colorPicker = (ColorPickerView) layout.findViewById(ViewIds.colorPicker);

    colorPanel = (ColorPanelView) layout.findViewById(ViewIds.oldColorPanel);
    previewPanel = (ColorPanelView) layout.findViewById(ViewIds.newColorPanel);
    ((LinearLayout) colorPanel.getParent()).setPadding(
        Math.round(colorPicker.getDrawingOffset()), 
        0, 
        Math.round(colorPicker.getDrawingOffset()), 
        0);
    
    colorPicker.setOnColorChangedListener(this);

    // Nothing later in this class updates the old panel, so it keeps the starting color for
    // comparison.
    colorPanel.setColor(initialColor);
    colorPicker.setColor(initialColor);
  }
  
  public final void resetPicker() {
    colorPicker.resetPicker();
  }

  @Override
  public final void onColorChanged(final int color) {
    previewPanel.setColor(color);
    
    if (listener != null) {
      listener.onColorChanged(color);
    }
  }
  
  public final int getColor() {
    return colorPicker.getColor();
  }
}
