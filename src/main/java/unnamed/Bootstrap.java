package unnamed;

/**
 * 全局初始化：在创建Display和GameCanvas之前清空按键状态。
 * Runs before ClientMIDlet.instance is set, so it loads no images.
 */
public final class Bootstrap {

    public static void init() {
        KeyState.reset();
    }
}
