/*
 * Lifecycle contract for animated items: per-frame update and draw, a completion flag,
 * pause/resume and release.
 */
package com.brivovo.app.WordScrambler;

import android.graphics.Canvas;

public interface AnimItem {
	public void create();
	public void update();
	public boolean isDone();
	public void pause();
	public void resume();
	public void destroy();
	public void draw(Canvas c);
}
