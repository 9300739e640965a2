package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the game in MicroEmulator as a user would: starts ClientMIDlet, presses keys and waits for
 * frames. The game's classes live in the emulator's MIDlet class loader, so its state is read and
 * written by reflection through that loader.
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int NUM0 = 48, NUM1 = 49, NUM2 = 50, NUM3 = 51, NUM4 = 52, NUM5 = 53, NUM6 = 54, NUM7 = 55, NUM8 = 56, NUM9 = 57;

    private static ClassLoader loader;

    private Game() {
    }

    /** Starts a fresh MIDlet (new class loader, so every static starts anew) with an empty record store. */
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        if (loader != null) {
            // the previous game's loop ends after its current frame
            setField(get("bin.gameclient.ClientMIDlet", "canvas"), "gameThread", null);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "bin.gameclient.ClientMIDlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
    }

    /** Starts the game and goes through splash, intro and title to the main menu. */
    public static void toMainMenu() {
        start();
        waitFor("SplashScreen");
        frames(2);
        pressUntil(RIGHT_SOFT, "CgScreen");
        pressUntil(RIGHT_SOFT, "BirdScene");
        pressUntil(FIRE, "MainMenuScreen");
        frames(3);
    }

    /** From the main menu: new game, types the name (capital letters) on the on-screen keyboard, OK, and closes mode select's first-visit overlay. */
    public static void newGame(String name) {
        pressUntil(FIRE, "NameInputScreen");
        frames(5);
        int at = 0;
        for (int i = 0; i < name.length(); i++) {
            int to = name.charAt(i) - 'A';
            for (; at != to; at += at < to ? 1 : -1) {
                key(at < to ? RIGHT : LEFT);
            }
            key(FIRE);
        }
        if (name.length() < 3) {
            key(LEFT);
            key(LEFT);
        }
        pressUntil(FIRE, "ModeSelectScreen");
        waitState("state", 3);
        key(FIRE);
        frames(2);
    }

    /** From a new game to story mode's map, loaded and taking keys. */
    public static void toStoryMap(String name) {
        toMainMenu();
        newGame(name);
        mode(0, "WorldMapScreen");
        waitState("state", 2);
    }

    /** From a new game to story mode's event menu on the first event, where the marker starts. */
    public static void toEventMenu(String name) {
        toStoryMap(name);
        key(FIRE);
        waitState("state", 3);
    }

    /** From mode select: 0 story, 1 challenge, 2 quick battle, 3 riddle. */
    public static void mode(int index, String scene) {
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        pressUntil(FIRE, scene);
    }

    /** A new game object made through the game's class loader. */
    public static Object make(String className, Object... args) {
        for (java.lang.reflect.Constructor<?> c : type(className).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (Exception e) {
                    // try the next constructor of that length
                }
            }
        }
        throw new RuntimeException("cannot make " + className);
    }

    /** Waits until the current scene's int field has the value. */
    public static void waitState(String field, int value) {
        for (int i = 0; i < 200 && intField(sceneObject(), field) != value; i++) {
            frames(1);
        }
        if (intField(sceneObject(), field) != value) {
            throw new AssertionError(scene() + "." + field + " = " + intField(sceneObject(), field) + ", not " + value);
        }
    }

    /** Waits while a scene fades in or out (fading scenes read no keys), then two frames more. */
    public static void settle() {
        for (int i = 0; i < 100 && (Boolean.TRUE.equals(get("GameData", "fadingIn")) || Boolean.TRUE.equals(get("GameData", "fadingOut"))); i++) {
            frames(1);
        }
        frames(2);
    }

    public static void key(int code) {
        settle();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        frames(2);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        frames(1);
    }

    /** Presses the key again (a press can fall between a scene's handler and its key reset) until the scene is the named one. */
    public static void pressUntil(int code, String scene) {
        for (int i = 0; i < 20; i++) {
            key(code);
            if (waitFor(scene, 600)) {
                return;
            }
        }
        throw new AssertionError("never reached " + scene + ", still in " + scene());
    }

    public static void frames(int n) {
        try {
            Thread.sleep(55L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String scene() {
        Object scene = get("GameCanvas", "scene");
        return scene == null ? null : scene.getClass().getSimpleName();
    }

    public static Object sceneObject() {
        return get("GameCanvas", "scene");
    }

    public static boolean waitFor(String sceneName, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (sceneName.equals(scene())) {
                return true;
            }
            frames(1);
        }
        return sceneName.equals(scene());
    }

    public static void waitFor(String sceneName) {
        if (!waitFor(sceneName, 20000)) {
            throw new AssertionError("expected " + sceneName + " but was " + scene());
        }
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A static field of a game class. */
    public static Object get(String className, String field) {
        return field(type(className), null, field);
    }

    /** A field of a game object. */
    public static Object field(Object target, String field) {
        return field(target.getClass(), target, field);
    }

    public static int intField(Object target, String field) {
        return ((Number) field(target, field)).intValue();
    }

    public static int getInt(String className, String field) {
        return ((Number) get(className, field)).intValue();
    }

    public static void set(String className, String field, Object value) {
        setField(type(className), null, field, value);
    }

    public static void setField(Object target, String field, Object value) {
        setField(target.getClass(), target, field, value);
    }

    public static Object call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    public static Object callStatic(String className, String method, Object... args) {
        return invoke(type(className), null, method, args);
    }

    /** Element i of the DoublyLinkedList list. */
    public static Object item(Object list, int i) {
        return call(list, "get", Integer.valueOf(i));
    }

    public static int size(Object list) {
        return intField(list, "size");
    }

    public static Object index(Object array, int i) {
        return Array.get(array, i);
    }

    private static Object field(Class<?> c, Object target, String name) {
        try {
            return find(c, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setField(Class<?> c, Object target, String name, Object value) {
        try {
            find(c, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field find(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name + " in " + c);
    }

    private static Object invoke(Class<?> c, Object target, String name, Object[] args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name + " in " + c);
    }
}
