package ru.zalritia.android.geocam.view;

import android.content.Intent;
import android.view.View;

import ru.zalritia.android.geocam.InfoActivity;

/**
 * Opens {@link ru.zalritia.android.geocam.InfoActivity} for the edited photo when the user taps
 * the info button.
 */
final class InfoClickListener implements View.OnClickListener {

    final GeoEditor editor;
    InfoClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Open the info screen when the user taps the info button.
     * <p/>
     * Builds an {@link android.content.Intent} targeting
     * {@link ru.zalritia.android.geocam.InfoActivity}, puts the photo's file path as an
     * extra named "string", then takes the project name from the third path
     * segment from the end. Falls back to "default" if the
     * path has no more than three segments. Starts the activity.
     *
     * @param view the view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        Intent infoIntent = new Intent(editor, InfoActivity.class);
        // Pass the full photo file path
        infoIntent.putExtra("string", editor.photo.path);
        String projectName = null;
        // The project folder is the third path segment from the end
        String[] pathSegments = editor.photo.path.split("/");
        // Four or more segments are needed; "/proj/x/y.jpg" has exactly four, so it yields "proj".
        if (pathSegments == null || pathSegments.length <= 3) {
            projectName = "default";
        } else {
            projectName = pathSegments[pathSegments.length - 3];
        }
        infoIntent.putExtra("project_name", projectName);
        editor.startActivity(infoIntent);
    }

}
