/*
 * Shared mutable layout numbers: one horizontal spacing and two text baseline offsets.
 */
package unnamed;

/**
 * 界面布局常量。
 */
public final class Layout {
    public static int spacingX = 8;
    public static int textBaselineY = 17;
    public static int textBaselineX = 17;
}
