package ru.zalritia.android.geocam;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.zalritia.android.geocam.coords.FileNameInputFilter;

public final class ViewUtils {
    /**
     * Ищет первый элемент массива, равный указанному.
     *
     * @param arr сканируемый массив
     * @param examplar образец для поиска
     * @return индекс первого элемента массива, равного указанному, или -1, если такого элемента
     * нет.
     */
    public static int indexOf(Object[] arr, Object examplar) {
        int index = -1;
        for (int i = 0; i < arr.length; i++) {
            // arr must contain no null elements, or equals throws.
            if (arr[i].equals(examplar)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Создаёт представление с полем ввода имени (до 60 символов, только допустимые в имени файла).
     */
    public static View inflateNameInput(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(LayoutRes.nameInput, null);
        EditText nameEdit = (EditText) v.findViewById(IdRes.nameEdit);
        // The file-name filter runs before the 60-character length limit.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new FileNameInputFilter();
        filters[1] = new InputFilter.LengthFilter(60);
        nameEdit.setFilters(filters);
        return v;
    }
}
