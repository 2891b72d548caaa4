/*
 * Builds and runs one stage of a vertically scrolling road game. The constructor loads tile images
 * and four 8-bit bitmap track pieces. build then stitches pieces into a 16-by-400 tile map and
 * derives a lane map, spanner positions and traffic from it. Each frame, update applies input,
 * collisions, shots and timers, and draw scrolls and renders the view. Both methods share map_y
 * and map_ofy, which give the view's world offset map_y * 32 + map_ofy used to convert shots,
 * cars, explosions and spanners between world and screen pixels. draw also refills the solid list
 * that bump and update read. done tells the caller when the stage ends.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

public class Map {
    
  private final Font smlFont = new Font("Arial", Font.PLAIN, 16);
     
  private static Random r = new Random();
    
  /**
   * One byte per tile, 16 per row and 400 rows, indexed row * 16 + column; each value picks an
   * image from block.
   */
  private byte[] basemap = new byte[100 * 64];
  /**
   * Same layout as basemap; each road tile holds its lane number counted from 1 along its row, and
   * every other tile holds 0.
   */
  private byte[] lanemap = new byte[100 * 64];
  /**
   * Room for four pieces of 800 bytes placed end to end, each stored top row first.
   */
  private byte[] segments = new byte[200 * 16];
 
  /**
   * Indexed by tile value; slots 11 to 13 stay null because their names in the sprite table are
   * empty.
   */
  private Image[] block = new Image[20];
    
  Player myplayer = new Player();
      
  private Traffic[] car = new Traffic[70]; 
      
  private Explosion exp = new Explosion();
  private Shot myshot = new Shot();
     
  private final int mapwidth = 16;
  private final int mapheight = 400;
    
  /**
   * map_y is the map row at the top of the view; map_ofy is the pixel offset within that row,
   * running from 0 down towards -32 while the view moves up.
   */
  private int map_y;
  private int map_ofy;
  private int tick;

  /**
   * 0 while playing, 1 when the top of the map is reached, 2 when damage or the time bonus ends
   * the run.
   */
  public int done = 0;
  public int finalscore;

  /**
   * Screen rectangles of wall and tower tiles from the last draw call, ended by an entry whose x
   * is -1.
   */
  private Rectangle[] solid = new Rectangle[20];
  /**
   * Spanner boxes in world pixels; an x of -1 marks one already picked up.
   */
  private Rectangle[] collect = new Rectangle[5];
  private int tower_delay = 0;
  private Color[] redfade = new Color[8];

  private static final int swidth = 480;
  
	String message = "";
	private int tmr = 0;
	private FontMetrics fmetric;
  private final Font bigFont = new Font("Arial", Font.BOLD, 16);

  public Map() {

  	for (int i = 0; i < collect.length; i++) {
			collect[i] = new Rectangle(0, 0, 16, 16);
		}	
  	     
  	for (int i = 0; i < solid.length; i++) {
			solid[i] = new Rectangle(0, 0, 32, 32);
		}	

  	for (int i = 0; i < car.length; i++) {
			car[i] = new Traffic();
		}

  	for (int i = 0; i < redfade.length; i++) {
			// Reds 0, 32, ..., 224, used to fade out the final frames of a message.
			redfade[i] = new Color(i * 32, 0, 0);
		}
    
  	load_gfx();
  	// Segments must be loaded before build, which copies from them.
  	load_segments();
  }

  public void startgame() {
  	reset();
  	myplayer.damage = 0;
  	myplayer.score = 0;
  }
    
  public void reset() {
  	message = "";
		tmr = 0;
		tick = 0;
		// 400 - 17 = 383, so the 17 drawn rows are 383 to 399, the bottom of the map; the player
		// drives towards row 0.
		map_y = mapheight - 17;     
		map_ofy = 0; 
		done = 0;
		myplayer.reset();
    myshot.reset();
    exp.reset();
	}
    
  private void load_segments() {
      
    try {
      String[] tracks = new String[] {
      "01", "02", "03", "04"
      };

      int lvl = 0;
      int bpos = 0; 

      String fn;
      for (String name: tracks) {

      	fn = "map/" + name + ".bmp";

				InputStream t = getClass().getResourceAsStream(fn);
       
				byte[] tmp = t.readAllBytes();
				t.close();
                
				// Little-endian 16-bit header fields: pixel data offset at byte 10, width at 18,
				// height at 22 and bits per pixel at 28.
				int bmp_offset = tmp[10] + (tmp[11] << 8);       
 				
				int bmpwidth = tmp[18] + (tmp[19] << 8);       
				int bmpheight = tmp[22] + (tmp[23] << 8);                              
				int bmpdepth = tmp[28] + (tmp[29] << 8);
       
				if (bmpdepth == 8) {
 					lvl = 0;
					// Bitmap rows are stored bottom-up, so reading from the last row back to row 0
					// puts the image's top row first; indexing sy * bmpwidth assumes unpadded
					// rows, which holds when the width is a multiple of four.
					for (int sy = bmpheight - 1; sy > -1; sy--) {                   
						for (int sx = 0; sx < bmpwidth; sx++) {
							segments[bpos + lvl] = tmp[bmp_offset + (sy * bmpwidth + sx)];                      
 							lvl++;
						}
					}
    
 					// The next piece starts right after this one.
 					bpos += (bmpwidth * bmpheight);
				} else {
 					// A rejected file does not advance bpos, so later pieces move into its place.
 					System.out.println("Depth should be 8 not " + bmpdepth);
				}

			}	

		} catch(Exception e) {
  		System.out.println("Problem loading the map..." );
 			System.out.println(e);
  	}

  }
    
  public void load_gfx() {

    String dir;

	  // nextInt(4) returns 0 to 3, so each tile set has an even chance.
	  if (r.nextInt(4) <= 1) {
  		dir = "gfx/desert";
		} else {
			dir = "gfx/forest";
		}

  	try {    

			String[] sprites = new String[] {  
 			"grass.gif", "road.gif", "road.gif", "water.gif", "tree.gif", "tree.gif", "corner1.gif", "corner2.gif", "corner3.gif", "corner4.gif", "tower.gif", "", "", "", "spanner.gif", "start.gif"
			};

			int idx = 0;
			URL url;
			for (String fn: sprites) {
				// The empty names in the table are all the same interned literal, so this
				// reference test skips them, and idx still advances to keep slots aligned.
				if (fn != "") {
					url = Road.class.getClassLoader().getResource(dir + "/" + fn);
					block[idx] = ImageIO.read(url);
				}
				idx++;
			}

		} catch(Exception e) {
			System.out.println("Problem loading the map sprites");
		}

	}

  public void border(Graphics g) {
      
    // Fills the 640 by 480 frame edge with 32-pixel copies of tile 15.
    for (int sx = 0; sx < 640; sx += 32) {
    	g.drawImage(block[15], sx, 0, null);  
    	g.drawImage(block[15], sx, 480 - 32, null);
		}
    
		for (int sy = 0; sy < 480; sy += 32) {
    	g.drawImage(block[15], 0, sy, null);
    	g.drawImage(block[15], 640 - 32, sy, null);
		}      
  }
    
  public void build() {
      
    // build the base map from the first segment followed by random segments
    int bpos = 0;
    int spos = 0;
    // Eight copies of 800 bytes fill all 6400 tiles; spos changes only after a copy, so rows 0 to
    // 49 always come from the first piece and the other seven blocks are random picks.
    for (int i = 0; i < 8; i++) {
    	for (int b = 0; b < 200 * 4; b++) {
       	basemap[bpos] = segments[spos + b];
        bpos++;     
			}    
   		spos = r.nextInt(4) * 200 * 4;    
		}    

		int bofs;

   	// process the base map, turn grass next to road bends into corner tiles
  	bofs = 0;
   	// Tiles 1 and 2 are road, and ±mapwidth is the row above or below. Later checks overwrite
   	// earlier ones, so a grass tile that matches several patterns ends up with the last match.
   	for (int my = 0; my < mapheight; my++) {
   		for (int mx = 0; mx < mapwidth; mx++) {
    		
				if (basemap[bofs] == 0) {
         	
					// road to the right and below >> corner (6)
					if (bofs + 1 < basemap.length && bofs + mapwidth < basemap.length) {
						if (basemap[bofs + 1] == 1 && basemap[bofs + mapwidth] == 1) {
							basemap[bofs] = 6;
						}

						if (basemap[bofs + 1] == 2 && basemap[bofs + mapwidth] == 2) {
							basemap[bofs] = 6;
						}
					}

					// road to the left and below >> corner (9)
					if (bofs - 1 > 0 && bofs + mapwidth < basemap.length) {
						if (basemap[bofs - 1] == 1 && basemap[bofs + mapwidth] == 1) {
							basemap[bofs] = 9;
						}

						if (basemap[bofs - 1] == 2 && basemap[bofs + mapwidth] == 2) {
							basemap[bofs] = 9;
						}
					}

					// road to the right and above >> corner (8)
					if (bofs + 1 < basemap.length && bofs - mapwidth > 0) {
						if (basemap[bofs + 1] == 1 && basemap[bofs - mapwidth] == 1) {
							basemap[bofs] = 8;
						}

						if (basemap[bofs + 1] == 2 && basemap[bofs - mapwidth] == 2) {
							basemap[bofs] = 8;
						}
					}

					// road to the left and above >> corner (7)
					if (bofs - 1 > 0 && bofs - mapwidth > 0) {
						if (basemap[bofs - 1] == 1 && basemap[bofs - mapwidth] == 1) {
							basemap[bofs] = 7;
						}

						if (basemap[bofs - 1] == 2 && basemap[bofs - mapwidth] == 2) {
							basemap[bofs] = 7;
						}
					}
             
				}
				bofs++;
			}
		}          
       
	// non-road tiles on the start and finish rows become start tiles
	for (int i = 0; i < mapwidth; i++) {
		// Rows 394 and 11 are the start line near the bottom and the finish line near the top; 394
		// * 16 = 6304 is the start row's first tile.
		if (basemap[394 * mapwidth + i] < 1 || basemap[394 * mapwidth + i] > 2) {
			basemap[394 * mapwidth + i] = 15;
		}
		if (basemap[11 * mapwidth + i] < 1 || basemap[11 * mapwidth + i] > 2) {
			basemap[11 * mapwidth + i] = 15;
		}
	}
             
   	for (int i = 0; i < basemap.length; i++) {
    	// nextInt(100) > 90 matches 91 to 99, so about 9 in 100 tiles of value 4 become tile 10,
    	// the tower.
    	if (basemap[i] == 4) {
           	if (r.nextInt(100) > 90) {
        			basemap[i] = 10;
				}
        }                
	}
        
	// place the collectables
	int collected = 0;
    // Drops spanners on random tiles with value below 4 in rows 0 to 299 until all five are
    // placed; two may share a tile. The +8 centres the 16-pixel box in its 32-pixel tile.
    do {
    	int x = r.nextInt(mapwidth);
        int y = r.nextInt(75 * 4);
    	if (basemap[y * mapwidth + x] < 4) {
 			collect[collected].x = 8 + x * 32;
			collect[collected].y = 8 + y * 32;
 			collected++;
		}
    } while (collected < collect.length);
        
	// build a lane map for cars, road tiles on each row are numbered as lanes from 1
	int lpos = 0;
	int lane = 0;
	Arrays.fill(lanemap, (byte)0);
	for (int y = 0; y < mapheight; y++) {
		// Lanes restart on every row; a row whose road covers columns 6, 7 and 8 gets lanes 1, 2
		// and 3.
		lane = 1;
    	for (int x = 0; x < mapwidth; x++) {
    		if (basemap[lpos] == 1 || basemap[lpos] == 2) {
            	lanemap[lpos] = (byte)lane;
                lane++;
    		}
    		lpos++;
		}
	}

	// reset the cars
	for (int i = 0; i < car.length; i++) {
    	car[i].reset();
	}
            
	int c = 0;  
	boolean exit = false;
	int i = 0;
	// Rows 0 to 379 only; i follows the same row-major order as lanemap. Each road tile has a 1 in
	// 40 chance of a car, and once all 70 cars are placed both loops stop.
	for (int y = 0; y < mapheight - 20; y++) {
		for (int x = 0; x < mapwidth; x++) {
        	 
        	// car on drivable/active tile?
        	if (lanemap[i] > 0) {
        		// space left to add a car
           		if (c < car.length) {
           			// 1 in 40 chance for a car
            		if (r.nextInt(40) == 1) {
              	 		car[c].set(x, y, lanemap[i]);
               			c++;
					}
				} else {
     					exit = true;
                    }   
            }
                    
			if (exit == true) {
				break;
			}
                                       
			i++;
		}
		if (exit == true) {
			break;
		}
	}
	} 
    
  public void draw(Graphics g) {
    	     
		// scroll the map by the player's speed
		if (myplayer.speed > 0) {
			if (map_y > 0) {          
				// Forward speed lowers map_ofy. For example, at speed 4 it reaches -32 after 8
				// frames, and one row is then taken from map_y.
				map_ofy -= myplayer.speed;
     			if (map_ofy <= -32) {
     				map_ofy += 32;
    				map_y--;
    			}
			} else {
				// At the top the car stops, the remaining time bonus is added to the score, and
				// done reports a finished stage.
				myplayer.gear = 0;
				myplayer.speed = 0;
 				myplayer.score += myplayer.bonus;
                done = 1;
			}
		} else if (myplayer.speed < 0) {
        // reversing, stop at the start of the map
			if (map_y <= mapheight - 18) {                 
            	map_ofy -= myplayer.speed;
      			if (map_ofy >= 32) {
               		map_ofy -= 32;
        			map_y++;
                }
			} else {
 				myplayer.gear = 0;
				myplayer.speed = 0;
			}
		}
    
  	int c = 0;
    
  	int player_px = myplayer.x + 16;
  	int player_py = myplayer.y + 16;
  	myplayer.mode = 0;
    
 		// Seventeen rows are drawn, one more than fits on screen, so the partial row exposed by
 		// map_ofy is covered.
 		for (int sy = 0; sy < 17; sy++) {
        
   		int bofs = (map_y + sy) * mapwidth;
        
    	for (int sx = 0; sx < mapwidth; sx++) {
    		if (bofs >= 0 && bofs < basemap.length) {
        		int tile = basemap[bofs];
                        
        		int px = sx * 32;
        		// Row sy is drawn one tile higher, so with map_ofy at -10 the first row starts at
        		// y = -32 + 10 = -22.
        		int py = ((sy - 1) * 32) - map_ofy;
        
				g.drawImage(block[tile], px, py, null);

				// solid or tower tile? Store in solids
    			if (tile == 4 || tile == 10) {
        			// c starts at 0 each frame, so solid holds only what is visible now.
        			solid[c].x = px;
        			solid[c].y = py;
        			c++;
                
        			if (tower_delay == 0 && tile == 10) {
            			if (r.nextInt(100) > 90) {
                			// The y adds the view offset back to get world pixels. The tower fires
                			// one type-3 shot left and one right, then towers pause for 90 update
                			// calls.
                			myshot.add(px + 8, py + 8 + (map_y * 32) + map_ofy, 1, 0, 3);
                			myshot.add(px + 8, py + 8 + (map_y * 32) + map_ofy, -1, 0, 3);
                			tower_delay = 90;
            			}
        			}
        		}

        		// player in water?
        		if (tile == 3 && myplayer.mode == 0) {
                	if (player_px >= px && player_px <= px + 32) {
                		if (player_py >= py && player_py <= py + 32) {
                			// mode is cleared before the rows are drawn, so it ends up 1 only if
                			// the player's centre point lies on a visible water tile this frame.
                			myplayer.mode = 1;
                    	}
                	}
                }
    		}
			bofs++;
		}
	}
            
	solid[c].x = -1;

	// draw collectables
	for (int i = 0; i < collect.length; i++) {
		if (collect[i].x > -1) {
			// Spanners are stored in world pixels, so the view offset is subtracted to place them
			// on screen.
			g.drawImage(block[14], collect[i].x, collect[i].y - (map_y * 32) - map_ofy, null);
  		}
	}
        
   	// no top gear in water
   	if (myplayer.mode == 1) {
  		if (myplayer.gear == 3) {
     			myplayer.gear = 2;
       			// Shift has lower precedence than subtraction, so this is 1 << (gear - 1), which
       			// is 2 for gear 2.
       			myplayer.speed = 1 << myplayer.gear - 1;
     		}
   	}

  	myplayer.draw(g);
  	
	// traffic
  	for (int i = 0; i < car.length; i++) {
  		if (car[i].active != 0) {
  			car[i].draw(g, (map_y * 32) + map_ofy);
   	 	}
    }
   
   	// shots
	myshot.draw(g, (map_y * 32) + map_ofy);
   
   	// explosions
	exp.draw(g, (map_y * 32) + map_ofy);

  	g.setFont(smlFont);

	g.setColor(Color.yellow);
	g.drawString("Score:", 520, 20);
	g.drawString("Time:", 520, 80);
	g.drawString("Damage:", 520, 140);

	g.setColor(Color.white);
   	g.drawString(String.valueOf(myplayer.score), 520, 40);
  	g.drawString(String.valueOf(myplayer.bonus), 520, 100);
  	g.drawString(String.valueOf(myplayer.damage) + "%", 520, 160);

	// go last
	message_draw(g);
  
	}
    
