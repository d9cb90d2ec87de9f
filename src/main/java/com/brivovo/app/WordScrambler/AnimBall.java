/*
 * Animates one semi-transparent white circle that enters at a random screen edge and moves
 * straight across until it leaves by the opposite edge. The constructor picks the size, direction,
 * start point and speed, and draws the circle once into a bitmap. After that, update moves it one
 * step per call, draw blits it, and isDone reports when it has left. The screen size, random
 * source and paint are static and shared by every ball.
 */
package com.brivovo.app.WordScrambler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

public class AnimBall implements AnimItem {

	private final static int DIR_LEFT = 0;
	private final static int DIR_RIGHT = 1;
	private final static int DIR_UP = 2;
	private final static int DIR_DOWN = 3;
	private final static int DIR_MAX = 4;
	private int bgcolor;
	private boolean done;
	private static Random rand = null;
	private static Paint paint;
	private int posx;
	private int posy;
	private int radius;
	private int direction;
	private int speed;
	private Bitmap bmp;
	private static Point screen;
	private boolean paused;
	private static int SPEED_MAX = 10;

	public AnimBall(Point screen) {
		// screen bounds, random source and paint are shared by all balls
		if (AnimBall.screen == null)
			AnimBall.screen = screen;
		if (rand == null)
			rand = new Random(System.currentTimeMillis());
		if (paint == null)
			paint = new Paint();
		// semi-transparent white
		bgcolor = 0x30FFFFFF;
		paint.setColor(bgcolor);
		SPEED_MAX = (int)(screen.x * 0.010417f);
		int minsize = (int)(screen.x * 0.02f);
		int maxsize = (int)(screen.x * 0.02f);
		// The radius falls in [minsize, 2*minsize-1] and is then made odd. A 480-pixel width gives
		// 9..17, so 12 becomes 13.
		radius = rand.nextInt(maxsize) + minsize;
		if(radius%2==0) radius++;
		// The bitmap side equals radius, and the circle drawn inside uses half of that as its
		// radius.
		bmp = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);	
		Canvas c = new Canvas(bmp);
		c.drawCircle(radius/2, radius/2, radius/2, paint);
		direction = rand.nextInt(DIR_MAX);
		switch(direction)
		{
		case DIR_LEFT:
			posx = screen.x;
			posy = rand.nextInt(screen.y);
			break;
		case DIR_RIGHT:
			posx = -radius;
			posy = rand.nextInt(screen.y);
			break;
			
		case DIR_UP:
			posy = screen.y;
			posx = rand.nextInt(screen.x);
			break;
		case DIR_DOWN:
			posy = -radius;
			posx = rand.nextInt(screen.x);
			break;
		default:
			break;
		}
		int minspeed = (int)(screen.y * 0.003125f);
		if(minspeed==0) minspeed = 1;
		// The speed is in [minspeed, minspeed+SPEED_MAX-1]. A width of 480 and a height of 800
		// give SPEED_MAX 5 and minspeed 2, so 2..6 pixels per update.
		speed = rand.nextInt(SPEED_MAX) + minspeed;
	}

	@Override
	public void create() {
	}

	@Override
	public void update() {
		if(!paused)
		{
			switch(direction)
			{
			case DIR_LEFT:
				posx -= speed;
				// Each ball starts just outside the edge it moves away from. It is done only once
				// the whole bitmap is past the far edge, here posx <= -radius.
				if(posx <= -radius) done = true;
				break;
			case DIR_RIGHT:
				posx += speed;
				if(posx >= screen.x) done = true;
				break;
			case DIR_UP:
				posy -= speed;
				if(posy <= -radius) done = true;
				break;
			case DIR_DOWN:
				posy += speed;
				if(posy >= screen.y) done = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void pause() {
		// While paused, update leaves the position untouched, and drawing still shows the ball
		// where it stopped.
		paused = true;
	}

	@Override
	public void resume() {
		paused = false;
	}

	@Override
	public void destroy() {
		if(bmp!=null)
		{
			bmp.recycle();
			bmp = null;
		}
	}

	@Override
	public void draw(Canvas c) {
		// This relies on bmp, which destroy recycles and clears, so it belongs before destroy.
		c.drawBitmap(bmp, posx, posy, paint);
	}

	@Override
	public boolean isDone() {
		return done;
	}
	
}
