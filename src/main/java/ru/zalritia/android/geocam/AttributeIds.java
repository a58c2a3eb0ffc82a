/*
 * Exposes the Panel styleable attribute id array through one static field.
 */
package ru.zalritia.android.geocam;

public final class AttributeIds {
    /**
     * Массив идентификаторов пользовательских атрибутов.
     */
    public static final int[] attrIds;

    static {
        attrIds = R.styleable.Panel;
    }
}
