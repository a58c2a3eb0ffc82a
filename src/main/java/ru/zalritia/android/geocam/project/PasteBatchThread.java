/*
 * Pastes, off the UI thread, the items confirmed for overwriting. For photos (0) and objects (1)
 * it copies each named file over the destination, and deletes the source when savedFlag asks for a
 * move. For tags (2), when the projects differ, it replaces the destination tags at the slots
 * listed in projectIds. It adds its counts to the activity totals and posts PasteBatchDone to the
 * UI thread.
 */
package ru.zalritia.android.geocam.project;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.coords.FileUtils;

final class PasteBatchThread extends Thread {
	final PasteActivity activity;
	private final ArrayList names;

	PasteBatchThread(PasteActivity activity, ArrayList names) {
		this.activity = activity;
		this.names = names;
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

		int size = names.size();
		if (activity.savedInt < 2) { // фото или объекты - файлы
			for (int i = 0; i < size; i++) {
				String name = (String) names.get(i);
				File srcFile = new File(srcDir, name);
				// если копирование не удалось - ошибку не возвращаем
				if (FileUtils.copyFile(srcFile, new File(dstDir, name))) {
					numCopied++;
					// The source is deleted only after a successful copy, and counted only if the
					// delete worked.
					if (activity.savedFlag && srcFile.delete())
						numDeleted++;
				}
			}
		} else if (!activity.projectName.equals(activity.extraString)) {
			// если тип вставки - метки, тогда имена это индексы источника

			TagFileData sourceData = AttributeCache.get(new File(App.getTagsDir(), activity.projectName));
			TagFileData destData = AttributeCache.get(new File(App.getTagsDir(), activity.extraString));

			ArrayList projectTags = sourceData.tags;
			ArrayList destTags = destData.tags;
			
			if (activity.savedInt == 2) {
				for (int i = 0; i < size; i++) {
					// номер элемента в исходном списке
					int srcId = Integer.parseInt((String) names.get(i));
					// names and projectIds are parallel: entry i pairs a source index with the
					// destination slot it overwrites. set returns the old tag, so only filled
					// slots count.
					if (destTags.set((Integer) activity.projectIds.get(i), projectTags.get(srcId)) != null) {
						numCopied += 1;

						// обнуляем, чтобы не сдвигать индексы следующих элементов
						if (activity.savedFlag)
							if (projectTags.set(srcId, null) != null)
								numDeleted += 1;
					}
				}
				// удаляем обнуленные метки из списка
				for (int i = 0; i < projectTags.size(); i++)
					if (projectTags.get(i) == null) {
						// After a removal the next tag shifts into slot i, so i steps back to
						// check it.
						projectTags.remove(i);
						i--;
					}

				sourceData.tags = projectTags;
				destData.tags = destTags;
			}
			AttributeCache.save(sourceData, new File(App.getTagsDir(), activity.projectName).getPath());
			AttributeCache.save(destData, new File(App.getTagsDir(), activity.extraString).getPath());
		}
		// The counts are added rather than assigned, keeping the values already on the activity.
		activity.numCopied += numCopied;
		activity.numDeleted += numDeleted;

		activity.runOnUiThread(new PasteBatchDone(this));
	}
}
