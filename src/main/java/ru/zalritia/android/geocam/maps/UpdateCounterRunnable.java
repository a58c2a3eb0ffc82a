/*
 * Sets the title to the map title, the zoom level minus one and the level count, for example "City
 * 3/12" at zoom 4 with 12 levels, then refreshes the scale.
 */
package ru.zalritia.android.geocam.maps;

final class UpdateCounterRunnable implements Runnable {
    final RefreshTimerTask task;
    
    UpdateCounterRunnable(RefreshTimerTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        task.activity.titleText.setText(task.activity.mapFile.title + " " + (task.activity.mapView.getZoomLevel() - 1) + "/" + task.activity.mapFile.levelCount);
        task.activity.updateScale();
    }
}
