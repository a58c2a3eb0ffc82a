/*
 * Handles the select-all checkbox of the gallery when selection is enabled. Checking it adds every
 * adapter position to the gallery's selected ids and swaps the action button to its selected
 * label; unchecking clears them and restores the default label. The adapter then gets the new
 * selection and redraws, and the action button is enabled by default or, under the selected label,
 * only while something is selected.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import ru.zalritia.android.geocam.StringIds;

final class SelectAllClickListener implements View.OnClickListener
{
    final GeoobjectTypeGallery gallery;

    SelectAllClickListener(GeoobjectTypeGallery gallery)
    {
        this.gallery = gallery;
    }

    public final void onClick(View view)
    {
        boolean enabled = true;

        if (gallery.isSelectionEnabled())
        {

            // The clicked view must be a CheckBox; its new state decides select or clear.
            boolean flag = ((CheckBox) view).isChecked();
            
            if (flag)
            {
                int i = gallery.adapter.getCount();
                // Positions 0 to count - 1 are added; the label check inside the loop makes the
                // swap happen at most once.
                for (int j = 0; j < i; j++)
                {
                    gallery.selectedIds.add(j);

                    if (gallery.actionButton.getText().equals(gallery.getResources()
                            .getString(StringIds.actionButtonDefault)))
                        gallery.actionButton.setText(gallery.getString(StringIds.actionButtonSelected));
                }

            }
            else
            {
                if (gallery.actionButton.getText().equals(gallery.getResources()
                        .getString(StringIds.actionButtonSelected)))
                    gallery.actionButton.setText(StringIds.actionButtonDefault);

                gallery.selectedIds.clear();
            }

            // The adapter is handed the shared selection, then invalidated so every row redraws
            // its checkbox.
            gallery.adapter.setCheckedItems(gallery.selectedIds);
            gallery.adapter.notifyDataSetInvalidated();

            Button button = null;

            if (gallery.actionButton.getText().equals(gallery.getResources().getString(
                    StringIds.actionButtonDefault)))
            {
                button = gallery.actionButton;
            }
            else
            {
                button = gallery.actionButton;

                // Under the selected label the button is usable only while at least one id is
                // selected.
                enabled = (gallery.selectedIds.size() > 0);
            }

            button.setEnabled(enabled);
        }
    }
}
