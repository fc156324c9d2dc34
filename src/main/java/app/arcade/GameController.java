package app.arcade;

import android.os.Bundle;

import net.dalrezo.android.appbase.GameViewController;

/**
 * The game's controller: loads the images, sounds and music that the scenes play by index.
 */
public class GameController extends GameViewController
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		for (int i = 0; i < ArcadeApp.IMAGES.length; i++) this.setImage(i, ArcadeApp.IMAGES[i]);
		for (int i = 0; i < ArcadeApp.SOUNDS.length; i++) this.setSound(i, ArcadeApp.SOUNDS[i]);
		for (int i = 0; i < ArcadeApp.MUSIC.length; i++) this.setMusic(i, ArcadeApp.MUSIC[i]);
	}
}
