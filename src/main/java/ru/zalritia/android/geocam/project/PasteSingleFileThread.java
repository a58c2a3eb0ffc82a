/*
 * Pastes one clashing item the user chose to overwrite, then posts PasteSingleDone so the activity
 * moves on. Files are copied over the destination. For tags, fileName is a source index and index
 * is the destination slot to replace. Counts are added straight to the activity totals.
 */
package ru.zalritia.android.geocam.project;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.coords.FileUtils;

final class PasteSingleFileThread extends Thread {
	final PasteActivity activity;
	private final String fileName;
	private final int index;

	PasteSingleFileThread(PasteActivity activity, String fileName, int index) {
		this.activity = activity;
		this.fileName = fileName;
		this.index = index;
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
		if (activity.savedInt < 2) { // фото или объекты - файлы
			// если копирование не удалось - ошибку не возвращаем
			File srcFile = new File(srcDir, fileName);
			// A failed copy is neither counted nor followed by deleting the source.
			if (FileUtils.copyFile(srcFile, new File(dstDir, fileName))) {
				activity.numCopied += 1;
				if (activity.savedFlag && srcFile.delete())
					activity.numDeleted += 1;
			}
		} else if (!activity.projectName.equals(activity.extraString)) {
			// если тип вставки - метки, тогда имена это индексы источника

			TagFileData sourceData = AttributeCache.get(new File(App.getTagsDir(), activity.projectName));
			TagFileData destData = AttributeCache.get(new File(App.getTagsDir(), activity.extraString));

			ArrayList projectTags = sourceData.tags;
			ArrayList destTags = destData.tags;

			// номер элемента в исходном списке
			int srcId = Integer.parseInt(fileName);

			if (activity.savedInt == 2)	{
				// set returns the tag it replaced, so an empty slot is not counted as copied.
				if (destTags.set(this.index, projectTags.get(srcId)) != null) {
					activity.numCopied += 1;

					// With savedFlag set the tag is removed at once; remove(int) treats srcId as a
					// position and returns the removed tag.
					if (activity.savedFlag)
						if (projectTags.remove(srcId) != null) {
							activity.numDeleted += 1;
							// later conflicts still name positions in the list before the removal
							for (int j = 0; j < activity.pendingItems.size(); j++) {
								int id = Integer.parseInt(activity.pendingItems.get(j));
								// For example, removing slot 4 turns pendingItems ["2","9"] into
								// ["2","8"]; ids below the slot keep their value.
								if (id > srcId)
									activity.pendingItems.set(j, Integer.toString(id - 1));
							}
						}
				}

				sourceData.tags = projectTags;
				destData.tags = destTags;
			}

			// Both tag files are written back even when savedInt is above 2 and the lists were not
			// touched.
			AttributeCache.save(sourceData, new File(App.getTagsDir(), activity.projectName).getPath());
			AttributeCache.save(destData, new File(App.getTagsDir(), activity.extraString).getPath());
		}
		activity.runOnUiThread(new PasteSingleDone(this));
	}
}
