import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Dialog {
	private static final String url = "http://racerdev.example";
	private static final String version = "v0.1 (18/07/20)";

	private final int swidth = 640;
	/**
	 * 640 - 128 = 512, the play area to the left of the 128-pixel side panel.
	 */
	private final int gamewidth = swidth - 128;
	private final int sheight = 480;
	private FontMetrics fmetric;
	private final Font bigFont = new Font("Arial", Font.PLAIN, 20);
	private final Font smlFont = new Font("Arial", Font.PLAIN, 16);

	public String highscore_str = "0";
	public String recent_str = "0";
	
	public Dialog() {

	}

	String[] title_text = new String[] {
		"Infinite Road Racer",
		"by racerdev",
		"",
		"Use the Arrow and Space keys to race to the end of each stage!",
		"",
		"* Gain 10 points for each enemy tank you destroy *",
		"* Time penalty for any civilian cars you shoot *",
		"* Collect the spanners to repair your car *",
		"",
		"High score:",
		"00",
		"",
		"Previous score:",
		"00",
		"",
		"Press Space to start"
	};	

	public void title(Graphics g) {

		g.setFont(bigFont);
	    g.setColor(Color.white);
		fmetric = g.getFontMetrics(bigFont);

		// Slots 10 and 13 hold the "00" placeholders under the two score headings, and they are
		// overwritten on every call.
		title_text[10] = highscore_str;
		title_text[13] = recent_str;

		// r counts every entry, blanks included, so an empty string still moves later lines down
		// 24 pixels and keeps row numbers matching the colour checks below.
		int r = 0;
		for (String str : title_text) {
			if (str.length() > 0) {

				// Rows default to cyan; the title row and the two headings turn yellow, the scores
				// white and the start prompt green.
				g.setColor(Color.cyan);

				if (r == 0) {
					g.setColor(Color.yellow);
				}

				if (r == 9 || r == 12) {
					g.setColor(Color.yellow);
				}

				if (r == 10 || r == 13) {
					g.setColor(Color.white);
				}

				if (r == 15) {
					g.setColor(Color.green);
				}

				// Centred on the full 640-pixel width; for example the start prompt, row 15, lands
				// at y = 64 + 15 * 24 = 424.
				g.drawString(str, (swidth - fmetric.stringWidth(str)) / 2, 64 + r * 24);
			}
			r++;
		}	
	
		g.setFont(smlFont);
		g.setColor(Color.gray);
		g.drawString(version, 34, sheight - 34);
		g.drawString(url, gamewidth - 12, sheight - 34);
	
	}
	
	String[] over_text = new String[] {
	  "Mission Failed!",
	  "Your car has been destroyed!",
	  ""
	};
	
 	public void over(Graphics g, boolean newhs) {

		// The third line is rewritten on every call, so a high-score line from an earlier game
		// never carries over.
		if (newhs == true) {
			over_text[2] = "You have a new high score!";
		} else {
			over_text[2] = "";
		}

		int r = 0;

		g.setFont(bigFont);
		fmetric = g.getFontMetrics(bigFont);

		g.setColor(Color.red);
		for (String str : over_text) {
			// Shifting right by one halves the spare width; the blank third line has zero width
			// and is drawn at x = 256.
			int x = ((gamewidth - fmetric.stringWidth(str)) >> 1);

			g.setColor(Color.black);
			g.drawString(str, x + 1, 220 + r * 24 + 1);
			g.setColor(Color.red);
			g.drawString(str, x, 220 + r * 24);

			r++;
		}	
  	}

	final String[] stage_text = new String[] {
		"Stage",
		"Completed!"
	};

	public void stage_complete(Graphics g) {
  
		int r = 0;
  
		g.setFont(bigFont);
		fmetric = g.getFontMetrics(bigFont);
  
		for (String str : stage_text)
		{
			int x = ((gamewidth - fmetric.stringWidth(str)) >> 1);
  
			g.setColor(Color.black);
			g.drawString(str, x + 1, 220 + r * 24 + 1);
			g.setColor(Color.green);
			g.drawString(str, x, 220 + r * 24);
  
			r++;
		}	
	}

}
