/*
 * A SurfaceView that records whether its surface currently exists and keeps the buffer pinned to
 * the host's scene size. The holder callbacks flip surfaceReady, and draw hands control back to
 * the host after each default draw.
 */
package net.dalrezo.android.appbase;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	public static final String TAG=GameSurfaceView.class.getSimpleName();
	
	private boolean surfaceReady=false;
	private GameViewController host;

	public GameSurfaceView(GameViewController host){
		super(host.getContext());
		this.host=host;
		getHolder().addCallback(this);
	}
	
	public boolean isSurfaceReady(){return surfaceReady;}
	
	public static void applyFixedSize(SurfaceView v,GameViewController h){
		// The surface buffer takes the scene's width and height, whatever the view's on-screen
		// size.
		v.getHolder().setFixedSize(h.getSceneWidth(),h.getSceneHeight());
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder sh,int f,int w,int h){
		host.getSettings().logDebug(TAG,"surfaceChanged "+f+","+w+","+h);
		// Reapplied on every change so the buffer keeps the scene dimensions.
		applyFixedSize(this,host);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		host.getSettings().logDebug(TAG,"surfaceCreated");
		
		// The flag changes under the holder's monitor, so code that locks the same holder sees it
		// change only between its own locked sections.
		synchronized(holder){
			surfaceReady=true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		host.getSettings().logDebug(TAG,"surfaceDestroyed");
		
		synchronized(holder){
			surfaceReady=false;
		}
	}

	@Override
	public void draw(Canvas canvas){
        super.draw(canvas);
        // host.onFinish runs after every default draw pass.
        host.onFinish();
	}
}
