/*
 * Plays a looping ringback tone from the app asset ringbacktone.mp3. play() requests audio focus,
 * turns the speakerphone off, replaces any existing MediaPlayer with a new one on the voice-call
 * stream and starts it. stop() abandons focus and releases the player, and finalize() calls stop()
 * if a player is still held. The player field is the shared state: play, stop and isPlaying are
 * synchronized on the instance, and RingBackToneSetStreamCall works only between play() and
 * stop().
 */
package net.welvofen.vkwaiv.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class RingBackTonePlayer {

	private static final String TAG = "WAiV, Audio_Play, RingBackTonePlayer, ";

	private Context mContext = null;
	private MediaPlayer mMediaPlayer = null;

	private AudioManager mAudioManager = null;


	/**
	 * The listener only logs focus changes; playback is neither paused nor ducked when focus is
	 * lost.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange)
			{
			case AudioManager.AUDIOFOCUS_GAIN:
				LogUtil.info(TAG + "onAudioFocusChange : AUDIOFOCUS_GAIN");
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				LogUtil.info(TAG + "onAudioFocusChange : AUDIOFOCUS_LOSS");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				LogUtil.info(TAG + "onAudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				LogUtil.info(TAG + "onAudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;
			}
		}
	};



	public RingBackTonePlayer(Context ctx)
	{
		mContext = ctx;

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		LogUtil.info(TAG + "finalize, call");

		try
		{
			if(mMediaPlayer != null)
			{
				// stop() 에서 MediaPlayer 해제까지 처리
				stop();
			}
		}
		catch(Exception e)
		{
			LogUtil.error(TAG + "finalize, Exception", e);
		}
	}
	
	public synchronized void play()
	{
		LogUtil.info(TAG + "play, call");

		// 오디오 포커스 획득
		int nResult = 0;

		if(mAudioManager!=null) {
			LogUtil.info(TAG + "play, AudioManager requestAudioFocus");
			// Focus is requested for STREAM_RING although playback uses STREAM_VOICE_CALL; a
			// refused request is only logged, and playback goes ahead.
			nResult = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
		}else{
			// Without an AudioManager the request counts as granted.
			nResult = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		if(nResult !=  AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			LogUtil.error(TAG + "play, 오디오 포커스를 획득 실패.");
		}

		AudioManager m_amAudioManager; // 매니저 얻기
		m_amAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		//스피커 폰 끄기
		m_amAudioManager.setSpeakerphoneOn(false);

		AssetFileDescriptor fd = null;
		try 
		{
			// openFd works only on an asset stored uncompressed; an IOException leaves fd null,
			// and play() then only logs.
			fd = mContext.getAssets().openFd("ringbacktone.mp3");
			
		} 
		catch (IOException e)
		{
			LogUtil.error(TAG + "play, IOException", e);
		}
		
		if(fd != null)
		{		
			try
			{
				// Calling play() twice releases the previous player first, so at most one player
				// is held.
				if(mMediaPlayer != null)
				{
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				
				mMediaPlayer = new MediaPlayer();
				// The offset and length are needed because the descriptor points into the packaged
				// app file rather than a standalone file.
				mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);  // 통화 스트림으로 재생
				mMediaPlayer.prepare();		
				
				mMediaPlayer.setLooping(true);
						
				mMediaPlayer.start();
							
				// MediaPlayer lets the caller close the descriptor once setDataSource has
				// returned.
				fd.close();
			} 
			catch(Exception e)
			{
				LogUtil.error(TAG + "play, Exception", e);
				// The descriptor is closed on failure too; a player created before the failure
				// stays in mMediaPlayer until stop() or the next play() releases it.
				try { fd.close(); } catch(IOException ioe) { }
			}
		}
		else
		{
			LogUtil.error(TAG + "MediaPlayer src is NULL");
		}
	}
	
	public synchronized void stop()
	{
		LogUtil.info(TAG + "stop, call");

		if(mAudioManager != null)
		{
			LogUtil.info(TAG + "stop, AudioManager abandonAudioFocus");
			// Focus is abandoned even when no player exists, and the null check below makes
			// repeated stop() calls harmless.
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}

		if(mMediaPlayer != null)
		{
			if(mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public synchronized Boolean isPlaying()
	{
		if(mMediaPlayer != null)
		{
			// Returns false whenever no player is held, for example before play() or after stop().
			return ((mMediaPlayer.isPlaying()) ? true : false);
		}
		
		return  false;
	}



	/**
	 * Needs a player created by play(); called before play() or after stop(), mMediaPlayer is
	 * null. Not synchronized, unlike the other methods. A stream type takes effect only at
	 * prepare(), so the tone is stopped, prepared again on the new stream and restarted.
	 */
	public void RingBackToneSetStreamCall()
	{
		try
		{
			mMediaPlayer.stop();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		catch(IOException e)
		{
			LogUtil.error(TAG + "RingBackToneSetStreamCall, IOException", e);
		}
	}

}
