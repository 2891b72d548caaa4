/*
 * Keeps a pool of 20 projectiles in parallel arrays, where active[q] is 0 for a free slot or the
 * shot's type. add claims the first free slot and sets sprite and velocity from the type, update
 * moves each live shot and frees it by distance or horizontal bounds, hit removes the first shot
 * of a type touching a rectangle, and draw renders live shots shifted by the vertical offset.
 * Sprites are loaded once into a static array shared by all instances.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Shot {
	
	/**
	 * Package-visible; hit matches shots by this type value.
	 */
	int active[] = new int[20];
	private int x[] = new int[20];
	private int y[] = new int[20];
	private int xdir[] = new int[20];
	private int ydir[] = new int[20];
	private int spr[] = new int[20];
	private int dist[] = new int[20];
	
	private static Image[] sprite = new Image[4];
	private static boolean gfxloaded = false;
	/**
	 * One rectangle shared by every hit call, moved to each candidate shot before testing.
	 */
	private static Rectangle shot_rect = new Rectangle(0,0,16,16);
	
	public Shot() {
		
		if(!gfxloaded) {
			String[] tiles = {
				"gfx/shot.gif", "gfx/rocket.gif", "gfx/rocket2.gif", "gfx/shot2.gif"
			};
			try {
				int q=0;
				for(String a : tiles) {
					URL url = Road.class.getClassLoader().getResource(a);
					sprite[q] = ImageIO.read(url);
					q++;
				}
			} catch (Exception e) {
				System.out.println("Problem loading the player sprites...");
				System.out.println(e);
			 }	
			gfxloaded = true;
		}
		
		
	}
	
	public void reset() {
		Arrays.fill(active,0);
	}
	
	// uses the first free slot; the type selects sprite and direction
	public void add(int x,int y,int xd,int yd, int type) {
			
			// When all 20 slots are live the shot is not added.
			for(int q=0;q<active.length;q++) {
				if(active[q]==0) {
					active[q] = type;
					// The spawn point is offset 8 px in each axis from the given position.
					this.x[q] = x+8;
					this.y[q] = y+8;
					xdir[q] = 0;
					ydir[q] = 0;
					dist[q] = 0;
					
					switch(type) {
						
						case 1:
							spr[q]=0;
							// Type 1 moves 8 px per update vertically; type 2 moves 4 px
							// vertically with sprite 1 going up and 2 going down; type 3 moves 4
							// px horizontally.
							ydir[q] = yd*8;
							break;
						case 2:
							if(yd==-1) spr[q] = 1;
							if(yd==1) spr[q] = 2;
							ydir[q] = yd*4;
							break;
						case 3:
							spr[q]=3;
							xdir[q] = xd*4;
							break;
					}
					// Stops after filling one slot.
					break;
				}
			}
	}
	
	public void update() {
		for(int q=0;q<active.length;q++) {
			if(active[q]>0) {
				x[q]+=xdir[q];
				y[q]+=ydir[q];
				
				// Only vertical travel counts: a type 1 shot expires after 51 updates (408 px),
				// type 2 after 101 (404 px), and type 3 only by the x bounds below.
				dist[q]+=Math.abs(ydir[q]);
				
				if(dist[q]>400) active[q]=0;
				
				if((x[q]<-32) || (x[q]>480)) active[q]=0;

			}	
		}
	}
	
	public boolean hit(Rectangle r,int type) {
		
		for(int q=0;q<active.length;q++) {
			
			if(active[q]==type) {
				 // The stored y is in map space, as draw subtracts my to reach the screen.
				 shot_rect.setLocation(x[q], y[q]);
				
				 if(shot_rect.intersects(r)) {
					 // Only one shot is consumed per call, even if several overlap r.
					 active[q]=0;
					 return true;
				 }
			}
			
		}
		
		return false;
	}

	/**
	 * Prints only slot 0 and the given map offset.
	 */
	public void info(Graphics g,int my) {
		g.setColor(Color.white);
		g.drawString("shot x :"+x[0], 520, 20);
		g.drawString("shot y :"+y[0], 520, 40);
		g.drawString("Map y :"+my, 520, 60);
	}
	
	public void draw(Graphics g,int my) 
	{
		for(int q=0;q<active.length;q++){
			if(active[q]>0) g.drawImage(sprite[spr[q]], x[q], y[q]-my, null);
		}
	}	
}
