/*
 * Records microphone audio for one phrase into a cache file named after the phrase text, and plays
 * that file back. The constructor sets isRecorded from whether that file can already be found.
 * start() opens a MediaRecorder that stays in mRecorder until stop() or release() drops it, and
 * stop() updates both flags. playSoundRecorded() and stopPlayRecorded() share a single MediaPlayer
 * guarded by the object's monitor. release() frees whichever of the two objects still exists, so
 * it should be called once the recorder is no longer needed.
 */
package com.jalnotia.arabicbeginner.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalnotia.arabicbeginner.common.Def;

import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
	private MediaRecorder mRecorder = null;
	boolean isRecording = false;
	boolean isRecorded = false;
	Context context;
	String name;
	private MediaPlayer mp3Sound;
	public Recorder(Context context,String name){
		this.context = context;
		this.name = name;
		// isRecorded starts true whenever getCacheFile returns a file for this phrase's name, so
		// an earlier recording is picked up.
		File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER+File.separator+Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
		if(file!=null){
			isRecorded = true;
		}else {
			isRecorded = false;
		}
	}
	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
	public boolean isRecorded(){
		return isRecorded;
	}
	
	public void setRecorded(boolean isRecorded){
		this.isRecorded = isRecorded;
	}
	
	public void start(){
		// While a recorder object exists, further calls do nothing, so a second recorder is never
		// opened over the first.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs the source, format and encoder set before the output file and
			// prepare(), so this order must be kept.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File file = UtilStorage.createCacheFile(context, 1024L * 1024, Def.SDCARD_FOLDER, Def.SDCARD_RECORD_FOLDER_NAME, getFileName(), false);
			if(file==null)
				return;
			mRecorder.setOutputFile(file.getAbsolutePath());
			try {
				mRecorder.prepare();
				mRecorder.start();
				setRecording(true);
			} catch (Exception e) {
				// Releasing and dropping the failed recorder lets a later start() try again;
				// isRecording stays false.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	public void stop(){
		boolean recorded = true;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception ex) {
				// A stop right after start leaves an empty or broken file.
				recorded = false;
			}
			// Released and dropped, so the next start() records again.
			mRecorder.release();
			mRecorder = null;
		}
		// Both flags are set even when no recorder existed.
		setRecording(false);
		setRecorded(recorded);
	}
	/**
	 * getMaxAmplitude reports the peak sampled since its previous call; with no recorder, 0 is
	 * returned.
	 */
	public double getAmplitude(){
		if(mRecorder!=null){
			
			return mRecorder.getMaxAmplitude();
		}
		return 0;
	}
	// Builds a file-system friendly name from the phrase text
	private String getFileName(){
		// Example: " What's up, Ali? " is trimmed and lowercased with the default locale, then
		// loses '?', "'", '.', ',' and '!', giving "whats up ali". Spaces then become underscores,
		// giving "whats_up_ali".
		String str = name.trim().toLowerCase(Locale.getDefault()).replace("?", "").replace("'", "").trim();
		str = str.replace(".", "");
		str = str.trim();
		str = str.replace(",", "");
		str = str.trim();
		str = str.replace("!", "");
		str = str.trim();
		if(str.contains(" ")){
			str = str.replace(" ", "_");
		}
		if(str.contains("-")){
			str = str.replace("-", "_");
		}
		if(str.contains("/")){
			str = str.replace("/", "_");
		}
		return str;
	}
	public void stopPlayRecorded(){
		synchronized (Recorder.this) {
			try {
				if(mp3Sound!=null){
					mp3Sound.release();
				}
			}catch (Exception ex){}
			mp3Sound = null;
	    }
	}
	/**
	 * Returns the clip length in milliseconds, or 0 when there is no file or playback failed.
	 */
	public int playSoundRecorded() {
        synchronized (Recorder.this) {
    		try {
    			// An existing player is reset and reused instead of creating a new one for each
    			// play.
    			if(mp3Sound!=null){
    				mp3Sound.reset();
    			}
    			else{
    				mp3Sound = new MediaPlayer();
    			}
    			File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER+File.separator+Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
    			if(file!=null){
					// The stream is closed in finally right after setDataSource, so it is not left
					// open even if setDataSource throws.
					FileInputStream fis = new FileInputStream(file);
					try {
						mp3Sound.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
		    		mp3Sound.prepare();
		    		mp3Sound.start();
    			}
        	}catch(Exception ex){
        		// On any failure the player is released and discarded, so 0 is returned.
        		if(mp3Sound!=null){
        			mp3Sound.release();
        		}
        		mp3Sound = null;
        	}
        }
        if(mp3Sound!=null){
        	return mp3Sound.getDuration();
        }
        return 0;
	}

	/**
	 * The player is freed under the same lock as playback; the recorder is freed outside it.
	 */
	public void release() {
		synchronized (Recorder.this) {
			if(mp3Sound!=null){
				try {
					mp3Sound.release();
				}catch (Exception ex){}
				mp3Sound = null;
			}
		}
		if(mRecorder!=null){
			try {
				mRecorder.release();
			}catch (Exception ex){}
			mRecorder = null;
		}
	}
}
