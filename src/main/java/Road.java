/*
 * Runs the game window: a Swing panel that draws according to a four-state machine and turns the
 * keyboard into movement and fire commands for the map. A background thread calls repaint forever,
 * sleeping fpsdelay ms, which setstate changes per state. In GAME each paint first advances the
 * map with input gathered on the previous paint, then reads the map's done code to switch state.
 * Key press and release only set held-key flags during GAME, while keyTyped drives the state
 * changes.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Road extends JPanel implements KeyListener {
	
	private static final String title = "Infinite Road Racer";

	private static final int swidth = 640;
	private static final int sheight = 480;	

	private static final int fps=60;
	/**
	 * Sleep between repaints in ms: setstate sets 16 for GAME and 100 for WELCOME and OVER, and
	 * COMPLETED keeps the value already in place.
	 */
	private static int fpsdelay = 16;

	private boolean up = false;
	private boolean down = false;
	private boolean left = false;
	private boolean right = false;
	private boolean fire = false;
	/**
	 * firedown is true while space is held; fire is the one-frame pulse paint derives from it and
	 * passes to the map.
	 */
	private boolean firedown = false;

	/**
	 * Frames left before another fire pulse may be raised.
	 */
	private int firedelay = 0;

	/**
	 * Direction per axis, -1, 0 or 1, handed to mymap.update on the next GAME paint.
	 */
	private int xd,yd;
	/**
	 * hiscore and recent outlive single games; they reach the dialog only when WELCOME is entered.
	 */
	private int hiscore;
	private int recent;

	private boolean newhigh;
	
	Map mymap = new Map();
	Dialog mydialog = new Dialog();
	
	public static enum State {
		WELCOME, GAME, OVER, COMPLETED;
	}

	State gamestate = State.WELCOME;

	private final Font smlFont = new Font("Arial", Font.PLAIN, 16);

	public static void main(String[] args) 
	{
			JFrame frame = new JFrame(title);
	        frame.setResizable(false);
	        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	        frame.setContentPane(new Road());
	        frame.pack();
	        frame.setVisible(true);
	}
	
	public Road() {

		// The panel must own keyboard focus or the key listener gets no events.
		setFocusable(true);
		requestFocus();
		
		setPreferredSize(new Dimension(swidth,sheight));
		addKeyListener(this);

		// repaint loop; the delay depends on the current game state
		new Thread() {
			@Override
			public void run() {
				while (true) {
					repaint();
					try {
						Thread.sleep(fpsdelay);
					} catch (InterruptedException ex) {
					}
				}
			}
		}.start();
		
		setstate(State.WELCOME);
	}

	public void startgame() {
		mymap.reset();
	}

	@Override
	public void paint(Graphics g) 
	{
		switch (gamestate) 
		{
			case WELCOME:
				draw_bg(g);
				mymap.border(g);
				mydialog.title(g);
				break;
			case GAME:
				// The map is updated with xd, yd and fire computed on the previous paint, so input
				// acts one frame late.
				mymap.update(xd,yd,fire);
				draw_bg(g);
				mymap.draw(g);
				
				// Done code 1 ends the stage and codes 2 and 3 end the game; any other value keeps
				// the game running.
				switch(mymap.done) {
					case 1:
						setstate(State.COMPLETED);
						break;
					case 2:
						setstate(State.OVER);
						break;
					case 3:
						setstate(State.OVER);
						break;
				}
				
				xd = 0;
				yd = 0;
				// Each later test overwrites the earlier one, so right wins over left and down
				// over up when both are held.
				if(left) xd=-1;
				if(right) xd=1;
				if(up) yd=-1;
				if(down) yd=1;
				
				
				fire=false;
				
				// Holding space fires on a frame where firedelay is 0, sets it to 30 and the line
				// below drops it to 29; 29 more frames bring it to 0, so a held key fires every 30
				// frames.
				if((firedown) && (firedelay==0)) {
					fire=true;
					firedelay=30;
				}
					
				if(firedelay>0) firedelay--;
					
				break;
			case OVER:
				draw_bg(g);
				mymap.draw(g);
				mydialog.over(g,newhigh);
				break;
			case COMPLETED:
				draw_bg(g);
				mymap.draw(g);
				mydialog.stage_complete(g);
				break;
		}
	}
	
	void draw_bg(Graphics g) 
	{
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, swidth, sheight);
	}

	public void setstate(State newState) 
	{	
		switch(newState) 
		{
			case GAME:
				fpsdelay=16;
				// Clears flags from keys still held when the state changed.
				keys_off();
				// The test reads the state being left, which works because gamestate is assigned
				// only after this switch.
				if(gamestate==State.WELCOME) mymap.startgame(); else mymap.reset();
				mymap.load_gfx();
				mymap.build();
				break;
				
			case WELCOME:
				mydialog.recent_str = String.valueOf(recent);
				mydialog.highscore_str = String.valueOf(hiscore);
				fpsdelay=100;
				break;
				
			case OVER:
				fpsdelay=100;
				newhigh=false;
				// hiscore is not yet raised here; keyTyped does that when space leaves OVER, so
				// this compares against the old record.
				if(mymap.finalscore>hiscore) newhigh=true;
				break;
		}
		gamestate = newState;
	}
	
	public void keys_off() {
		up = down = left = right = fire = firedown = false;
	}
	
	@Override
	public void keyTyped(KeyEvent event) {
		
		char c = event.getKeyChar();
		
		switch (gamestate) {
			case WELCOME:
				// getKeyChar is compared with VK_SPACE and VK_ESCAPE, whose codes equal the space
				// and escape characters.
				if (c == KeyEvent.VK_SPACE) {
					setstate(State.GAME);
				}
				break;
			case GAME:
				if(c==KeyEvent.VK_ESCAPE) setstate(State.WELCOME);
				if(c=='q') mymap.destruct();
				break;
			case OVER:
				if (c == KeyEvent.VK_SPACE) {
					// recent and hiscore are set before setstate(WELCOME), which copies them into
					// the dialog strings.
					recent = mymap.finalscore;
					if(mymap.finalscore>hiscore)hiscore = mymap.finalscore;
					setstate(State.WELCOME);
				}
				break;
			case COMPLETED:
				if (c == KeyEvent.VK_SPACE) {
					setstate(State.GAME);
				}
				break;
		}
	}
	
	
	@Override
	public void keyReleased(KeyEvent event) {
		
		if(gamestate==State.GAME) {
		
		    switch(event.getKeyCode())
		    {
		        case KeyEvent.VK_UP:
		        	// Gear changes on release, once per key press, while up only sets the held
		        	// flag for yd.
		        	mymap.gear(1);
					up=false;
		        	break;
		        case KeyEvent.VK_DOWN:
		        	mymap.gear(-1);
					down=false;
		        	break;
		        case KeyEvent.VK_LEFT:
					left=false;
		        	break;
		        case KeyEvent.VK_RIGHT:
					right=false;
		        	break;
		        case KeyEvent.VK_SPACE:	
		        	firedown=false;
		        	break;
		    }
		}
	
	}

	@Override
	public void keyPressed(KeyEvent event) {
		
		// Outside GAME held keys are ignored, so no flags carry over into a new game.
		if(gamestate==State.GAME) {
		
		    switch(event.getKeyCode())
		    {
		        case KeyEvent.VK_UP:
					up=true;
		        	break;
		        case KeyEvent.VK_DOWN:
					down=true;
		        	break;
		        case KeyEvent.VK_LEFT:
					left=true;
		        	break;
		        case KeyEvent.VK_RIGHT:
					right=true;
		        	break;
		        case KeyEvent.VK_SPACE:	
					firedown=true;
		        	break;
		    }
		}
		
	}
	

}
