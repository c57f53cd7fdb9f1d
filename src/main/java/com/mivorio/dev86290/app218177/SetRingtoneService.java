package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
 * audio is copied to the shared Ringtones, Notifications or Alarms folder, entered in the media
 * store with the matching flag and set as the default of its RingtoneManager type. Broadcasts
 * RINGTONE_SET when done and ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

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
			if (item != null) {
				File file = copyAudio(item, folder, type);
				Uri uri = addToMediaStore(file, item.getTitle(), type);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					done = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			// Without the permission to write system settings
			e.printStackTrace();
		}
		Intent answer = new Intent(done ? RINGTONE_SET : ERROR);
		answer.setPackage(getPackageName());
		sendBroadcast(answer);
	}

	/**
	 * Copies the item's audio, an asset of the playlist folder (as Podcast2811 opens it), a URL
	 * or a file, into the shared folder of the type, under the name the item's path ends with.
	 */
	private File copyAudio(AudioItem item, String folder, int type) throws IOException {
		String path = item.getPath();
		InputStream in;
		if (item.isAsset())
			in = getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + path : path);
		else if (path.contains("://"))
			in = new URL(path).openStream();
		else
			in = new FileInputStream(path);
		try {
			String dirType = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: Environment.DIRECTORY_RINGTONES;
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
			return file;
		} finally {
			in.close();
		}
	}

	/**
	 * Enters the file in the media store, flagged for its type only. An earlier entry of the same
	 * file is removed first, so setting the same sound twice leaves one entry.
	 */
	private Uri addToMediaStore(File file, String title, int type) {
		String data = file.getAbsolutePath();
		Uri table = MediaStore.Audio.Media.getContentUriForPath(data);
		getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { data });
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, data);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(data)));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return getContentResolver().insert(table, values);
	}
}
