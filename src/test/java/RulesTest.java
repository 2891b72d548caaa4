/*
 * Checks the single rules the jobs rest on: gear to speed, the fire rate of held space, the
 * twenty-slot shot and explosion pools, spanner repair, high and last scores, corner tiles and
 * lanes on bends, lane direction and wrapping, tank fire, and the shape of the four built-in
 * tracks. Each test builds either a bare Map, Shot or Explosion or a quiet TestGame, and reads
 * private fields by reflection.
 */
import static java.awt.event.KeyEvent.VK_SPACE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest {

	/**
	 * sure(true) changes static state on Map, so each test ends by restoring an ordinary random
	 * source.
	 */
	@AfterEach
	void chanceBack() {
		TestGame.sure(false);
	}

	@Test
	void gearsRunFromMinusTwoToThree() {
		Map map = new Map();
		// From gear 0, each gear(1) gives speeds 1, 2 and 4, and a fourth call stays at 4 because
		// gear 3 is the top.
		for (int speed : new int[] {1, 2, 4, 4}) {
			map.gear(1);
			assertEquals(speed, map.myplayer.speed);
		}
		assertEquals(3, map.myplayer.gear);
		// Going down from gear 3, the speeds run 2, 1, 0, -1 and -2, and gear -2 is the bottom.
		for (int speed : new int[] {2, 1, 0, -1, -2, -2}) {
			map.gear(-1);
			assertEquals(speed, map.myplayer.speed);
		}
		assertEquals(-2, map.myplayer.gear);
	}

	@Test
	void heldSpaceFiresOnceEveryThirtyFrames() {
		TestGame g = TestGame.quiet(0);
		Shot shot = g.mapField("myshot");
		g.press(VK_SPACE);
		// Thirty-one frames of held space give one live shot, and the 32nd frame adds a second.
		g.frames(31);
		assertEquals(1, busy(shot.active));
		g.frames(1);
		assertEquals(2, busy(shot.active));
	}

	@Test
	void shotAndExplosionPoolsHoldTwentyAndFreeTheirSlots() {
		Shot shot = new Shot();
		// The first shot gets one update before the pool fills, so it stays one step ahead of the
		// other 19.
		shot.add(0, 1000, 0, -1, 1);
		shot.update();
		for (int i = 0; i < 20; i++) shot.add(0, 1000, 0, -1, 1);
		assertEquals(20, busy(shot.active), "the 21st shot finds no slot");
		Rectangle first = new Rectangle(0, 1000, 32, 8);
		// hit takes a rectangle and a shot type, and only type 1 shots were added.
		assertFalse(shot.hit(first, 2), "a hit only takes shots of the type asked for");
		assertTrue(shot.hit(first, 1));
		assertFalse(shot.hit(first, 1), "a hit takes the one shot it met");
		// After 50 more updates the 19 shots are still live; on the 51st they are all gone, the
		// first one included.
		for (int i = 0; i < 50; i++) shot.update();
		assertEquals(19, busy(shot.active));
		shot.update();
		assertEquals(0, busy(shot.active), "a shot ends after 400 px");
		// A shot from x 460 moving right is gone within four updates.
		shot.add(460, 0, 1, 0, 3);
		for (int i = 0; i < 4; i++) shot.update();
		assertEquals(0, busy(shot.active), "a sideways shot ends past the play area");

		Explosion exp = new Explosion();
		int[] dist = TestGame.get(exp, "dist");
		// One update takes the first explosion's distance from 30 to 29, so it ends one update
		// before the rest.
		exp.add(0, 0);
		exp.update();
		for (int i = 0; i < 20; i++) exp.add(0, 0);
		assertEquals(20, busy(dist));
		assertEquals(29, dist[0], "the 21st explosion finds no slot");
		// Twenty-nine more updates bring slot 0 to 0 while the other 19 slots stand at 1.
		for (int i = 0; i < 29; i++) exp.update();
		assertEquals(19, busy(dist), "an explosion lasts 30 frames");
	}

	/**
	 * Counts the slots holding a positive value, which is how both pools mark a busy slot.
	 */
	private static long busy(int[] slots) {
		return Arrays.stream(slots).filter(s -> s > 0).count();
	}

	@Test
	void aSpannerRepairsNoFurtherThanZero() {
		TestGame g = TestGame.quiet(0);
		// Damage of 10 less the 20 a spanner repairs stops at 0, and no points are given because
		// some damage was repaired.
		g.<Rectangle[]>mapField("collect")[0].setLocation(g.player.x + 8, g.player.y + g.scroll() + 8);
		g.player.damage = 10;
		g.frames(1);
		assertEquals(0, g.player.damage);
		assertEquals(0, g.player.score);
	}

	@Test
	void aLowerScoreIsOnlyThePreviousOne() {
		TestGame g = TestGame.quiet(0);
		// Each pass ends a game with the given score, types space to reach the title, then types
		// space again to start a new game.
		for (int score : new int[] {50, 20}) {
			g.player.score = score;
			g.player.damage = 100;
			g.frames(2);
			g.type(' ');
			g.frames(1);
			g.type(' ');
		}
		// 20 is below the high score of 50, so there is no new high score text; index 10 keeps 50
		// and index 13 shows the last score, 20.
		assertEquals("", g.road.mydialog.over_text[2]);
		assertEquals("50", g.road.mydialog.title_text[10]);
		assertEquals("20", g.road.mydialog.title_text[13]);
	}

	@Test
	void bendsGetCornerTilesAndCarsFollowTheirLane() {
		TestGame g = TestGame.quiet(1);
		byte[] basemap = g.mapField("basemap");
		// The corners are tiles 8 and 9 at rows 8 and 7, and tiles 6 and 7 at rows 30 and 31.
		byte[] corners = {basemap[8 * 16 + 5], basemap[7 * 16 + 11], basemap[30 * 16 + 7], basemap[31 * 16 + 13]};
		assertArrayEquals(new byte[] {8, 9, 6, 7}, corners, "track 02 bends at rows 7 to 10 and 30 to 33");
		Traffic car = g.cars()[0];
		// Track 02 fills all eight copies, so row 383 is row 33 of the last copy; 32 frames take
		// the car up one row to 382 and across to column 7, following the bend.
		car.set(6, 7 * 50 + 33, 2);
		g.frames(32);
		assertEquals(7 * 50 + 32, car.y);
		assertEquals(7, car.x, "lane 2 is a column to the right a row up");
	}

	@Test
	void lanesOneToThreeDriveUpTheOthersDownAndBothWrapAtTheMapEnds() {
		TestGame g = TestGame.quiet(0);
		Traffic up = g.cars()[0];
		Traffic down = g.cars()[1];
		// A car on row 0 going up wraps to row 399, and a car on row 399 going down wraps to row
		// 0, each in one frame.
		up.set(6, 0, 3);
		down.set(9, 399, 4);
		assertEquals(-1, up.ydir);
		assertEquals(1, down.ydir);
		g.frames(1);
		assertEquals(399, up.y);
		assertEquals(0, down.y);
		assertEquals(-1, up.ofy);
		assertEquals(1, down.ofy);
	}

	@Test
	void aTankFiresAlongItsRoadForTwentyPercentAndAnExplosion() {
		TestGame g = TestGame.quiet(0);
		TestGame.sure(true);
		Traffic tank = g.cars()[0];
		// The tank sits four rows ahead in lane 4, and with every random choice yes it fires; a
		// hit costs 20 damage.
		tank.set(6, g.mapY() + 4, 4);
		tank.active = 2;
		for (int i = 0; i < 60 && g.player.damage == 0; i++) g.frames(1);
		assertEquals(20, g.player.damage);
		assertTrue(g.exploding());
	}

	@Test
	void theFourTracksKeepTheRulesTheMapNeeds() {
		// segments holds the four tracks of 50 rows by 16 tiles, 800 bytes each.
		byte[] segments = TestGame.get(new Map(), "segments");
		for (int t = 0; t < 4; t++) {
			int before = -1;
			for (int row = 0; row < 50; row++) {
				int left = -1;
				int right = -1;
				int trees = 0;
				for (int x = 0; x < 16; x++) {
					byte tile = segments[t * 800 + row * 16 + x];
					assertTrue(tile >= 0 && tile <= 5);
					// Tiles 1 and 2 are road, and left and right record the first and last road
					// column in the row.
					if (tile == 1 || tile == 2) {
						if (left < 0) left = x;
						right = x;
					}
					if (tile == 4) trees++;
				}
				String at = "track " + (t + 1) + " row " + row;
				assertTrue(trees <= 1, at + ": one solid tree a row at most");
				// Rows 0 and 49 must both span columns 5 to 10, so tracks join whatever order they
				// are stacked in.
				if (row == 0 || row == 49) {
					assertEquals(5, left, at + ": the same road at both ends");
					assertEquals(10, right, at + ": the same road at both ends");
				}
				// Rows with no road are skipped and keep the last left edge for the next
				// comparison.
				if (left < 0) continue;
				assertTrue(left > 0 && right < 15, at + ": road off the edge columns");
				// The left edge moves at most one column from one road row to the next.
				assertTrue(before < 0 || Math.abs(left - before) <= 1, at + ": one column a row");
				before = left;
			}
		}
	}
}
