/*
 * Backs up and restores the app's database file and its default shared preferences through a
 * folder under the public Downloads directory. exportData copies the database file and serializes
 * the preference map into a named folder, then records that folder's path. importData lets the
 * user pick a folder, checks the database there by querying it, copies it over the live database,
 * reloads preferences through importPref, and records the folder. Both directions rely on the
 * fixed names DB_FILE + EXT and PREF_FILE + EXT, so a backup is found only when its files carry
 * exactly those names.
 */
package net.calretor.bridge.models.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.models.DbAccesser;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.FileUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.file.FileListDialog;

public class DataTransfer {

    Context mContext;

    public static final String DB_FILE = "diejgxsdmnqa";

    public static final String PREF_FILE = "slsiKSede";

    public static final String EXT = ".bak";

    public DataTransfer(Context context){
        mContext = context;
    }

    public static String getExportFolder(Context context){
        // Builds <Downloads>/<package name> without creating it; exportData nests its folders
        // inside it, and importData's picker starts there.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        File destRootFolder = new File(path, context.getPackageName());
        return destRootFolder.getPath();
    }

    /**
     * Writes a backup into getExportFolder()/folderName and returns that path. A failed mkdirs is
     * only logged, and a failed database copy shows an alert, yet the preference export and the
     * "key_export_folder" record still run, so the path comes back the same way whether or not
     * both files were written.
     */
    public String exportData(String folderName){

        String exportRoot = getExportFolder(mContext);

        File exportRootFolder = new File(exportRoot, folderName);

        if (!exportRootFolder.exists()) {
            if (!exportRootFolder.mkdirs()) {
                LogWriter.debug("failed mkdir");
            }
        }

        File dbFilePath = mContext.getDatabasePath(DbAccesser.getFileName());

        try {
            File dbDestPath = new File(exportRootFolder.getPath(), DB_FILE + EXT);
            FileUtil.copyFile(dbFilePath, dbDestPath);
        } catch (IOException e) {
            DialogUtil.showAlert(mContext, R.string.err_save);
        }

        exportPref(exportRootFolder);

        PreferenceHelper.saveString(mContext, "key_export_folder", exportRootFolder.getPath());

        return exportRootFolder.getPath();
    }


    /**
     * Serializes the whole default-preference map as one object into PREF_FILE + EXT, replacing
     * any earlier file. Any exception is printed and gives false; on success the return value is
     * fixed first and the finally block still closes the streams.
     */
    private boolean exportPref(File exportRootFolder) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            File destPath = new File(exportRootFolder.getPath(), PREF_FILE + EXT);
            fos = new FileOutputStream(destPath);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(pref.getAll());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                // The object stream first, so it flushes into the file before the file closes.
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads PREF_FILE + EXT from the folder and writes each entry back into the default
     * preferences. A missing file returns false before any stream opens. Any class that
     * isPrefValueClass refuses makes resolveClass throw InvalidClassException, which the catch
     * below turns into false.
     */
    public boolean importPref(File importFolderRoot) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            File srcPath = new File(importFolderRoot.getPath(), PREF_FILE + EXT);

            if(!srcPath.exists()) {
                return false;
            }

            fis = new FileInputStream(srcPath);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isPrefValueClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class in preference backup");
                    }
                    return super.resolveClass(desc);
                }
            };

            Map<String, ?> entries = (Map<String, ?>) ois.readObject();

            for (Map.Entry<String, ?> entry : entries.entrySet())
            {
                PreferenceHelper.putObject(editor, entry.getKey(), entry.getValue());
                // Committing after every entry means that if putObject fails partway, the entries
                // already put stay saved; keys absent from the backup are never removed.
                editor.commit();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                if (fis != null) fis.close();
                if (ois != null) ois.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Allow-list for the serialized preference map: the map, string sets, strings and boxed
     * values. Number has to stay because reading an Integer, Long or Float also resolves its
     * superclass Number; without it every numeric preference would fail the import.
     */
    private static boolean isPrefValueClass(String name) {
        return "java.util.HashMap".equals(name)
                || "java.util.HashSet".equals(name)
                || "java.lang.String".equals(name)
                || "java.lang.Boolean".equals(name)
                || "java.lang.Integer".equals(name)
                || "java.lang.Long".equals(name)
                || "java.lang.Float".equals(name)
                || "java.lang.Number".equals(name);
    }

    /**
     * Only a file named DB_FILE + EXT in the picked folder starts a restore. A folder without one
     * does nothing and shows no message.
     */
    public void importData(){

        FileListDialog dialog = new FileListDialog(mContext);
        dialog.setDirectorySelect(false);
        dialog.setOnFileListDialogListener(new FileListDialog.onFileListDialogListener() {

            @Override
            public void onClickFileList(File importFolderRoot) {

                if (importFolderRoot != null) {
                    for (File importFile : importFolderRoot.listFiles()) {
                        String name = importFile.getName();
                        if (name.equals(DB_FILE + EXT)) {
                            try {
                                //DBのコピー
                                File importFilePath = new File(importFolderRoot.getPath() + "/" + importFile.getName());

                                // The candidate is opened and queried before anything is
                                // overwritten, so a file that fails the check leaves the live
                                // database untouched.
                                if(!validDatabase(importFilePath.getPath())){
                                    DialogUtil.showAlert(mContext, R.string.import_fail);
                                    return ;
                                }

                                File destFile = mContext.getDatabasePath(DbAccesser.getFileName());
                                // The database is copied before the preferences. If this copy
                                // throws, the preferences and the recorded import folder stay
                                // unchanged. Preferences that can't be read show the failure and
                                // leave the folder unrecorded, with the database already copied.
                                FileUtil.copyFile(importFilePath, destFile);

                                //設定のコピー
                                if (!importPref(importFolderRoot)) {
                                    DialogUtil.showAlert(mContext, R.string.import_fail);
                                    return ;
                                }

                                PreferenceHelper.saveString(mContext, "key_import_folder", importFolderRoot.getPath());
                                // The success alert's button ends the app's process outright.
                                DialogUtil.showAlert(mContext, R.string.import_success, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        android.os.Process.killProcess(android.os.Process.myPid());

                                    }
                                });

                            } catch (IOException e) {
                                DialogUtil.showAlert(mContext, R.string.import_fail);
                            }
                        }
                    }

                }
            }


            // Counts as valid when DbAccesser opens the file and a count over posts runs without
            // throwing; any exception, such as a missing posts table, gives false.
            private boolean validDatabase(String path) {
                try {
                    DbAccesser helper = new DbAccesser(mContext, path);

                    StringBuilder sql = new StringBuilder();
                    sql.append("select * from posts ");
                    helper.selectCount(sql);
                    return true;
                } catch (Exception e) {

                }
                return false;
            }

        });

        dialog.setDirectorySelect(true);
        dialog.show(getExportFolder(mContext), mContext.getString(R.string.data_import), mContext.getString(R.string.data_import));

    }


}
