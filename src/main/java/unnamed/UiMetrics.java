/*
 * Mutable static sizes for item cells: 22 by 22 pixels with 8 pixels of padding.
 */
package unnamed;

//存放ITEM格子相关尺寸信息
public final class UiMetrics 
{
	public UiMetrics(){}
	public static int itemPadding = 8;
	public static int itemWidth = 22;
	public static int itemHeight = 22;
}
