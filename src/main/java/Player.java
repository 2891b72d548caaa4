/*
 * Holds one player's position, gear, mode, damage, score and bonus, and draws the player with a
 * sprite shared by all instances. The first constructor call loads the car and boat images from
 * the classpath into a static array. reset puts the player at its start point with gear and speed
 * at zero, and draw picks the sprite by mode.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

public class Player {
	
	public int speed = 1;
	public int gear;
	public int x;
	public int y;
	public int mode;
	public int damage;
	public int score;
	public int bonus;
	
	private static boolean gfxloaded = false;
	private static Image[] sprite = new Image[8];
	
	public Player() {
		
		if(!gfxloaded) {
			String[] images = {"gfx/car.gif", "gfx/boat.gif" };
			try {
				int q=0;
				for(String a : images) {
					URL url = Road.class.getClassLoader().getResource(a);
					sprite[q] = ImageIO.read(url);
					q++;
				}
			} catch (Exception e) {
				System.out.println("Problem loading the player sprites...");
				System.out.println(e);
			 }	
			// The flag is set even if a read threw, so later constructors never retry the load.
			gfxloaded = true;
		}
		
	}

	public void reset() {
		gear = 0;
		speed = 0;
		// Start point is pixel (192, 320) on the 640x480 panel.
		x=192;
		y=320;
		mode=0;
		bonus=200;
	}
	
	public void draw(Graphics g) {
		// mode indexes the sprite array in load order: 0 is the car image, 1 the boat image.
		g.drawImage(sprite[mode], x, y, null);
	}
	
}