Rectangle player_rect = new Rectangle(0, 0, 22, 32);
    
public boolean bump(int x, int y) {
  
	// The 22-pixel-wide box is shifted 5 pixels in from x; the scan stops at the -1 terminator
	// written by draw.
	player_rect.setLocation(x + 5, y);

	for (Rectangle obst : solid) {
    	
		if (obst.x == -1) {
			break;
		}

   		if (player_rect.intersects(obst) == true) {
     		return true;
    	}

  		if (obst.intersects(player_rect) == true) {
     		return true;
   		}   
	}
	return false;
}
    
public void gear(int value) {
  
	// Gear ranges from -2 to 3; forward gears 1 to 3 give speeds 1, 2 and 4, and reverse gears use
	// their own value as speed.
	if (value == 1 && myplayer.gear < 3) {
		myplayer.gear++;
	}

	if (value == -1 && myplayer.gear > -2) {
		myplayer.gear--;
  	}
                    
    // cant go in gear 3 when in water!
	if (myplayer.mode == 1) {
  		if (myplayer.gear == 3) {
    			myplayer.gear = 2;
    		}                 
  	}
        
	if (myplayer.gear > 0) {
		myplayer.speed = 1 << (myplayer.gear - 1);
	} else if (myplayer.gear == 0) {
		myplayer.speed = 0;            
	}	else {
		myplayer.speed = myplayer.gear;      
	}                    
}
    
