/*
 * Handles each request on the IntentService worker thread, one at a time. onHandleIntent reads the
 * item, folder and type extras; openAudio opens the source; saveSound writes it to shared storage
 * and registers it; RingtoneManager then makes it the default for the type. On Android 10 and
 * later the file is created through the media store entry; before that, it is written to the
 * public folder and registered by its path. An IOException or SecurityException ends in the ERROR
 * broadcast.
 */
package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes one playlist item's audio the device's ringtone, notification sound or alarm sound. The
 * audio is saved in the shared Ringtones, Notifications or Alarms folder as a media store entry
 * with the matching flag, and set as the default of its RingtoneManager type. Broadcasts
 * RINGTONE_SET when done and ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Extra and action names are prefixed with the class name, so they don't clash with other
	 * extras or broadcasts.
	 */
	static final String AUDIO_ITEM = "com.mivorio.dev86290.app218177.SetRingtoneService.AUDIO_ITEM";
	static final String AUDIO_FOLDER = "com.mivorio.dev86290.app218177.SetRingtoneService.AUDIO_FOLDER";
	static final String RINGTONE_TYPE = "com.mivorio.dev86290.app218177.SetRingtoneService.RINGTONE_TYPE";
	static final String RINGTONE_SET = "com.mivorio.dev86290.app218177.SetRingtoneService.RINGTONE_SET";
	static final String ERROR = "com.mivorio.dev86290.app218177.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem)intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		boolean done = false;
		try {
			// A missing item skips all work and sends ERROR, because done stays false.
			if (item != null) {
				InputStream in = openAudio(item, folder);
				try {
					Uri uri = saveSound(in, item, type);
					if (uri != null) {
						RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
						done = true;
					}
				} finally {
					// Closes the source even when saveSound throws; copy has already closed the
					// destination.
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			// Without the permission to write system settings
			e.printStackTrace();
		}
		// setPackage keeps the result inside this app, so only its own receivers get it.
		Intent answer = new Intent(done ? RINGTONE_SET : ERROR);
		answer.setPackage(getPackageName());
		sendBroadcast(answer);
	}

	/**
	 * The item's audio: an asset under the playlist folder (as Podcast2811 opens it), a URL or a
	 * file.
	 */
	private InputStream openAudio(AudioItem item, String folder) throws IOException {
		String path = item.getPath();
		// Assets are opened from the assets root, with the folder in front when there is one.
		// Example: folder pods and path a.mp3 open pods/a.mp3. A null or empty folder uses the
		// path alone.
		if (item.isAsset())
			return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + path : path);
		// A path with a scheme separator is fetched through its URL; anything else is read as a
		// local file.
		if (path.contains("://"))
			return new URL(path).openStream();
		return new FileInputStream(path);
	}

	/**
	 * Saves the audio in the shared Ringtones, Notifications or Alarms folder, under the name the
	 * item's path ends with, as a media store entry flagged for its type only. Returns the entry,
	 * or null when the media store refused it.
	 */
	private Uri saveSound(InputStream in, AudioItem item, int type) throws IOException {
		String path = item.getPath();
		// lastIndexOf returns -1 when there is no slash, so the whole path becomes the name.
		// Example: a/b/c.mp3 gives c.mp3.
		String name = path.substring(path.lastIndexOf('/') + 1);
		// Any type other than notification or alarm, TYPE_ALL included, goes to the Ringtones
		// folder.
		String folder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: Environment.DIRECTORY_RINGTONES;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type comes from the name's extension. An unknown or missing extension stores a
		// null MIME type.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		// Exactly one flag is true for a ringtone, notification or alarm type, and IS_MUSIC false
		// marks the sound as not music.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Since Android 10 the media store makes the file itself, and the app writes it through
			// the entry
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
			// insert returns null when the media store refuses the entry; nothing is then written,
			// and the null reaches onHandleIntent as a failure.
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null)
				copy(in, getContentResolver().openOutputStream(uri));
			return uri;
		}
		// Before Android 10, the file is written to the public directory first and then registered
		// by its absolute path in the DATA column.
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		// If the folder can't be made, the FileOutputStream below throws FileNotFoundException, an
		// IOException, and the request ends as ERROR.
		dir.mkdirs();
		// A file of the same name in that folder is overwritten.
		File file = new File(dir, name);
		copy(in, new FileOutputStream(file));
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// getContentUriForPath picks the media table that matches the file's storage volume.
		return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
	}

	/** Copies everything in to out, and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			// Closes out even when a read or write fails. in stays open for the caller to close.
			out.close();
		}
	}
}
