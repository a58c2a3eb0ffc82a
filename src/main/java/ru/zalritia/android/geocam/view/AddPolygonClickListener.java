package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.StringIds;

/**
 * Adds a new empty polygon to the photo and keeps the adapter in sync.
 */
final class AddPolygonClickListener implements View.OnClickListener {

    final GeoEditor editor;
    AddPolygonClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Handle a tap on the "add polygon" button.
     * <p/>
     * Computes the next polygon number via
     * {@link ru.zalritia.android.geocam.view.GeoEditor#nextPolygonNumber(int[])}, increments the
     * photo's polygon count and extends both the polygon-number
     * and vertex-count arrays. Selects the new polygon,
     * updates the polygon title display, and calls
     * {@link ru.zalritia.android.geocam.view.GeoEditor#updateEditor}.
     *
     * @param view the button view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        // Calculate the number for the new polygon
        final int nextPolygonNumber = GeoEditor.nextPolygonNumber(editor.photo.polygonsName);
        // Increment the total polygon count
        editor.photo.countPolygons++;

        if (editor.photo.polygonsName != null) {
            // Extend the polygon-number array
            int[] newPolygonsName = new int[editor.photo.countPolygons];
            int i = 0;
            // Copies the old countPolygons entries; this relies on the old array length equalling
            // the old count.
            while (i < editor.photo.countPolygons - 1) {
                newPolygonsName[i] = editor.photo.polygonsName[i];
                i++;
            }
            newPolygonsName[editor.photo.countPolygons - 1] = nextPolygonNumber;
            editor.photo.polygonsName = newPolygonsName;

            // Extend the vertex-count array
            int[] newCountVertex = new int[editor.photo.countPolygons];
            i = 0;
            while (i < editor.photo.countPolygons - 1) {
                newCountVertex[i] = editor.photo.countVertex[i];
                i++;
            }
            // A new polygon starts with no vertices.
            newCountVertex[editor.photo.countPolygons - 1] = 0;
            editor.photo.countVertex = newCountVertex;

        } else {
            // First polygon: initialise arrays with capacity 1
            int[] firstPolygonsName = new int[1];
            firstPolygonsName[0] = nextPolygonNumber;
            editor.photo.polygonsName = firstPolygonsName;
            // A new polygon starts with no vertices.
            editor.photo.countVertex = new int[1];
        }

        // The new polygon becomes the selected one through a static field shared by all editor
        // instances.
        GeoEditor.selectedPolygon = editor.photo.countPolygons - 1;
        // No space is put between the word and the number here, unlike the list labels.
        editor.setPolygonTitle(editor.getResources()
                .getString(StringIds.polygon) + nextPolygonNumber);
        GeoEditor.updateEditor(editor, editor.photo);

    }
}
