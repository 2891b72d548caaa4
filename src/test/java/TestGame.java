import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Random;

/**
 * A Road as Road.main joins it, driven the way a player drives it: keys as KeyEvents, frames as
 * paint on an image. Private fields are reached by reflection, so a test can set up its own case.
 */
class TestGame {

	final Road road = new Road();
	final Map map = road.mymap;
	final Player player = map.myplayer;
	final BufferedImage screen = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);

	/**
	 * A new game whose eight tracks are all the given one (0 to 3), with no traffic, towers or
	 * spanners, so that nothing random happens unless the test puts it there.
	 */
	static TestGame quiet(int track) {
		TestGame g = new TestGame();
		g.type(' ');
		byte[] segments = get(g.map, "segments");
		for (int k = 0; k < 4; k++) {
			System.arraycopy(segments, track * 800, segments, k * 800, 800);
		}
		g.map.build();
		for (Traffic c : g.cars()) {
			c.reset();
		}
		for (Rectangle s : g.<Rectangle[]>mapField("collect")) {
			s.x = -1;
		}
		byte[] basemap = g.mapField("basemap");
		for (int i = 0; i < basemap.length; i++) {
			if (basemap[i] == 10) basemap[i] = 4;
		}
		return g;
	}

	void type(char c) {
		road.keyTyped(new KeyEvent(road, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	void press(int code) {
		road.keyPressed(new KeyEvent(road, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	void release(int code) {
		road.keyReleased(new KeyEvent(road, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	void tap(int code, int times) {
		for (int i = 0; i < times; i++) {
			press(code);
			release(code);
		}
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			Graphics g = screen.getGraphics();
			road.paint(g);
			g.dispose();
		}
	}

	<T> T mapField(String name) {
		return get(map, name);
	}

	Traffic[] cars() {
		return mapField("car");
	}

	/** The top map row on screen; the player's row is this plus 11. */
	int mapY() {
		return mapField("map_y");
	}

	/** The scroll offset that turns the screen y of shots, spanners and cars into map y. */
	int scroll() {
		return mapY() * 32 + this.<Integer>mapField("map_ofy");
	}

	/** Sets a tile of the map by row and column. */
	void tile(int row, int col, int value) {
		this.<byte[]>mapField("basemap")[row * 16 + col] = (byte) value;
	}

	boolean exploding() {
		for (int d : TestGame.<int[]>get(mapField("exp"), "dist")) {
			if (d > 0) return true;
		}
		return false;
	}

	/** Makes Map's random choices come out "yes" (a tank or tower fires now) until restored. */
	static void sure(boolean on) {
		set(Map.class, "r", on ? new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		} : new Random());
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			return (T) field(o, name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
