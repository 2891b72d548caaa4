/*
 * Models one traffic vehicle on a 32-pixel tile grid with a pixel offset inside the current tile.
 * set spawns it as a random kind, 1 or 2, stored in active, picks its vertical direction from the
 * lane and the matching sprite. update moves it one pixel per call and rolls the offset into the
 * tile position, draw converts to screen pixels and caches them, and bump tests the player against
 * that cached position, so draw must run before bump to use the current frame.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

public class Traffic {

	private static Random r = new Random();

	/**
	 * 0 means inactive; set stores the kind, 1 or 2, which also selects the sprite pair.
	 */
	public int active = 0;
	public int speed = 1;
	public int x;
	public int y;
	public int lane;
	public int xdir;
	public int ydir;
	public int ofx;
	public int ofy;
	public int firedelay;
	private int spr;
	private int actualx = 0;
	/**
	 * Screen position from the last draw call, read by bump.
	 */
	public int actualy = 0;

	private Rectangle rect = new Rectangle(0, 0, 22, 32);

	private static boolean gfxloaded = false;
	private static Image[] sprite = new Image[4];

	public Traffic() {

		if (!gfxloaded) {
			String[] tiles = { "gfx/traffic/car1.gif", "gfx/traffic/car2.gif", "gfx/traffic/tank.gif",
					"gfx/traffic/tank2.gif" };
			try {
				int q = 0;
				for (String a : tiles) {
					URL url = Road.class.getClassLoader().getResource(a);
					sprite[q] = ImageIO.read(url);
					q++;
				}
			} catch (Exception e) {
				System.out.println("Problem loading the Traffic sprites...");
				System.out.println(e);
			}
			gfxloaded = true;
		}
		reset();
	}

	public void reset() {
		active = 0;
		speed = 0;
		x = 0;
		y = 0;
		ofx = 0;
		ofy = 0;
		actualx = 0;
		actualy = 0;
	}

	public void set(int x, int y, int lane) {

		// nextInt(2) gives 0 or 1, so active is 1 or 2 and the default branch below is not reached
		// from here.
		active = 1 + r.nextInt(2);
		this.lane = lane;
		this.speed = 1;
		this.x = x;
		this.y = y;
		ofx = 0;
		ofy = 0;
		firedelay = 0;
		xdir = 0;

		// Lanes up to 3 move up the screen (ydir -1); lanes 4 and above move down.
		if (this.lane <= 3)
			ydir = -1;
		if (this.lane >= 4)
			ydir = 1;

		switch (active) {
			case 1:
				if (ydir == -1)
					spr = 0;
				if (ydir == 1)
					spr = 1;
				break;
			case 2:
				if (ydir == -1)
					spr = 2;
				if (ydir == 1)
					spr = 3;
				break;
			default:
				System.out.println("Traffic range error..");
				break;
		}
	}

	Rectangle player_rect = new Rectangle(0, 0, 22, 32);

	public boolean bump(int px, int py) {
		
		// Both boxes are 22x32 and shifted 5 px right of their sprite origin.
		player_rect.setLocation(px + 5, py);
		rect.setLocation(actualx + 5, actualy);

		if (player_rect.intersects(rect))	
			return true;
		
		if (rect.intersects(player_rect))
			return true;
		
		return false;
	}

	// moves pixel by pixel inside a 32px tile, then steps to the next tile
	public void update() {

		// Only zero or nonzero speed matters; motion is always one pixel per axis per call.
		if (speed != 0) {
			ofy += ydir;
			ofx += xdir;
			// With ydir -1, ofy runs 0, -1 ... -32 over 32 updates, then y drops one tile and ofy
			// returns to 0.
			if (Math.abs(ofy) == 32) {
				y += ydir;
				ofy = 0;
			}
			if (Math.abs(ofx) == 32) {
				x += xdir;
				ofx = 0;
			}
		}

		// The countdown runs even when speed is 0.
		if (firedelay > 0)
			firedelay--;
	}

	public void draw(Graphics g, int yo) {
		// For x 6, ofx 0, y 10, ofy -5 and yo 100 the sprite lands at (192, 215).
		actualx = ofx + (x * 32);
		actualy = ofy + (y * 32) - yo;
		g.drawImage(sprite[spr], actualx, actualy, null);
	}

}
