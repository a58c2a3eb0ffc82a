/*
 * Runs the first paste pass off the UI thread. Files already present at the destination, and tags
 * whose name the destination already has, go into existing and are not written. The rest are
 * copied, or moved when savedFlag is set. For each tag clash it records the destination index in
 * activity.projectIds, in step with existing. It then posts PasteResultUpdater for the clashes, or
 * PasteFinishedRunnable if there are none.
 */
package ru.zalritia.android.geocam.project;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagInfo;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.coords.FileUtils;

final class PasteFilesThread extends Thread {
	final PasteActivity activity;
	
	PasteFilesThread(PasteActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		File srcDir = null, dstDir = null;
		switch (activity.savedInt) {
		case 0:
			srcDir = ProjectFiles.getGeophotosDirByName(activity.projectName);
			dstDir = ProjectFiles.getGeophotosDirByName(activity.extraString);
			break;
		case 1:
			srcDir = ProjectFiles.getGeoobjectsDirByName(activity.projectName);
			dstDir = ProjectFiles.getGeoobjectsDirByName(activity.extraString);
			break;
		}
		int numCopied = 0, numDeleted = 0;
		ArrayList existing = new ArrayList();

		TagFileData sourceData, destData;
		ArrayList projectTags, destTags;

		int numSkipped = 0;
		// size is also the total reported alongside the skipped-tag count.
		int size = activity.stringArray.length;
		if (activity.savedInt < 2) { // фото или объекты - файлы
			for (int i = 0; i < size; i++) {
				String name = activity.stringArray[i];
				File dstFile = new File(dstDir, name);
				if (dstFile.exists()) 
					existing.add(name);
				else {
					File srcFile = new File(srcDir, name);
					// если копирование не удалось - ошибку не возвращаем
					if (FileUtils.copyFile(srcFile, dstFile)) {
						numCopied++;
						if (activity.savedFlag && srcFile.delete())
							numDeleted++;
					}
				}
			}
		} else { // если тип вставки - метки, тогда имена это индексы источника
			sourceData = AttributeCache.get(new File(App.getTagsDir(), activity.projectName));
			destData = AttributeCache.get(new File(App.getTagsDir(), activity.extraString));

			projectTags = sourceData.tags;
			destTags = destData.tags;
			
			activity.projectIds = new ArrayList(); // номера существующих элементов в конечном списке

			if (activity.savedInt == 2) {
				numSkipped = 0;
				for (int i = 0; i < size; i++) {
					// парсим имя как номер элемента в исходном списке
					int srcId = Integer.parseInt(activity.stringArray[i]);
					int projectId = PasteActivity.findIndexByName(destTags, ((TagInfo) projectTags.get(srcId)).name);
					// A name match marks a clash: the source index goes to existing and the
					// destination index to projectIds at the same position.
					if (projectId >= 0) {
						existing.add(Integer.toString(srcId));
						activity.projectIds.add(projectId);
					} else 
						// пропускаем излишки сверх 10 меток
						if (destTags.size() < 10) {
							// A tag is appended only while the destination has fewer than 10;
							// after that each new tag is only counted as skipped.
							if (destTags.add(projectTags.get(srcId))) {
								numCopied++;
								// Moved tags are set to null rather than removed, so later srcId
								// values still point at the right tags.
								if (activity.savedFlag)
									if (projectTags.set(srcId, null) != null)
										numDeleted++;
							}
						} else 
							numSkipped++;
				}
				// если копировали с удалением, удаляем обнуленные метки из списка
				for (int i = 0; i < projectTags.size(); i++) 
					if (projectTags.get(i) == null) {
						projectTags.remove(i);
						// existing holds source indices, so each one above the removed slot drops
						// by one; removing slot 5 turns ["3","7"] into ["3","6"].
						for (int j = 0; j < existing.size(); j++) {
							int id = Integer.parseInt((String) existing.get(j));
							if (id > i)
								existing.set(j, Integer.toString(id - 1));
						}
						i--;
					}
				sourceData.tags = projectTags;
				destData.tags = destTags;
			} else
				numSkipped = 0; // если мы не заносили данные, значит, ничего не пропустили!
			
			// Both tag files are saved even when savedInt is not 2 and nothing changed.
			AttributeCache.save(sourceData, new File(App.getTagsDir(), activity.projectName).getPath());
			AttributeCache.save(destData, new File(App.getTagsDir(), activity.extraString).getPath());
				
		}
		
		// если есть такие элементы, то проверяем, надо или нет их перезаписывать
		activity.numCopied = numCopied;
		// The counts are assigned, not added; the batch and single-item threads add to these
		// values.
		activity.numDeleted = numDeleted;
		if (existing.size() > 0)
			activity.runOnUiThread(new PasteResultUpdater(this, existing, numSkipped, size));
		else // если копирование завершено
			activity.runOnUiThread(new PasteFinishedRunnable(this));
	}	
	
}
