/*
 * Index constants name positions within the attribute id arrays below, for reading values from an
 * array of attributes. firstIndex to thirdIndex (0 to 2) fit any array with at least three
 * entries, which is every array except fifthStyleableAttrs and seventhStyleableAttrs. zeroIndex
 * and oneIndex fit all seven arrays, since the shortest has two entries.
 */
package app.resources2;

// Generated styleable attribute arrays and their index constants
public abstract class StyleableAttrs {
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;

    public static final int zeroIndex = 0;
    public static final int oneIndex = 1;

    /**
     * Each array lists attribute ids in a fixed order, and a value's position in that order is the
     * index used to read it back.
     */
    public static final int[] firstStyleableAttrs = new int[]{16843173, 16843551, 2130968618};
    public static final int[] secondStyleableAttrs = new int[]{2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985};
    public static final int[] thirdStyleableAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968977, 2130968986, 2130968987, 2130968988,
            2130969498};
    public static final int[] fourthStyleableAttrs = new int[]{16842755, 16842960, 16842961};
    public static final int[] fifthStyleableAttrs = new int[]{16842755, 16842961};
    public static final int[] sixthStyleableAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] seventhStyleableAttrs = new int[]{16843173, 16844052};
}
