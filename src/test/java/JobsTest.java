/*
 * Drives whole games through TestGame the way a player would, with one test for each job: typed
 * and pressed keys go to Road, each frame is a paint onto a 640 by 480 image, and assertions read
 * Road's state, the player and Map's private fields. Most tests start from TestGame.quiet, a map
 * with no traffic, towers or spanners, and then place the one car, tile or spanner the case needs.
 * The map is 400 rows of 16 tiles, and the player's row is mapY plus 11, so start row 394 is seen
 * at mapY 383 and finish row 11 at mapY 0.
 */
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/jobs.md, through Road as Road.main joins the classes. */
class JobsTest {

	/**
	 * sure(true) replaces a static random source on Map that outlives one test, so it is put back
	 * after each test; otherwise later tests would see every tank and tower fire.
	 */
	@AfterEach
	void chanceBack() {
		TestGame.sure(false);
	}

	@Test
	void startShowsTheTitleInsideABorderOfStartTiles() {
		TestGame g = new TestGame();
		assertEquals(new Dimension(640, 480), g.road.getPreferredSize());
		assertEquals(Road.State.WELCOME, g.road.gamestate);
		g.frames(1);
		// The first pixel of block image 15 gives the start tile colour, and the pixel at the
		// middle of each screen edge must show it.
		int start = ((BufferedImage) g.<Image[]>mapField("block")[15]).getRGB(0, 0);
		for (int[] xy : new int[][] {{320, 0}, {320, 479}, {0, 240}, {639, 240}}) {
			assertEquals(start, g.screen.getRGB(xy[0], xy[1]), "border at " + xy[0] + "," + xy[1]);
		}
		// Index 10 holds the high score and index 13 the last score; both are 0 before any game is
		// played.
		assertEquals("0", g.road.mydialog.title_text[10]);
		assertEquals("0", g.road.mydialog.title_text[13]);
	}

	@Test
	void spaceOnTheTitleBuildsANewMap() {
		TestGame g = new TestGame();
		g.type(' ');
		g.frames(1);
		assertEquals(Road.State.GAME, g.road.gamestate);
		assertEquals(0, g.player.score);
		assertEquals(200, g.player.bonus);
		assertEquals(0, g.player.damage);
		byte[] basemap = g.mapField("basemap");
		byte[] segments = g.mapField("segments");
		byte[] lanemap = g.mapField("lanemap");
		for (int i = 0; i < 800; i++) {
			// The top 50 rows must be track 01 copied from segments, except where a tree became a
			// tower tile 10 or where row 11 holds finish tiles 15.
			boolean tower = basemap[i] == 10 && segments[i] == 4;
			boolean finish = i / 16 == 11 && basemap[i] == 15;
			assertTrue(basemap[i] == segments[i] || tower || finish, "track 01 on top, at " + i);
		}
		for (int x = 0; x < 16; x++) {
			// Row 394 is the start row, which is the player's row at mapY 383.
			for (int row : new int[] {11, 394}) {
				byte t = basemap[row * 16 + x];
				assertTrue(t == 1 || t == 2 || t == 15, "start or finish row " + row);
			}
		}
		// A spanner at x -1 counts as gone, so each one must have been placed.
		for (Rectangle s : g.<Rectangle[]>mapField("collect")) {
			assertTrue(s.x >= 0, "five spanners");
		}
		int cars = 0;
		for (Traffic c : g.cars()) {
			if (c.active != 0) {
				assertEquals(c.lane, lanemap[c.y * 16 + c.x], "a car on its lane");
				cars++;
			}
		}
		assertTrue(cars > 0);
	}

	@Test
	void arrowsChangeGearAndSteerAndTheRoadScrolls() {
		TestGame g = TestGame.quiet(0);
		g.tap(VK_DOWN, 1);
		assertEquals(-1, g.player.speed);
		g.frames(1);
		assertEquals(0, g.player.speed, "reversing stops at the start");

		g.press(VK_LEFT);
		g.frames(2);
		g.release(VK_LEFT);
		assertEquals(190, g.player.x);

		g.tap(VK_UP, 3);
		assertEquals(4, g.player.speed);
		// At speed 4 for 16 frames the road moves 64 px, which is two 32 px rows, so mapY falls
		// from 383 to 381.
		g.frames(16);
		assertEquals(381, g.mapY());

		// Tile 4 at row mapY plus 9 lies two rows ahead of the player's row, in the car's path.
		g.tile(g.mapY() + 9, 6, 4);
		g.frames(20);
		assertEquals(0, g.player.speed, "a tree stops the car");
		assertEquals(10, g.player.damage);

		// Water tiles 3 cover the two rows ahead, the player's row and the row below, so the next
		// gear changes are made as a boat.
		for (int row = g.mapY() + 9; row < g.mapY() + 13; row++) {
			g.tile(row, 6, 3);
		}
		g.frames(1);
		g.tap(VK_UP, 3);
		assertEquals(1, g.player.mode, "a boat in water");
		assertEquals(2, g.player.gear);
		assertEquals(2, g.player.speed);
	}

	@Test
	void spaceShootsTanksForPointsAndCarsForTime() {
		TestGame g = TestGame.quiet(0);
		Traffic tank = g.cars()[0];
		tank.set(6, g.mapY() + 6, 2);
		tank.active = 2;
		g.press(VK_SPACE);
		// The shot gets at most 60 frames to reach the tank.
		for (int i = 0; i < 60 && tank.active != 0; i++) g.frames(1);
		assertEquals(0, tank.active);
		assertEquals(10, g.player.score);
		assertTrue(g.exploding());

		Traffic car = g.cars()[1];
		car.set(6, g.mapY() + 6, 2);
		car.active = 1;
		int bonus = g.player.bonus;
		for (int i = 0; i < 60 && car.active != 0; i++) g.frames(1);
		assertEquals(0, car.active);
		// A civilian car costs 20 seconds of bonus and gives no points.
		assertEquals(bonus - 20, g.player.bonus);
		assertEquals("Time penalty for civilian damage!", g.map.message);
		assertEquals(10, g.player.score);
	}

