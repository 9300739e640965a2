/*
 * Holds material data as public static arrays read by index, where one index picks a material's
 * name, base value, icon number and description.
 */
package unnamed;

public final class MaterialData {


    public static String[] names = {
            "普通矿石",
            "普通木材",
            "普通布料",
            "普通宝石",
            "高级矿石",
            "高级木材",
            "高级布料",
            "高级宝石"
    };

    /**
     * Values rise by 10 per index, so index 0 is 10 and index 7 is 80.
     */
    public static int[] baseValues = {
            10,
            20,
            30,
            40,
            50,
            60,
            70,
            80
    };
    /**
     * Icon numbers repeat every four entries, so index 4 shares index 0's icon 11.
     */
    public static int[] iconNumbers = {
            11,
            12,
            10,
            9,
            11,
            12,
            10,
            9
    };

    /**
     * Holds five entries, the last an empty string.
     */
    public static String[] descriptions = {
            "非常普通的矿石.",
            "非常普通的木材.",
            "非常普通的布料.",
            "非常普通的宝石.",
            ""
    };
}
