package calvitec.com.game.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays music track n (snd/n.wav, looped, one at a time) and sound cue n (snd/seN.wav).
 */
class SoundPlayer
{
	private Music music;

	public void reset()
	{
		if(music != null)
		{
			music.stop();
			music.dispose();
			music = null;
		}
	}

	public void play(int track)
	{
		reset();
		music = Gdx.audio.newMusic(Gdx.files.internal("snd/" + track + ".wav"));
		music.setLooping(true);
		music.play();
	}

	public void playCue(int cue)
	{
		Sound sound = Gdx.audio.newSound(Gdx.files.internal("snd/se" + cue + ".wav"));
		sound.play();
	}
}
