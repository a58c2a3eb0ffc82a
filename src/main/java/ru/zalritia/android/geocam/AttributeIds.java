package ru.zalritia.android.geocam;

public final class AttributeIds {
    /**
     * Массив идентификаторов пользовательских атрибутов.
     */
    public static final int[] attrIds;

    static {
        // The order of these IDs must match the order the attributes are read in.
        attrIds = new int[] {
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975
        };
    }
}