public void update(int key_x, int key_y, boolean spacePressed) {
        
  	// Move player in x direction
  	int npx = myplayer.x + (key_x * 2);
  	boolean bump = false;

  	Rectangle obst = new Rectangle(0, 0, 22, 32);

  	for (int i = 0; i < car.length; i++) {

  		if (car[i].active > 0) {
            // car collides with the player
    		if (car[i].bump(myplayer.x, myplayer.y - myplayer.speed) == true) {
       			myplayer.gear = 0;
       			myplayer.speed = 0;	
      
				if (car[i].speed != 0) {
    				myplayer.damage += 10;
                    message_set("Collision! Mind the traffic!");
   				}
     			car[i].speed = 0;         
  			}
  
  			// A halted car moves again once it is more than three tiles (96 pixels) from the
  			// player vertically.
  			if (car[i].speed == 0 && Math.abs(myplayer.y - car[i].actualy) > 96) {
    			car[i].speed = 1;         
  			}
        
  			// car aligned on a tile: wrap around the map ends and follow its lane
  			if (car[i].ofx == 0 && car[i].ofy == 0) {
    
				if (car[i].ydir == 1) {
    				if (car[i].y == mapheight - 1) {
        				car[i].y = 0;
        				for (int x = 0; x < mapwidth; x++) {
            				if (lanemap[x] == car[i].lane) {
                				car[i].x = x;
                    			break;
                			}
            			}
        			}
 				} else {
     				if (car[i].y == 0) {
           				car[i].y = mapheight - 1;
                    	for (int x = 0; x < mapwidth; x++) {
                    		if (lanemap[car[i].y * mapwidth + x] == car[i].lane) {
                   				car[i].x = x;
                    			break;
                			}
            			}
        			}
        		}

	        	car[i].xdir = 0;
    
   				// Looks at the next tile in the car's direction; if that tile is off its lane, the
   				// car steers to whichever neighbour carries the lane, with the left side checked
   				// last so it wins a tie.
   				int pos = (car[i].y + car[i].ydir) * mapwidth + car[i].x;
 
  				if (pos >= 0 && pos <= lanemap.length) {
 					if (lanemap[pos] != car[i].lane) {
         				if (lanemap[pos + 1] == car[i].lane) {
             				car[i].xdir = 1;
						}
						if (lanemap[pos - 1] == car[i].lane) {
                			car[i].xdir = -1;
                		}                            
				    }
        		} else {
 					// An out-of-range look-ahead prints the car's state and retires the car.
 					System.out.println("CP:" + pos );
 					System.out.println("Car:" + i );
 					System.out.println("  X:" + car[i].x );
					System.out.println("  Y:" + car[i].y );
    				System.out.println(" XD:" + car[i].xdir );
    				System.out.println(" YD:" + car[i].ydir  );
                
					car[i].active = 0;
    			}
  			}
    
			car[i].update();
      
            // car blocks the player's sideways move?
			if (car[i].bump(npx, myplayer.y - myplayer.speed) == true) {
				bump = true;
			}
        
        	// car hit by bullet?
			int cox = (car[i].x * 32) + car[i].ofx;
			int coy = (car[i].y * 32) + car[i].ofy;

  			obst.setLocation(cox + 5, coy);

        	if (myshot.hit(obst, 1) == true) {
                    
          		// Active value 1 is a civilian, which costs 20 time bonus; value 2 is an enemy
          		// tank, worth 10 points.
          		if (car[i].active == 1) {
    				myplayer.bonus -= 20;
          			message_set("Time penalty for civilian damage!");
        		}

				if (car[i].active == 2) {
 					myplayer.score += 10;
        		}
                    
          		car[i].active = 0;           
         
				exp.add(cox, coy);
     		}

			// enemy tank on screen fires towards the player
			if (car[i].active == 2 && car[i].firedelay == 0 && r.nextInt(100) > 96) {
				int sy = coy - ((map_y * 32) + map_ofy);
				if (sy > 0 && sy < 480) {
					if (car[i].ydir == -1 && myplayer.y < sy) {
						myshot.add(cox, coy, 0, car[i].ydir, 2);
						car[i].firedelay = 40;
					}
					if (car[i].ydir == 1 && myplayer.y > sy) {
						myshot.add(cox, coy, 0, car[i].ydir, 2);
						car[i].firedelay = 40;
					}
				}
			}
            
    	} // active

	}

	// entered tile has a wall?
	if (bump(myplayer.x, myplayer.y - myplayer.speed) == true) {
  		myplayer.gear = 0;
  		myplayer.speed = 0;
  		myplayer.damage += 10;
  	}
        
	// hit by bullet?
	obst.setLocation(npx + 5, myplayer.y + (map_y * 32) + map_ofy);

	if (myshot.hit(obst, 2) == true) {
    	exp.add(npx, myplayer.y + (map_y * 32) + map_ofy);
  		myplayer.damage += 20; 
    }

    if (myshot.hit(obst, 3) == true) {
		exp.add(npx, myplayer.y + (map_y * 32) + map_ofy);
    	myplayer.damage += 20; 
    }

	// picked up a spanner?
	for (int i = 0; i < collect.length; i++) {
		if (collect[i].x >= 0 && collect[i].intersects(obst)) {
			collect[i].x = -1;
			// An undamaged car scores 10 points; otherwise damage drops by 20 but not below zero.
			if (myplayer.damage == 0) {
				myplayer.score += 10;
				message_set("10 Bonus Points!");
			} else {
				myplayer.damage -= 20;
				if (myplayer.damage < 0) {
					myplayer.damage = 0;
				}
				message_set("Car Partially Repaired!");
			}
		}
	}

	// The warning is set again on every update, so it stays on screen while damage is 80 or more.
	if (myplayer.damage >= 80) {
		message_set("Danger! Car Critically Damage!");
	}

	// Damage is capped at 100 and ends the run; finalscore takes the score at that moment.
	if (myplayer.damage >= 100) {
		myplayer.damage = 100;
		myplayer.speed = 0;
		myplayer.gear = 0;
		done = 2;
		finalscore = myplayer.score;
	}
    
    // dont update position if bumped
	if (bump == false) {
		// The sideways move happens only if neither a car nor a solid tile blocks the new x.
		if (bump(npx, myplayer.y) == false)  {
			myplayer.x += key_x * 2;
		}
	}
	                    
	// update bullets
	myshot.update();
  	exp.update();
  
  	// fire from player
	if (spacePressed) {
    	int mapy = (map_y * 32) + map_ofy;
     	// The shot starts at the player's world position and travels up; one shot is added on
     	// every update while space is held.
     	myshot.add(myplayer.x, myplayer.y + mapy, 0, -1, 1);
	}
    
	if (tower_delay > 0) {
		tower_delay--;
	}

	// count the time bonus down
	tick++;
	// The time bonus drops by one every 61 updates, and reaching zero ends the run like fatal
	// damage.
	if (tick > 60) {
   		tick = 0;
       	myplayer.bonus--;
        
        	if (myplayer.bonus <= 0) {
        		myplayer.bonus = 0;
        		done = 2;
        		finalscore = myplayer.score;
        	}
	}
 }

	void message_set(String m) {        
		message = m;
		// The message shows for 100 calls to message_draw.
		tmr = 100;    
	}

	void message_draw(Graphics g) {
	   
		if (tmr > 0) {

			g.setFont(bigFont);
			fmetric = g.getFontMetrics(bigFont);

			// Centred on the 512-pixel play area.
			int x = (512 - fmetric.stringWidth(message)) >> 1;

			if (tmr > 7) {
				g.setColor(Color.red);
			} else {
				// For the last seven frames tmr runs from 7 to 1, fading from (224, 0, 0) down to
				// (32, 0, 0).
				g.setColor(redfade[tmr]);
			}
		
			g.drawString(message, x, 16);
			tmr--;
   		}
	}

	public void destruct() {
		// Damage of 80 triggers the critical warning on the next update but does not end the run.
		myplayer.damage = 80;	
	}

}
