package net.calretor.framework.view.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A dialog that lists the folders (and, unless folders are being chosen, the files) of a
 * folder. Tapping a folder opens it in the same way; ".." goes back up, but never above the
 * folder the dialog was first shown with. The choice goes to onFileListDialogListener: a tapped
 * file, or with setDirectorySelect(true) the open folder when the select button is pressed.
 * Cancelling hands over null.
 */
public class FileListDialog {

	public interface onFileListDialogListener {
		/**
		 * The chosen file or folder, or null when the dialog was cancelled.
		 */
		public void onClickFileList(File file);
	}

	private static final String PARENT_ITEM = "..";

	private Context mContext;

	private onFileListDialogListener mListener = null;

	/**
	 * True: folders are chosen, files are not listed.
	 */
	private boolean mIsDirectorySelect = false;

	/**
	 * The folder the dialog was first shown with; ".." stops there.
	 */
	private File mRootDirectory = null;

	private String mTitle = "";
	private String mSelectLabel = "";

	public FileListDialog(Context context) {
		mContext = context;
	}

	public void setDirectorySelect(boolean isDirectorySelect) {
		mIsDirectorySelect = isDirectorySelect;
	}

	public void setOnFileListDialogListener(onFileListDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the contents of path. title heads the dialog and, when folders are chosen,
	 * selectLabel is the text of the button that chooses the open folder.
	 */
	public void show(String path, String title, String selectLabel) {
		mRootDirectory = new File(path);
		mTitle = title;
		mSelectLabel = selectLabel;
		showDirectory(mRootDirectory);
	}

	private void showDirectory(final File directory) {

		final ArrayList<File> files = new ArrayList<File>();
		ArrayList<String> labels = new ArrayList<String>();

		// 上の階層へ
		if (!isSameFile(directory, mRootDirectory) && directory.getParentFile() != null) {
			files.add(directory.getParentFile());
			labels.add(PARENT_ITEM);
		}

		// フォルダ、ファイルの順に名前順で並べる
		File[] children = directory.listFiles();
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					if (lhs.isDirectory() != rhs.isDirectory()) {
						return lhs.isDirectory() ? -1 : 1;
					}
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			for (File child : children) {
				if (child.isDirectory()) {
					files.add(child);
					labels.add(child.getName() + "/");
				} else if (!mIsDirectorySelect) {
					files.add(child);
					labels.add(child.getName());
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(isSameFile(directory, mRootDirectory) ? mTitle
				: mTitle + " : " + directory.getName());
		builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File selected = files.get(which);
				dialog.dismiss();
				if (selected.isDirectory()) {
					showDirectory(selected);
				} else {
					notifySelected(selected);
				}
			}
		});

		// A folder that is missing or cannot be read cannot be chosen.
		if (mIsDirectorySelect && directory.isDirectory() && children != null) {
			builder.setPositiveButton(mSelectLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notifySelected(directory);
				}
			});
		}

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifySelected(null);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifySelected(null);
			}
		});

		builder.show();
	}

	private void notifySelected(File file) {
		if (mListener != null) {
			mListener.onClickFileList(file);
		}
	}

	private static boolean isSameFile(File a, File b) {
		return a.getAbsolutePath().equals(b.getAbsolutePath());
	}
}
