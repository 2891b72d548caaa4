/*
 * Keeps a fixed pool of twenty explosions, each with a countdown and a position. add claims a free
 * slot, update counts every live slot down by one, and draw renders each live slot as four copies
 * of one sprite that spread apart as the countdown falls. The sprite sits in a static field, and
 * only the first instance to load it successfully reads it from disk.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Explosion {
    
  /**
   * Remaining life of each slot; zero marks a free slot.
   */
  private int[] dist = new int[20];
  private int[] x = new int[20];
  private int[] y = new int[20];
      
  private static Image sprite;
  private static boolean loaded = false;
  
  public Explosion() {
      
		if (loaded == false) {
      
			try {
				sprite = ImageIO.read(Road.class.getClassLoader().getResource("gfx/explosion.gif"));
				loaded = true;    
			} catch(Exception e) {
				System.out.println("Problem loading the explosion sprite ");
			}
     
		}
     
		reset();     
	}
    
  public void reset() {
		Arrays.fill(dist, 0);
	}
    
  public void add(int x, int y) {
      
    // When all twenty slots are busy the new explosion is dropped.
    for (int i = 0; i < dist.length; i++) {
			if (this.dist[i] == 0) {
				this.dist[i] = 30;					    
				this.x[i] = x + 8;					    
				this.y[i] = y + 8;					 
				break;
			}
		}      
	}
  
  public void update() {
      
		for (int i = 0; i < dist.length; i++) {
			if (dist[i] > 0) {
				dist[i]--;
			}
		}
	}
    
  public void draw(Graphics g, int mapy) {
    
		for (int i = 0; i < dist.length; i++) {
        
			if (dist[i] > 0) {
 
				int xpos = this.x[i];
				// x and y hold world coordinates, so subtracting mapy converts them to screen
				// space.
				int ypos = this.y[i] - mapy;
			    
				// The spread grows as life runs out: 0 pixels at a fresh life of 30, 29 pixels at
				// the last frame.
				int r = 30 - dist[i];          
     
				g.drawImage(sprite, xpos + r, ypos, null);
				g.drawImage(sprite, xpos - r, ypos, null);
				g.drawImage(sprite, xpos, ypos + r, null);
				g.drawImage(sprite, xpos, ypos - r, null);
			}
		}
	}

}