	@Test
	void trafficStopsThePlayerAndDrivesOnOnceHeIsAway() {
		TestGame g = TestGame.quiet(0);
		g.tap(VK_UP, 3);
		g.frames(100);
		Traffic car = g.cars()[0];
		car.set(6, g.mapY() + 8, 2);
		for (int i = 0; i < 30 && g.player.damage == 0; i++) g.frames(1);
		assertEquals(10, g.player.damage);
		assertEquals("Collision! Mind the traffic!", g.map.message);
		assertEquals(0, g.player.speed);
		assertEquals(0, car.speed);
		g.frames(5);
		assertEquals(10, g.player.damage, "a stopped car does no more damage");

		// Five taps down put the player in reverse, and he backs away until the car is more than
		// 96 px (three rows) off and drives on.
		g.tap(VK_DOWN, 5);
		for (int i = 0; i < 60 && car.speed == 0; i++) g.frames(1);
		assertEquals(1, car.speed);
		assertTrue(Math.abs(g.player.y - car.actualy) > 96);
	}

	@Test
	void aSpannerRepairsOrGivesPoints() {
		TestGame g = TestGame.quiet(0);
		Rectangle[] spanners = g.mapField("collect");
		// scroll() turns the player's screen y into map y, so the spanner lies 8 px inside the
		// car.
		spanners[0].setLocation(g.player.x + 8, g.player.y + g.scroll() + 8);
		g.player.damage = 30;
		g.frames(1);
		// A spanner takes 20 off the damage, so 30 becomes 10.
		assertEquals(10, g.player.damage);
		assertEquals("Car Partially Repaired!", g.map.message);
		assertEquals(-1, spanners[0].x);

		g.player.damage = 0;
		spanners[1].setLocation(g.player.x + 8, g.player.y + g.scroll() + 8);
		g.frames(1);
		// With no damage to repair, the spanner gives 10 points instead.
		assertEquals(10, g.player.score);
		assertEquals("10 Bonus Points!", g.map.message);
	}

	@Test
	void theClockCountsDownOnceASecondAndEndsTheGameAtZero() {
		TestGame g = TestGame.quiet(0);
		// Sixty frames leave the clock at 200 and the 61st takes off one second, so a second is 60
		// frames.
		g.frames(60);
		assertEquals(200, g.player.bonus);
		g.frames(1);
		assertEquals(199, g.player.bonus);
		g.player.bonus = 1;
		// From 1 second, 61 frames bring the clock to 0, which ends the game.
		g.frames(61);
		assertEquals(0, g.player.bonus);
		assertEquals(Road.State.OVER, g.road.gamestate);
	}

	@Test
	void theFinishAddsTheTimeLeftAndSpaceStartsTheNextStage() {
		TestGame g = TestGame.quiet(0);
		// mapY 0 puts the player on finish row 11.
		TestGame.set(g.map, "map_y", 0);
		g.player.score = 30;
		g.player.damage = 40;
		g.tap(VK_UP, 1);
		g.frames(1);
		assertEquals(Road.State.COMPLETED, g.road.gamestate);
		assertEquals(0, g.player.speed);
		// The 200 seconds left are added to the score of 30.
		assertEquals(230, g.player.score);
		// A car of the finished map is put next to the player to show it does not reach him on the
		// next map.
		g.cars()[0].set(6, g.mapY() + 10, 2);
		g.frames(1);

		g.type(' ');
		g.frames(1);
		assertEquals(Road.State.GAME, g.road.gamestate);
		// The next stage starts again at mapY 383 with the clock back at 200, and score and damage
		// carry over.
		assertEquals(383, g.mapY());
		assertEquals(230, g.player.score);
		assertEquals(40, g.player.damage, "no car of the last map is met");
		assertEquals(200, g.player.bonus);
	}

	@Test
	void fullDamageFailsTheMissionAndSpaceKeepsTheHighScore() {
		TestGame g = TestGame.quiet(0);
		g.player.score = 50;
		g.player.damage = 100;
		// Full damage ends the game within two frames, and 50 beats the high score of 0.
		g.frames(2);
		assertEquals(Road.State.OVER, g.road.gamestate);
		assertEquals("You have a new high score!", g.road.mydialog.over_text[2]);
		g.type(' ');
		g.frames(1);
		assertEquals(Road.State.WELCOME, g.road.gamestate);
		assertEquals("50", g.road.mydialog.title_text[10]);
		assertEquals("50", g.road.mydialog.title_text[13]);
	}

	@Test
	void escapeQuitsAndQLeavesTheCarOneHitFromDestroyed() {
		TestGame g = TestGame.quiet(0);
		// Character 27 is escape, which returns to the title at once, with no frame needed.
		g.type((char) 27);
		assertEquals(Road.State.WELCOME, g.road.gamestate);

		g = TestGame.quiet(0);
		g.type('q');
		g.frames(1);
		// q sets the damage to 80, one tower hit of 20 short of 100.
		assertEquals(80, g.player.damage);
		assertEquals("Danger! Car Critically Damage!", g.map.message);
		TestGame.sure(true);
		// A tower tile 10 on the player's row, with every random choice made yes, fires until the
		// damage reaches 100.
		g.tile(g.mapY() + 11, 3, 10);
		for (int i = 0; i < 60 && g.player.damage == 80; i++) g.frames(1);
		assertEquals(100, g.player.damage);
		assertEquals(Road.State.OVER, g.road.gamestate);
	}
}
