/*
 * Slides a view, found by id in an Activity, onto its layout position from one side or off it
 * toward one side, using a TranslateAnimation. The shorter animateDrop overloads fill in defaults
 * and funnel into the six-argument form. animateDropout builds the outward move in the same way.
 * Each run attaches a MyAnimationListener that, when given a Handler, posts a started Message and
 * a completed Message, so the caller learns when the move ends.
 */
package com.brivovo.Utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class DropAnimation {
	/**
	 * Keeps the animation built by the latest animateDrop; animateDropout uses a local of the same
	 * name, so its animation never lands here.
	 */
	TranslateAnimation t = null;
	
	/**
	 * Message what codes: the STARTED pair is sent when an animation begins and the COMPLETE pair
	 * when it ends, with one pair for drops and one for drop-outs.
	 */
	public final static int MSG_DROPANIM_STARTED = 12345;
	public final static int MSG_DROPOUTANIM_STARTED = 12346;
	public final static int MSG_DROPOUTANIM_COMPLETE = 12347;
	public final static int MSG_DROPANIM_COMPLETE = 12348;
	
	/**
	 * Side codes for fromSide and toSide; SIDE_BOTTOM and any value outside 1 to 4 leave the
	 * animation null, so the view is not touched.
	 */
	public static final int SIDE_BOTTOM = 4;
	public static final int SIDE_TOP = 3;
	public static final int SIDE_RIGHT = 2;
	public static final int SIDE_LEFT = 1;
	public DropAnimation() {
		
	}

	
	/**
	 * Falls through to the long form with 500 ms, bounce on and no Handler.
	 */
	public void animateDrop(Activity act, int idToAnim, int fromSide)
	{
		animateDrop(act, idToAnim, fromSide, 500);
	}
	public void animateDrop(Activity act, int idToAnim, int fromSide, boolean bBounce)
	{
		animateDrop(act, idToAnim, fromSide, 500, bBounce, null);
	}
	public void animateDrop(Activity act, int idToAnim, int fromSide, long animDuration)
	{
		animateDrop(act, idToAnim, fromSide, animDuration, true, null);
	}
	public void animateDrop(Activity act, int idToAnim, int fromSide, long animDuration, boolean bBounce, Handler handler)
	{
		Point p;
		View v = act.findViewById(idToAnim);
        if(v == null)
        	return;
        
        // An earlier call's animation is not reused for SIDE_BOTTOM or an unknown side.
        t = null;
        switch (fromSide) {
		case SIDE_LEFT:
			// Starts offset left by the view's own width and ends at its layout position, so a 200
			// px wide view starts at -200 px; before layout getWidth() is 0, so the view would
			// start in place.
			t = new TranslateAnimation(Animation.ABSOLUTE, 0 - v.getWidth(), Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			break;
		case SIDE_RIGHT:
			p = Utility.getScreenDimension(act);
			// Starts the Point's x plus the view width to the right: with x at 1080 and a 200 px
			// view, it starts 1280 px right of its place.
			t = new TranslateAnimation(Animation.ABSOLUTE, p.x + v.getWidth(), Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			break;
		case SIDE_TOP:
			t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0 - v.getHeight(), Animation.RELATIVE_TO_PARENT, 0);
			break;
		case SIDE_BOTTOM:
			break;
		}
        if (t != null) {
        	t.reset();
            t.setDuration(animDuration);
            if(bBounce)
            	t.setInterpolator(new BounceInterpolator());
            t.setAnimationListener(new MyAnimationListener(idToAnim, handler, MSG_DROPANIM_STARTED, MSG_DROPANIM_COMPLETE));
            // Keeps the final offset after the end, so a dropped-in view stays at its place and a
            // dropped-out one stays away instead of snapping back.
            t.setFillAfter(true);
            v.setVisibility(View.INVISIBLE);
            // Cancels any animation still running on the view before the new one starts.
            v.clearAnimation();
            v.startAnimation(t);
        }
	} 

	public void animateDropout(Activity act, int idToAnim, int toSide, long animDuration, boolean bBounce, Handler handler)
	{
		TranslateAnimation t = null;
		Point p;
		View v = act.findViewById(idToAnim);
        if(v == null)
        	return;
        
        switch (toSide) {
		case SIDE_LEFT:
			// A RELATIVE_TO_PARENT value of -1 ends the move one full parent width to the left;
			// the SIDE_TOP case likewise ends one parent height up.
			t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			break;
		case SIDE_RIGHT:
			p = Utility.getScreenDimension(act);
			t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, p.x + v.getWidth(),
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			break;
		case SIDE_TOP:
			t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
			break;
		case SIDE_BOTTOM:
			break;
		}
        if (t != null) {
        	t.reset();
            t.setDuration(animDuration);
            if(bBounce)
            	t.setInterpolator(new BounceInterpolator());
            t.setAnimationListener(new MyAnimationListener(idToAnim, handler, MSG_DROPOUTANIM_STARTED, MSG_DROPOUTANIM_COMPLETE));
            t.setFillAfter(true);
            v.setVisibility(View.INVISIBLE);
            v.startAnimation(t);
        }
	} 
	/**
	 * internal class to listen to the start and completion of the animation
	 *
	 */
	class MyAnimationListener implements Animation.AnimationListener
	{
        /**
         * handler - message sink
         */
        Handler handler;
        
        /**
         * id of the view animated
         */
        int id;
        
        int whatStart;
        int whatComplete;
        
        public MyAnimationListener(int idAnim, Handler handlerToUse, int whatForStart, int whatForEnd)
        {
        	id = idAnim;
        	handler = handlerToUse;
            whatStart = whatForStart;
            whatComplete = whatForEnd;
        }

        @Override
		public void onAnimationEnd(Animation animation) {
			// Without a Handler the listener sends nothing. arg1 carries the view id, so one
			// Handler can tell several animated views apart, and obj holds the Animation itself.
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what =  whatComplete;
				msg.arg1 = id;
				msg.obj = animation;
				
				handler.sendMessage(msg);
			}
		}

        @Override
		public void onAnimationRepeat(Animation animation) {
			
		}

        @Override
		public void onAnimationStart(Animation animation) {
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what =  whatStart;
				msg.arg1 = id;
				msg.obj = animation;
				
				handler.sendMessage(msg);
			}
		}
		
	}

}
