package net.calretor.bridge;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of the platform's file backup helpers, whose file copying is native code that
 * Robolectric lacks: each backed-up file goes whole into one entity of the BackupDataOutput, and a
 * restored entity is written back to its file. Robolectric's own shadows keep the entities.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class ShadowFileBackupHelperBase {

	@Implementation
	protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState, String[] files, String[] keys) {
		try {
			for (int i = 0; i < files.length; i++) {
				byte[] bytes = Files.readAllBytes(new File(files[i]).toPath());
				data.writeEntityHeader(keys[i], bytes.length);
				data.writeEntityData(bytes, bytes.length);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected boolean writeFile(File f, BackupDataInputStream in) {
		byte[] bytes = new byte[in.size()];
		try (FileOutputStream out = new FileOutputStream(f)) {
			int read = 0;
			while (read < bytes.length) {
				read += in.read(bytes, read, bytes.length - read);
			}
			out.write(bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
