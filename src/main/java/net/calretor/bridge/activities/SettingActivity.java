/*
 * Runs a tabbed settings screen: bindView looks up every row, bindListener sends clicks, checks,
 * seek and touch events back to this activity, and initView fills each value label from stored
 * preferences. Most rows open a PreferenceHelper dialog that writes one preference key and updates
 * its label. Rows tied to a signed-in service are greyed out by initLoginInfoView using the shared
 * PostModel. initView is the full refresh and runs again after payment results, finished exports
 * and service switch toggles; initLoginInfoView alone runs again on resume, after every activity
 * result and after authentication. Export and import wait for the storage permission when it is
 * missing.
 */
package net.calretor.bridge.activities;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

import net.calretor.bridge.R;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.FacebookRequest;
import net.calretor.bridge.models.request.RequestBase;
import net.calretor.bridge.models.transfer.DataTransfer;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * Implements four listener interfaces itself, so every widget registered in bindListener calls
 * back into this one object. Each callback tells widgets apart by reference equality with the
 * bound fields, which is why a new row needs both a field set in bindView and a branch in the
 * matching callback.
 */
public class SettingActivity extends BridgeActivityBase implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult compares against them
     * to decide whether to resume an export or an import once the storage grant arrives. They only
     * need to differ from each other.
     */
    private final int REQUEST_PERMISSION_EXPORT = 1233;
    private final int REQUEST_PERMISSION_IMPORT = 1234;

    /**
     * Created once by initTab and then kept, so later initView calls reuse the same TabHost
     * instead of adding the five tabs a second time.
     */
    private TabHost tabhost = null;
    LinearLayout mllExport;
    LinearLayout mllImport;
    TextView mtvExportValue;
    TextView mtvImportValue;
    LinearLayout mllFacebookPageID;
    LinearLayout mllUpgrade;
    ImageButton mibtnSendShareHelp;
    ImageButton mibtnAutoIndentHelp;
    ImageButton mibtnAutoSaveHelp;
    ImageButton mibtnDateFormatHelp;
    ImageButton mibtnTimeFormatHelp;
    ImageButton mibtnCropImageHelp;
    ImageButton mibtnEverInsertDateFormatHelp;
    ImageButton mibtnEverAfterDateFormatHelp;
    ImageButton mibtnEverInsertNewlineHelp;
    ImageButton mibtnFacebookPageHelp;
    TextView mtvFacebookPageIDValue;
    ImageButton mibtnHelpSwipe;
    LinearLayout mllCommonShowNotification;
    TextView mtvCommonShowNotification;
    LinearLayout mllCommonAdLocate;
    TextView mtvCommonAdLocate;
    LinearLayout mllFocusAction;
    TextView mtvFocusAction;
    LinearLayout mllFocusActionSaved;
    TextView mtvFocusActionSaved;
    LinearLayout mllEverSameNoteAction;
    TextView mtvEverSameNoteAction;
    LinearLayout mllResotreMsg;
    TextView mtvRestoreMsg;
    /**
     * Stays false until the very end of the first initView. Until then, check changes caused by
     * restoring saved state do not start the page token request in onCheckedChanged; after it,
     * every check of the page box does.
     */
    private boolean mIsPageLoad = false;
    LinearLayout mllStartPost;
    TextView  mtvStartPostValue;
    LinearLayout mllAutoSave;
    TextView  mtvAutoSaveValue;
    LinearLayout mllAutoIndent;
    TextView  mtvAutoIndentValue;
    LinearLayout mllAutoIndentTrigger;
    TextView  mtvAutoIndentTriggerValue;
    LinearLayout mllOnenoteSection;
    TextView  mtvOnenoteSectionValue;
    LinearLayout mllEverNotebookOrder;
    TextView  mtvEverNotebookOrderValue;
    LinearLayout mllCommonFormatToolbar;
    TextView mtvCommonFormatToolbar;
    LinearLayout mllUpgradeStampManageContainer;
    LinearLayout mllUpgradeStampManage;
    TextView mtvUpgradeStampManager;
    LinearLayout mllCommonStampBarIsFloat;
    TextView mtvCommonStampBarIsFloat;
    LinearLayout mllEverDefaultNote;
    TextView mtvEverDefaultNoteValue;
    LinearLayout mllEvernoteLogin;
    TextView mtvEvernoteLoginName;
    TextView mtvEvernoteLoginValue;
    LinearLayout mllOnenoteLogin;
    TextView mtvOnenoteLoginName;
    TextView mtvOnenoteLoginValue;
    LinearLayout mllEverInsertLocate;
    TextView mtvEverInsertLocateValue;
    LinearLayout mllTwetterLogin;
    TextView mtvTwitterLoginName;
    TextView mtvTwitterLoginValue;
    LinearLayout mllFacebookLogin;
    TextView mtvFacebookLoginName;
    TextView mtvFacebookLoginValue;
    LinearLayout mllMixiLogin;
    TextView mtvMixiLoginName;
    TextView mtvMixiLoginValue;
    LinearLayout mllAboutVersion;
    TextView mtvAboutVersionValue;
    LinearLayout mllHelp;
    TextView mtvHelpValue;
    LinearLayout mllAboutCalretor;
    TextView mtvAboutCalretorValue;
    LinearLayout mllAboutTwitter;
    TextView mtvAboutTwitterValue;
    /**
     * Disabled in initView and re-enabled by onTouch on an ACTION_DOWN inside mllImageSize, and
     * only while visible, so the bar reacts only after a press on the image size row.
     */
    SeekBar msbImageSize;
    ImageView mbtnDefaultImageSize;
    /**
     * Its state is set by initFaceBookPageId and, through onCheckedChanged, saved under
     * KEY_FACEBOOK_PAGE_ID_ENABLE; checking it while no page id is stored opens the page id
     * screen.
     */
    CheckBox mcbEnableFacebookPage;
    CheckBox mcbEnableImageSize;
    FontAwesomeTextBase mbtnSeekPlus;
    FontAwesomeTextBase mbtnSeekMinus;
    LinearLayout mllImageSize;
    LinearLayout mllEverEv2;
    LinearLayout mllCommonSendHold;
    TextView mtvCommonSendHoldValue;
    LinearLayout mllCommonFullScreen;
    TextView mtvCommonFullScreenValue;
    LinearLayout mllCommonDateFormat;
    TextView mtvCommonDateFormatValue;
    LinearLayout mllCommonTimeFormat;
    TextView mtvCommonTimeFormatValue;
    LinearLayout mllCommonImageSize;
    TextView mtvCommonImageSizeValue;
    LinearLayout mllCommonFontSize;
    LinearLayout mllCommonPurchase;
    LinearLayout mllCommonQuitConfirm;
    TextView mtvCommonQuitConfirmValue;
    LinearLayout mllCommonSendConfirm;
    TextView mtvCommonSendConfirmValue;
    TextView mtvOnenoteTagToSectionValue;
    TextView mtvOnenoteEmptyTitletValue;
    TextView mtvCommonEmptyTitletValue;
    LinearLayout mllEverEmptyTitle;
    ImageButton mibtnBackupRestoreHelp;
    TextView mtvBackupRestoreValue;
    TextView mtvEverTagConvertValue;
    LinearLayout mllEverTagConvert;
    LinearLayout mllOnenoteEmptyTitle;
    LinearLayout mllOnenoteTagToSection;
    LinearLayout mllBackupRestoreEnable;
    TextView mtxtRestoreContent;
    LinearLayout mllBackup;
    LinearLayout mllRestore;
    LinearLayout mllCommonEvernoteInsertDateFormatName;
    LinearLayout mllCommonEvernoteAfterDateFormatName;
    LinearLayout mllCommonEvernoteInsertNewLineName;
    LinearLayout mllCommonEvernoteAfterNewLineName;
    TextView mtvCommonEvernoteInsertDateFormatBody;
    TextView mtvCommonEvernoteAfterDateFormatBody;
    TextView mtvCommonEvernoteInsertNewLineBody;
    TextView mtvCommonEvernoteAfterNewLineBody;
    LinearLayout mllCommonSendQuit;
    TextView mtvCommonSendQuitValue;
    LinearLayout mllCommonSendShare;
    TextView mtvCommonSendShareValue;
    LinearLayout mllFacebookPostImageType;
    TextView mtvFacebookPostImageTypeValue;
    TextView mtvCommonFontSizeValue;
    LinearLayout mllTwitterDivideMsg;
    TextView mtvTwitterDivideMsgValue;
    LinearLayout mllSwipeSettingTop;
    TextView mtvSwipeSettingTopValue;
    LinearLayout mllSwipeSettingRight;
    TextView mtvSwipeSettingRightValue;
    LinearLayout mllSwipeSettingBottom;
    TextView mtvSwipeSettingBottomValue;
    LinearLayout mllSwipeSettingLeft;
    TextView mtvSwipeSettingLeftValue;
    LinearLayout mllSwipeSettingLongTap;
    TextView mtvSwipeSettingLongTapValue;
    LinearLayout mllTwitterDivideMsgOrder;
    TextView mtvTwitterDivideMsgOrderValue;
    LinearLayout mllMixiDivideMsg;
    TextView mtvMixiDivideMsgValue;
    LinearLayout mllMixiDivideMsgOrder;
    TextView mtvMixiDivideMsgOrderValue;
    /**
     * Each service switch is checked when its stored enable string is anything but "1"; toggling
     * one stores "0" for on or "1" for off and then rebuilds the whole screen through initView.
     */
    Switch swSnsEnableEvernote;
    LinearLayout mllSnsEnableContainerEvernote;
    LinearLayout mllSnsEnableContainerTwitter;
    Switch swSnsEnableTwitter;
    LinearLayout mllSnsEnableContainerFacebook;
    Switch swSnsEnableFacebook;
    LinearLayout mllSnsEnableContainerOnenote;
    Switch swSnsEnableOnenote;
    LinearLayout mllSnsEnableContainerMixi;
    Switch swSnsEnableMixi;

    /**
     * Passes R.layout.setting to the base class; every id looked up in bindView and initTab must
     * exist in that layout or the later casts and calls fail.
     */
    public SettingActivity() {
        super(R.layout.setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // addReceiver runs after the base onCreate and is paired with removeReceiver in onDestroy,
        // so the receiver is registered for the life of this activity.
        super.onCreate(savedInstanceState);
        super.addReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One request code serves both the date and the time editor, so a RESULT_OK from either
        // refreshes both labels. A page id result with RESULT_OK re-reads the id and auto-checks
        // the enable box when the id is non-empty. A payment result rebuilds the whole screen
        // whatever resultCode is, so an unlocked feature such as the stamp manager lock icon
        // updates at once.
        if (requestCode == Const.REQURST_DATE_FORMAT && resultCode == Activity.RESULT_OK) {
            initDateFormat();
            initTimeFormat();
        } else if (requestCode == Const.REQURST_CODE_FACE_BOOK_PAGE_ID && resultCode == Activity.RESULT_OK) {
            initFaceBookPageId(true);
        } else if (requestCode == Const.REQURST_PAYMENT) {
            initView();
        }
        // Runs after the branches above for every request code, and the login rows are redrawn on
        // every result, whichever branch ran or if none matched.
        super.onActivityResult(requestCode, resultCode, data);
        initLoginInfoView();
    }

    private void authFacebookPageId() {
        // With no page id stored nothing is requested; otherwise a FacebookRequest bound to this
        // activity calls getPageAccesstoken. onCheckedChanged calls this only once mIsPageLoad is
        // true.
        String facebookPageId = PreferenceHelper.getFacebookPageId(getApplicationContext());
        if (!facebookPageId.equals("")) {
            FacebookRequest req = new FacebookRequest(getApplicationContext(), this);
            req.getPageAccesstoken();
        }
    }

    private void initFaceBookPageId(boolean isAutoCheck) {
        // The box first takes the stored enable flag, then two overrides apply: an empty id always
        // unchecks it, and with isAutoCheck a non-empty id checks it. Example: stored flag false,
        // id present, isAutoCheck true gives checked; the same with isAutoCheck false stays
        // unchecked. Every setChecked that changes the state fires onCheckedChanged, which saves
        // the new state under KEY_FACEBOOK_PAGE_ID_ENABLE.
        String facebookPageId = PreferenceHelper.getFacebookPageId(getApplicationContext());
        mtvFacebookPageIDValue.setText(facebookPageId);
        boolean enable = PreferenceHelper.enableFacebookPage(getApplicationContext());
        mcbEnableFacebookPage.setChecked(enable);
        if (StringUtil.isEmpty(facebookPageId)) {
            mcbEnableFacebookPage.setChecked(false);
        }else if (isAutoCheck) {
            mcbEnableFacebookPage.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state can change while another activity is in front, so the login rows and the
        // rows that depend on them are redrawn each time this screen comes back. This needs
        // bindView and initModel to have run first, since it uses their fields.
        initLoginInfoView();
    }

    private void initDateFormat() {
        String value = getDatefromDateFormat(getApplicationContext());
        mtvCommonDateFormatValue.setText(value);
    }

    /**
     * Static and needing only a Context, so any caller can render the stored date pattern; it
     * reads the pattern through PreferenceHelper and returns whatever DateUtil.getDateFromPtn
     * makes of it, unchanged.
     */
    public static String getDatefromDateFormat(Context context) {
        String datePtn = PreferenceHelper.getDateFormat(context);
        String dateString = DateUtil.getDateFromPtn(datePtn);
        return dateString;
    }

    public static String getDatefromTimeFormat(Context context) {
        String timePtn = PreferenceHelper.getTimeFormat(context);
        String timeString = DateUtil.getDateFromPtn(timePtn);
        return timeString;
    }

    /**
     * Builds the date and time parts exactly as the two methods beside it do and joins them with a
     * single space: date text D and time text T give "D T". Both patterns are read fresh from
     * preferences on each call.
     */
    public static String getDatefromDateTimeFormat(Context context) {
        String datePtn = PreferenceHelper.getDateFormat(context);
        String dateString = DateUtil.getDateFromPtn(datePtn);

        String timePtn = PreferenceHelper.getTimeFormat(context);
        String timeString = DateUtil.getDateFromPtn(timePtn);

        return dateString + " " + timeString;
    }

    private void initTimeFormat() {
        String value = getDatefromTimeFormat(getApplicationContext());
        mtvCommonTimeFormatValue.setText(value);
    }

    public void exportData() {
        // The default folder name is the current time with dashes and an underscore as separators,
        // none of which the input filter below rejects. java.sql.Date extends java.util.Date and
        // keeps the full millisecond value it is given, so the hours, minutes and seconds in the
        // pattern are filled in.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        final String folderName = sdf.format(new Date(System.currentTimeMillis()));

        EditText et = new EditText(this);
        InputFilter[] filters = new InputFilter[1];
        // reject input containing characters not allowed in folder names
        filters[0] = new InputFilter() {
            // Runs on each inserted chunk (src), not on the whole field. If the chunk holds any of
            // backslash, pipe, slash, colon, asterisk, question mark, double quote, less-than or
            // greater-than, the whole chunk becomes "" and nothing is inserted; otherwise it goes
            // in as is. Typing "a:b" one key at a time leaves "ab"; pasting "a:b" inserts nothing.
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                String regxPtn = "^.*[\\\\|/|:|\\*|?|\"|<|>|\\|].*$";
                if (src.toString().matches(regxPtn))
                    return "";
                return src;
            }
        };
        et.setFilters(filters);

        // The path in the dialog message is built from the default folderName when the dialog
        // opens; the export itself uses whatever name is in the field when the user confirms, so
        // an edited name is not reflected in that message.
        File exportFile = new File(DataTransfer.getExportFolder(getApplicationContext()), folderName);
        String fullPath = exportFile.getPath();
        DialogUtil.showEditDialog(SettingActivity.this,
                et,
                R.string.data_export,
                getString(R.string.data_export_folder,fullPath),
                folderName,
                0, getString(R.string.data_export), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at confirm time, so it includes any edit; a blank name ends the
                        // handler without starting the export or showing any message.
                        final String fn = et.getText().toString();
                        if (StringUtil.isEmpty(fn)) {
                            return;
                        }

                        AsyncListener listener = new AsyncListener() {
                            // Written by doInBackground and read by onPostExecute; keeping it as a
                            // field of the listener object is what carries the returned path from
                            // one callback to the other.
                            String exportPath = "";

                            @Override
                            public void onPostExecute(Boolean result) {
                                // On success shows the path that exportData returned and rebuilds
                                // the screen with initView, which re-reads the export and import
                                // labels; on failure nothing happens here because doInBackground
                                // has already shown a toast.
                                if (result) {
                                    String msg = getString(R.string.export_success,this.exportPath);
                                    DialogUtil.showAlert(SettingActivity.this, msg);
                                    initView();
                                }
                            }

                            @Override
                            public boolean doInBackground() {
                                // Any exception from building the DataTransfer or from the export
                                // turns the result false and shows a toast of the export title, a
                                // colon and the exception message; no exception leaves this
                                // method.
                                boolean isExport = true;
                                try {
                                    DataTransfer bridgeDataTransfer = new DataTransfer(SettingActivity.this);
                                    exportPath = bridgeDataTransfer.exportData(fn);
                                } catch (Exception e) {
                                    isExport = false;
                                    DialogUtil.showToast(SettingActivity.this, getString(R.string.data_export)+":"+e.getMessage());
                                }
                                return isExport;
                            }
                        };

                        AsyncUtil async = new AsyncUtil(SettingActivity.this, listener);
                        async.run();

                    }
                });
    }

    public void importData() {
        // All import work is delegated to DataTransfer.importData with this activity as its
        // context; unlike export, nothing on this screen is redrawn from here afterwards.
        DataTransfer dataTransfer = new DataTransfer(SettingActivity.this);
        dataTransfer.importData();
    }

    public boolean isExternalStorageWritable() {
        // Checks only whether WRITE_EXTERNAL_STORAGE is granted, not whether storage is mounted or
        // writable. onClick calls it only on API 23 and up, where this permission is granted at
        // runtime.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public void checkPermission(int request) {
        // Requests the permission only when it is missing; the outcome arrives later in
        // onRequestPermissionsResult with the same request code, which resumes the export or the
        // import.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(request);
        }
    }

    private void requestStoragePermission(int request) {
        // Both branches request the permission with the same code. When the system reports that no
        // rationale is expected, which covers the first request as well as a user who asked not to
        // be asked again, a short toast is shown before the request; otherwise the request goes
        // out without it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    request);
        } else {
            Toast toast = Toast.makeText(this, "外部ストレージへの権限が必要です", Toast.LENGTH_SHORT);
            toast.show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    request);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first entry of grantResults is read. A
        // grant resumes the action that was tapped; a denial shows a toast and the action is
        // dropped, so the row has to be tapped again after granting later.
        if (requestCode == REQUEST_PERMISSION_EXPORT) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportData();
            } else {
                Toast toast = Toast.makeText(this, "権限が許可されませんでした", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else if (requestCode == REQUEST_PERMISSION_IMPORT) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importData();
            } else {
                Toast toast = Toast.makeText(this, "権限が許可されませんでした", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }
    /**
     * Matches the clicked view against the bound fields from top to bottom. Most rows open a
     * PreferenceHelper dialog given a choices array, a preference key, the default used when
     * nothing is stored, and the label to update. super.onClick runs at the end for every click
     * except the export and import clicks that stop to ask for storage permission.
     */
    @Override
    public void onClick(View v) {
        if (v == mllEverDefaultNote) {
            setEverDefaultNotebook(v, mtvEverDefaultNoteValue);
        } else if (v == mllExport) {
            // Below API 23 the permission comes with installation, so export starts at once; from
            // API 23 a missing grant defers it to onRequestPermissionsResult and this click ends
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isExternalStorageWritable()) {
                checkPermission(REQUEST_PERMISSION_EXPORT);
                return;
            }
            exportData();
        }  else if (v == mllImport) {
            // Same rule as export: on API 23 and up a missing grant defers import to
            // onRequestPermissionsResult, and super.onClick is skipped for this click.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isExternalStorageWritable()) {
                    checkPermission(REQUEST_PERMISSION_IMPORT);
                    return;
                }
            }
            importData();
        } else if (v == mllEverNotebookOrder) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.notebook_order_type,
                    "key_ever_order_notebook",
                    "1",
                    mtvEverNotebookOrderValue);
            // clearNoteBookCache is called right after showRadioSetting returns, so the cached
            // notebook list is dropped each time this row is tapped, whichever order is then
            // picked.
            clearNoteBookCache();
        } else if (v == mllBackupRestoreEnable) {
            showEnableBackupRestore();
        } else if (v == mllUpgrade) {
            showPayment();
        } else if (v == mllEverEv2) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } else if (v == mibtnHelpSwipe) {
            // Each help button shows an info dialog with the same title and a fixed hint string;
            // none of them reads or writes a preference.
            showInformation(R.string.dialog_title_info, R.string.setting_title_swipe_hint);
        } else if (v == mibtnFacebookPageHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_facebookpageid_hint);
        } else if (v == mibtnDateFormatHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_date_format_hint);
        } else if (v == mibtnSendShareHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_send_share_hint);
        } else if (v == mibtnAutoSaveHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_auto_save_hint);
        } else if (v == mibtnAutoIndentHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_auto_indent_hint);
        } else if (v == mibtnBackupRestoreHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_restore_content_help);
        }  else if (v == mibtnTimeFormatHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_time_format_hint);
        } else if (v == mibtnCropImageHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_crop_image_hint);
        } else if (v == mibtnEverInsertDateFormatHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_ever_insert_date_format_hint);
        }  else if (v == mibtnEverAfterDateFormatHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_ever_after_date_format_hint);
        } else if (v == mibtnEverInsertNewlineHelp) {
            showInformation(R.string.dialog_title_info, R.string.setting_title_ever_insert_newline_hint);
        } else if (v == mllCommonSendConfirm) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.confirm,
                    "key_common_send_confirm",
                    "0",
                    mtvCommonSendConfirmValue);
        } else if (v == mllCommonFormatToolbar) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.disp_visible,
                    "key_common_visible_format_tookbar",
                    "0",
                    mtvCommonFormatToolbar);
        } else if (v == mllUpgradeStampManage) {
            showStampManager();
        } else if (v == mllCommonStampBarIsFloat) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.is_fix,
                    "key_common_visible_stampbar_is_float",
                    "0",
                    mtvCommonStampBarIsFloat);
            // Opening the stamp bar setting also writes 0 to the saved vertical position key,
            // before any choice is made, so an earlier stored offset is cleared whichever mode is
            // picked.
            PreferenceHelper.saveInteger(getApplicationContext(),"key_common_visible_stampbar_is_float_y",0);
        } else if (v == mllCommonAdLocate) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.ad_locate,
                    PreferenceHelper.KEY_AD_LOCATE,
                    "0",
                    mtvCommonAdLocate);
        } else if (v == mllCommonShowNotification) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.show_notification,
                    PreferenceHelper.KEY_SHOW_NOTIFICATION,
                    "0",
                    mtvCommonShowNotification, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog callback calls showNotification after a choice, so the
                            // new notification setting is applied from this screen.
                            showNotification();
                        }
                    });
        } else if (v == mllFocusAction) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.focus_action,
                    "key_focus_default",
                    "0",
                    mtvFocusAction);
        } else if (v == mllFocusActionSaved) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.focus_action,
                    "key_focus_save_after",
                    "0",
                    mtvFocusActionSaved);
        } else if (v == mllEverSameNoteAction) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.same_note_action,
                    "key_ever_update_same_note",
                    "0",
                    mtvEverSameNoteAction, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After a choice, insert location is greyed out when same-note action
                            // is "1" and re-enabled otherwise, the same rule initLoginInfoView
                            // applies. The same-note row is disabled while Evernote is signed out,
                            // so this callback only runs while signed in and enabling here does
                            // not bypass the login rule.
                            if (PreferenceHelper.getString(SettingActivity.this,
                                    "key_ever_update_same_note",
                                    "0").equals("1")) {
                                enabelSetting(mllEverInsertLocate, false);
                            } else {
                                enabelSetting(mllEverInsertLocate, true);
                            }
                        }
                    });
        } else if (v == mllAutoSave) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.auto_save_action,
                    "key_auto_save",
                    "1",
                    mtvAutoSaveValue);
        } else if (v == mllAutoIndent) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.auto_indent_action,
                    "key_auto_indent",
                    "1",
                    mtvAutoIndentValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Auto indent "0" greys out the trigger row and any other value
                            // re-enables it; the "1" default here matches the one initView uses
                            // for the same key.
                            if (PreferenceHelper.getString(SettingActivity.this,
                                    "key_auto_indent",
                                    "1").equals("0")) {
                                enabelSetting(mllAutoIndentTrigger, false);
                            } else {
                                enabelSetting(mllAutoIndentTrigger, true);
                            }
                        }
                    });
        } else if (v == mllOnenoteSection) {
            // Prefills a single-line field with the stored default section, or empty. The value is
            // saved exactly as typed, so an empty entry clears the stored section.
            String defaultValue = PreferenceHelper.getString(this, "key_onenote_default_section", "");
            final EditText edit = new EditText(this);
            edit.setLines(1);
            edit.setSingleLine(true);
            edit.setMaxLines(1);
            DialogUtil.showEditDialog(SettingActivity.this,
                    edit,
                    R.string.setting_onenote_section,
                    R.string.setting_onenote_section_msg,
                    defaultValue,
                    0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = edit.getText().toString();
                            PreferenceHelper.saveString(getApplicationContext(), "key_onenote_default_section", value);
                            mtvOnenoteSectionValue.setText(value);
                        }
                    });
        } else if (v == mllAutoIndentTrigger) {
            // Edits a multi-line value prefilled with the stored triggers or
            // AUTO_INDENT_TRIGGER_DEFAULT when none is stored.
            String defaultValue = PreferenceHelper.getString(this,
                    "key_auto_indent_trigger",
                    PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT);
            final EditText edit = new EditText(this);
            edit.setLines(5);
            edit.setMinLines(5);
            edit.setHint(R.string.setting_auto_indent_trigger_msg);
            DialogUtil.showEditDialog(SettingActivity.this,
                    edit,
                    R.string.setting_auto_indent_trigger_title,
                    R.string.setting_auto_indent_trigger_msg,
                    defaultValue,
                    0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = edit.getText().toString();
                            // An empty entry is ignored and the previous triggers stay. The stored
                            // value keeps its line breaks while the label joins lines with commas:
                            // "a" and "b" on two lines are saved with the break and shown as
                            // "a,b".
                            if (!StringUtil.isEmpty(value)) {
                                PreferenceHelper.saveString(getApplicationContext(),
                                        "key_auto_indent_trigger",
                                        value);
                                mtvAutoIndentTriggerValue.setText(value.replace(System.getProperty("line.separator"),","));
                            }
                        }
                    });
        } else if (v == mllResotreMsg) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.restore_message,
                    "key_start_activity",
                    "0",
                    mtvRestoreMsg);
        } else if (v == mllStartPost) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.start_post,
                    "key_start_post",
                    "0",
                    mtvStartPostValue);
        } else if (v == mllCommonQuitConfirm) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.confirm_quit,
                    "key_common_quit_confirm",
                    "1",
                    mtvCommonQuitConfirmValue);
        } else if (v == mllCommonSendHold) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.save_hold,
                    "key_common_send_hold",
                    "0",
                    mtvCommonSendHoldValue);
        } else if (v == mllCommonFullScreen) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.fullscreen,
                    "key_common_full_screen",
                    "0",
                    mtvCommonFullScreenValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback calls switchFullScreen after a choice, so the window
                            // mode changes while this screen is still open.
                            switchFullScreen();
                        }
                    });
        } else if (v == mllCommonDateFormat) {
            // Both format rows start DateFormatEditActivity for a result; the labels are refreshed
            // in onActivityResult, not here.
            showDateFormat();
        } else if (v == mllCommonTimeFormat) {
            showTimeFormat();
        } else if (v == mllCommonImageSize) {
        } else if (v == mllEverEmptyTitle) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.empty_title,
                    "key_common_empty_title",
                    "0",
                    mtvCommonEmptyTitletValue);
        } else if (v == mllEverTagConvert) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.hashtag_convert,
                    "key_ever_hashtag_conver",
                    "0",
                    mtvEverTagConvertValue);
        }  else if (v == mllOnenoteEmptyTitle) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.onenote_empty_title,
                    "key_onenote_empty_title",
                    "0",
                    mtvOnenoteEmptyTitletValue);
        }  else if (v == mllOnenoteTagToSection) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.onenote_tag_to_section,
                    "key_onenote_tag_to_section",
                    "0",
                    mtvOnenoteTagToSectionValue);
        } else if (v == mllCommonEvernoteInsertDateFormatName) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.note_auto_insert_date_format,
                    "key_ever_note_auto_insert_date_format",
                    "0",
                    mtvCommonEvernoteInsertDateFormatBody);
        } else if (v == mllCommonEvernoteAfterDateFormatName) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.note_auto_insert_date_format,
                    "key_ever_note_auto_after_date_format",
                    "0",
                    mtvCommonEvernoteAfterDateFormatBody);
        } else if (v == mllCommonEvernoteInsertNewLineName) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.note_auto_insert_new_line,
                    "key_ever_note_auto_insert_new_line",
                    "0",
                    mtvCommonEvernoteInsertNewLineBody);
        } else if (v == mllCommonEvernoteAfterNewLineName) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.note_auto_insert_new_line,
                    "key_ever_note_auto_after_new_line",
                    "0",
                    mtvCommonEvernoteAfterNewLineBody);
        } else if (v == mllCommonSendQuit) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.send_quit_types,
                    "key_common_send_quit",
                    "1",
                    mtvCommonSendQuitValue);
        } else if (v == mllCommonSendShare) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.send_share_types,
                    "key_common_send_share",
                    "0",
                    mtvCommonSendShareValue);
        } else if (v == mllFacebookPostImageType) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.facebook_post_picture_type,
                    PreferenceHelper.KEY_FACEBOOK_POST_PICTURE_TYPE,
                    "0",
                    mtvFacebookPostImageTypeValue);
        } else if (v == mllTwitterDivideMsg) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.divid_msg,
                    "key_twitter_divide_post",
                    "0",
                    mtvTwitterDivideMsgValue);
        } else if (v == mllSwipeSettingTop) {
            // Swipe rows use showSelectSetting with two arrays, labels from R.array.swipe_settings
            // and values from R.array.swipe_setting_values, while initView renders their labels
            // through setSelectContent with R.array.swipe_settings alone.
            PreferenceHelper.showSelectSetting(SettingActivity.this,
                    v,
                    R.array.swipe_settings,
                    R.array.swipe_setting_values,
                    "key_swipe_setting_top",
                    "0",
                    mtvSwipeSettingTopValue);
        } else if (v == mllSwipeSettingRight) {
            PreferenceHelper.showSelectSetting(SettingActivity.this,
                    v,
                    R.array.swipe_settings,
                    R.array.swipe_setting_values,
                    "key_swipe_setting_right",
                    "0",
                    mtvSwipeSettingRightValue);
        } else if (v == mllSwipeSettingBottom) {
            PreferenceHelper.showSelectSetting(SettingActivity.this,
                    v,
                    R.array.swipe_settings,
                    R.array.swipe_setting_values,
                    "key_swipe_setting_bottom",
                    "0",
                    mtvSwipeSettingBottomValue);
        } else if (v == mllSwipeSettingLeft) {
            PreferenceHelper.showSelectSetting(SettingActivity.this,
                    v,
                    R.array.swipe_settings,
                    R.array.swipe_setting_values,
                    "key_swipe_setting_left",
                    "0",
                    mtvSwipeSettingLeftValue);
        } else if (v == mllSwipeSettingLongTap) {
            PreferenceHelper.showSelectSetting(SettingActivity.this,
                    v,
                    R.array.swipe_settings,
                    R.array.swipe_setting_values,
                    "key_swipe_setting_long_tap",
                    "0",
                    mtvSwipeSettingLongTapValue);
        } else if (v == mllTwitterDivideMsgOrder) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.divid_msg_order,
                    "key_twitter_divide_msg_order",
                    "0",
                    mtvTwitterDivideMsgOrderValue);
        } else if (v == mllMixiDivideMsg) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.divid_msg,
                    "key_mixi_divide_post",
                    "0",
                    mtvMixiDivideMsgValue);
        } else if (v == mllMixiDivideMsgOrder) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.divid_msg_order,
                    "key_mixi_divide_msg_order",
                    "0",
                    mtvMixiDivideMsgOrderValue);
        } else if (v == mllEvernoteLogin) {
            // Each login row goes through actionLoginSwitch with that service's PostModel type
            // constant; the rows are redrawn there or later in authComplete.
            actionLoginSwitch(PostModel.SNS_TYPE_EVERNOTE);
        } else if (v == mllOnenoteLogin) {
            actionLoginSwitch(PostModel.SNS_TYPE_ONENOTE);
        }   else if (v == mllEverDefaultNote) {
            setEverDefaultNotebook(v, mtvEverDefaultNoteValue);
        } else if (v == mllEverInsertLocate) {
            PreferenceHelper.showRadioSetting(SettingActivity.this,
                    v,
                    R.array.msg_insert_locate,
                    "key_ever_insertlocate",
                    "1",
                    mtvEverInsertLocateValue);
        } else if (v == mllTwetterLogin) {
            actionLoginSwitch(PostModel.SNS_TYPE_TWITTER);
        }  else if (v == mllFacebookLogin) {
            actionLoginSwitch(PostModel.SNS_TYPE_FACEBOOK);
        } else if (v == mllMixiLogin) {
            actionLoginSwitch(PostModel.SNS_TYPE_MIXI);
        } else if (v == mllAboutVersion) {
            setAboutVersion(v);
        } else if (v == mllHelp) {
            showHelp();
        } else if (v == mllBackup) {
            actionBackup();
        } else if (v == mllRestore) {
            actionRestore();
        } else if (v == mllAboutCalretor) {
            setAboutCalretor(v);
        } else if (v == mllFacebookPageID) {
            showFacebookPageId();
        } else if (v == mllAboutTwitter) {
            setAboutTwitter(v);
        } else if (v == mbtnDefaultImageSize) {
            setDefaultImageSize();
        } else if (v == mbtnSeekPlus) {
            imageResizePlus();
        } else if (v == mbtnSeekMinus) {
            imageResizeMinus();
        }
        // The base class gets every click after this activity's own branch has run, including
        // clicks on views this class does not handle.
        super.onClick(v);
    }

    protected void initSnsEnable(int snsType,String preferenceKey) {
        // Only the stored string "1" counts as disabled: it unchecks the switch and hides the
        // service's container; anything else, including the "0" default, checks it and shows it.
        // Example: key_sns_enable_post_mixi = "1" gives the Mixi switch unchecked and its
        // container GONE.
        String settingEnaString = PreferenceHelper.getString(this, preferenceKey,"0");
        boolean isCheck = true;
        if (settingEnaString.equals("1")) {
            isCheck = false;
        }
        int visibleStatus = View.VISIBLE;
        if (settingEnaString.equals("1")) {
            visibleStatus = View.GONE;
        }
        // A snsType outside these five cases changes nothing. setChecked with the state a switch
        // already has fires no onCheckedChanged, so calling this from initView after a toggle does
        // not loop back into initView.
        switch (snsType) {
            case PostModel.SNS_TYPE_FACEBOOK:
                mllSnsEnableContainerFacebook.setVisibility(visibleStatus);
                swSnsEnableFacebook.setChecked(isCheck);
                break;
            case PostModel.SNS_TYPE_EVERNOTE:
                mllSnsEnableContainerEvernote.setVisibility(visibleStatus);
                swSnsEnableEvernote.setChecked(isCheck);
                break;
            case PostModel.SNS_TYPE_TWITTER:
                mllSnsEnableContainerTwitter.setVisibility(visibleStatus);
                swSnsEnableTwitter.setChecked(isCheck);
                break;
            case PostModel.SNS_TYPE_MIXI:
                mllSnsEnableContainerMixi.setVisibility(visibleStatus);
                swSnsEnableMixi.setChecked(isCheck);
                break;
            case PostModel.SNS_TYPE_ONENOTE:
                mllSnsEnableContainerOnenote.setVisibility(visibleStatus);
                swSnsEnableOnenote.setChecked(isCheck);
                break;
        }
    }

    private void imageResizeMinus() {
        // Steps down by 10 from the bar's current value, clamps at Const.MIN_IMAGE_SIZE and saves.
        // Example: 720 becomes 710; a value less than 10 above the minimum lands on the minimum.
        int progress = msbImageSize.getProgress();
        int n = progress - 10;
        if (n < Const.MIN_IMAGE_SIZE) {
            n = Const.MIN_IMAGE_SIZE;
        }
        setImageSize(n, true);
    }

    /**
     * Steps up by 10 with a ceiling of 3070, the bar's highest snapped value, and saves
     * immediately. For example, 720 becomes 730, and 3070 stays 3070.
     */
    private void imageResizePlus() {
        int progress = msbImageSize.getProgress();
        int n = progress + 10;
        // This ceiling is a literal, while the bar's maximum comes from Const.MAX_IMAGE_SIZE in
        // initView, so changing one does not change the other.
        if (n > 3070) {
            n = 3070;
        }
        setImageSize(n, true);
    }

    private void showEnableBackupRestore() {
        DialogUtil.showSelectDialog(SettingActivity.this,
                getString(R.string.enable_backup_and_restore),
                R.array.backup_restore_enable_types,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // Index 0 of R.array.backup_restore_enable_types turns backup and restore
                        // off and any other index turns them on; initBacupRestoreContainer picks
                        // its label from the same array in the same order, so the two must stay
                        // aligned.
                        if (index == 0) {
                            PreferenceHelper.saveBoolean(SettingActivity.this, PreferenceHelper.KEY_BACKUP_RESTORE_ENABLE, false);
                        } else {
                            PreferenceHelper.saveBoolean(SettingActivity.this, PreferenceHelper.KEY_BACKUP_RESTORE_ENABLE, true);
                        }
                        // Redraws the backup and restore rows and the label before closing the
                        // dialog, so the new state shows as soon as it is dismissed.
                        initBacupRestoreContainer();
                        dialog.dismiss();
                    }
                });
    }

    private void actionBackup() {
        DialogUtil.showConfirm(SettingActivity.this,
                R.string.confirm_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dataChanged only tells the Android backup service that this package has
                        // new data; the backup itself is scheduled by the system and does not run
                        // inside this click.
                        BackupManager.dataChanged(getPackageName());
                    }
                });

    }

    private void actionRestore() {
        DialogUtil.showConfirm(SettingActivity.this,
                R.string.confirm_restore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackupManager backupManager = new BackupManager(SettingActivity.this);

                        // requestRestore asks the backup service to restore this package; every
                        // observer callback does nothing, so the screen shows no progress or
                        // result for the restore.
                        backupManager.requestRestore(new RestoreObserver() {
                            @Override
                            public void restoreFinished(int error) {
                            }

                            @Override
                            public void onUpdate(int nowBeingRestored, String currentPackage) {
                            }

                            @Override
                            public void restoreStarting(int numPackages) {
                            }
                        });
                    }
                });
    }

    private void showFacebookPageId() {
        Intent intent = new Intent(SettingActivity.this, FacebookPageIdActivity.class);
        // Started for a result so onActivityResult can re-read the page id and auto-check the
        // enable box on RESULT_OK.
        this.startActivityForResult(intent, Const.REQURST_CODE_FACE_BOOK_PAGE_ID);
    }

    protected void showHelp() {
        showBrowser("http://help.example/app");
    }

    private void actionLoginSwitch(int snsType) {
        try {
            // When loginSwitch returns false, the saved post state for that service is set to
            // false and the rows are redrawn. A true result changes nothing here; authComplete
            // redraws the rows when authentication finishes. A BridgeValidatorException becomes a
            // toast of its message.
            boolean isLogin = mPostModel.loginSwitch(snsType);
            if (!isLogin) {
                initLoginStatus(snsType, isLogin);
            }
        } catch (BridgeValidatorException ex) {
            DialogUtil.showToast(getApplicationContext(), ex.getMessage());
        }
    }

    private void initLoginStatus(int snsType, boolean isLogin) {
        // Saves first and redraws second, so the login rows read the state just written.
        mPostModel.savePostState(snsType, isLogin);
        initLoginInfoView();
    }

    @Override
    protected void authComplete(RequestBase request, long dateTicks, String msg) {
        // The base class processes the finished authentication first; only then are the login rows
        // redrawn, so the new login date and the enabled state of dependent rows appear.
        super.authComplete(request, dateTicks, msg);
        initLoginInfoView();
    }

    private void setDefaultImageSize() {
        // Saves Const.DEFAULT_IMAGE_SIZE, the same fallback initView shows when no size is stored.
        setImageSize(Const.DEFAULT_IMAGE_SIZE, true);
    }

    private void setImageSize(int n, boolean isSave) {
        // isSave false is the path onProgressChanged uses while dragging, so only the bar and
        // label move; true writes key_common_image_size first.
        if (isSave) {
            PreferenceHelper.saveInteger(getApplicationContext(), "key_common_image_size", n);
        }
        // setProgress with a new value fires onProgressChanged, which snaps it and calls back here
        // with isSave false; an already-snapped value leaves the bar where it is, so the calls
        // stop. Example: plus from 720 saves 730, moves the bar to 730, the callback snaps 730 to
        // 730 and the second setProgress changes nothing.
        msbImageSize.setProgress(n);
        mtvCommonImageSizeValue.setText(String.valueOf(n));
    }

    private void setAboutTwitter(View v) {
        DialogUtil.showSelectDialog(SettingActivity.this, R.array.twitter_type, R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Index 0 starts a post with an empty message and a store link through
                // ViewHelper.tweet; any other index opens a profile page through ACTION_VIEW. The
                // dialog is dismissed after either choice.
                if (index == 0) {
                    String msg = "";
                    String url = "https://play.google.com/store/apps/details?id=com.example.app";
                    ViewHelper.tweet(getApplicationContext(), msg, url);
                } else {
                    Uri url = Uri
                            .parse("https://twitter.com/exampledev");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            url);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }

    private void setAboutCalretor(View v) {

        Uri url = Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDev");
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    private void setAboutVersion(View v) {
        // Opens UpdateActivity; the version label on this screen is filled separately in initView
        // from Manager.getAppVersion.
        Intent intent = new Intent(SettingActivity.this, UpdateActivity.class);
        startActivity(intent);
    }

    private void setCommonHistory(View v) {
    }

    private void setDivideMsg(View v) {
    }

    private void setCommonEmptyTitle(View v) {
    }

    private void setCommonDateFormat(View v) {
    }

    private void setCommonFullScreen(View v) {
    }

    private void setCommonFontSize(View v) {
    }

    private void setCommonSendConfirm(View v) {
    }

    private void showDateFormat() {
        Intent intent = new Intent(SettingActivity.this, DateFormatEditActivity.class);
        // The extra tells DateFormatEditActivity which pattern to edit; showTimeFormat uses the
        // same activity and request code with "time_format", which is why onActivityResult
        // refreshes both labels together.
        intent.putExtra("intent_key_date_format_ptn", "date_format");
        startActivityForResult(intent, Const.REQURST_DATE_FORMAT);
    }

    private void showStampManager() {
        // The stamp manager is unlocked by the boolean KEY_UPGRADE_3_STAMP_MANAGER, false by
        // default. While locked, a confirm dialog offers the payment screen, and the payment
        // result rebuilds this screen in onActivityResult.
        boolean isEnableStampManager = PreferenceHelper.getBoolean(getApplicationContext(),
                "KEY_UPGRADE_3_STAMP_MANAGER",false);
        if (!isEnableStampManager) {
            DialogUtil.showConfirm(SettingActivity.this,
                    R.string.confirm_move_payment, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPayment();
                        }
                    });
        } else {
            Intent intent = new Intent(SettingActivity.this, StampManageActivity.class);
            startActivity(intent);
        }
    }

    private void showTimeFormat() {
        Intent intent = new Intent(SettingActivity.this, DateFormatEditActivity.class);
        intent.putExtra("intent_key_date_format_ptn", "time_format");
        startActivityForResult(intent, Const.REQURST_DATE_FORMAT);
    }

    @Override
    protected void bindView() {
        // Only looks up views; listeners are attached in bindListener, so a widget added here gets
        // no events until it is also registered there.
        mllExport = (LinearLayout) findViewById(R.id.llExport);
        mllImport = (LinearLayout) findViewById(R.id.llImport);
        mtvExportValue = (TextView) findViewById(R.id.tvExportValue);
        mtvImportValue = (TextView) findViewById(R.id.tvImportValue);
        mllFacebookPageID = (LinearLayout) findViewById(R.id.llFacebookPageID);
        mllUpgrade = (LinearLayout) findViewById(R.id.llUpgrade);
        mibtnSendShareHelp = (ImageButton) findViewById(R.id.ibtnSendShareHelp);
        mibtnAutoIndentHelp = (ImageButton) findViewById(R.id.ibtnAutoIndentHelp);
        mibtnAutoSaveHelp = (ImageButton) findViewById(R.id.ibtnAutoSaveHelp);
        mibtnDateFormatHelp = (ImageButton) findViewById(R.id.ibtnDateFormatHelp);
        mibtnTimeFormatHelp = (ImageButton) findViewById(R.id.ibtnTimeFormatHelp);
        mibtnCropImageHelp = (ImageButton) findViewById(R.id.ibtnCropImageHelp);
        mibtnEverInsertDateFormatHelp = (ImageButton) findViewById(R.id.ibtnEvernoteInsertDateFormatHelp);
        mibtnEverAfterDateFormatHelp = (ImageButton) findViewById(R.id.ibtnEvernoteAfterDateFormatHelp);
        mibtnEverInsertNewlineHelp = (ImageButton) findViewById(R.id.ibtnEvernoteInsertNewlineHelp);
        mibtnFacebookPageHelp = (ImageButton) findViewById(R.id.ibtnFacebookPageHelp);
        mtvFacebookPageIDValue = (TextView) findViewById(R.id.tvFacebookPageIDValue);
        mibtnHelpSwipe = (ImageButton) findViewById(R.id.ibtnSwipeHelp);
        mllCommonShowNotification = (LinearLayout) findViewById(R.id.llCommonShowNotification);
        mtvCommonShowNotification = (TextView) findViewById(R.id.tvCommonShowNotification);
        mllFocusAction = (LinearLayout) findViewById(R.id.llFocusAction);
        mtvFocusAction = (TextView) findViewById(R.id.tvCommonFocusActionValue);
        mllFocusActionSaved = (LinearLayout) findViewById(R.id.llFocusActionSaved);
        mtvFocusActionSaved = (TextView) findViewById(R.id.tvCommonFocusActionSavedValue);
        mllEverSameNoteAction = (LinearLayout) findViewById(R.id.llEverSameNoteAction);
        mtvEverSameNoteAction = (TextView) findViewById(R.id.tvEverSameNoteActionValue);
        mllResotreMsg = (LinearLayout) findViewById(R.id.llRestoreMsgAction);
        mtvRestoreMsg = (TextView) findViewById(R.id.tvCommonRestoreMsgActionValue);
        mllStartPost = (LinearLayout) findViewById(R.id.llStartPost);
        mtvStartPostValue = (TextView) findViewById(R.id.tvStartPostValue);
        mllAutoSave = (LinearLayout) findViewById(R.id.llAutoSave);
        mtvAutoSaveValue = (TextView) findViewById(R.id.tvAutoSaveValue);
        mllAutoIndent = (LinearLayout) findViewById(R.id.llAutoIndent);
        mtvAutoIndentValue = (TextView) findViewById(R.id.tvAutoIndentValue);
        mllAutoIndentTrigger = (LinearLayout) findViewById(R.id.llAutoIndentTrigger);
        mtvAutoIndentTriggerValue = (TextView) findViewById(R.id.tvAutoIndentTriggerValue);
        mllOnenoteSection = (LinearLayout) findViewById(R.id.llOnenoteSection);
        mtvOnenoteSectionValue = (TextView) findViewById(R.id.tvOnenoteSectionValue);
        mllEverNotebookOrder = (LinearLayout) findViewById(R.id.llEverNotebookOrder);
        mtvEverNotebookOrderValue = (TextView) findViewById(R.id.tvEverNotebookOrderValue);
        mllCommonFormatToolbar = (LinearLayout) findViewById(R.id.llCommonFormatToolbar);
        mtvCommonFormatToolbar = (TextView) findViewById(R.id.tvCommonFormatToolbar);
        mllUpgradeStampManageContainer = (LinearLayout) findViewById(R.id.llUpgradeStampManagerContainer);
        mllUpgradeStampManage = (LinearLayout) findViewById(R.id.llUpgradeStampManager);
        mtvUpgradeStampManager = (TextView) findViewById(R.id.tvUpgradeStampManager);
        mllCommonStampBarIsFloat = (LinearLayout) findViewById(R.id.llCommonStampBarIsFloat);
        mtvCommonStampBarIsFloat = (TextView) findViewById(R.id.tvCommonStampBarIsFloat);
        mllEverDefaultNote = (LinearLayout) findViewById(R.id.llEverDefaultNote);
        mtvEverDefaultNoteValue = (TextView) findViewById(R.id.tvEverDefaultNoteValue);
        mllCommonSendConfirm = (LinearLayout) findViewById(R.id.llCommonSendConfirm);
        mtvCommonSendConfirmValue = (TextView) findViewById(R.id.tvCommonSendConfirmValue);
        mllCommonQuitConfirm = (LinearLayout) findViewById(R.id.llCommonQuitConfirm);
        mtvCommonQuitConfirmValue = (TextView) findViewById(R.id.tvCommonQuitConfirmValue);

        // The containers are shown or hidden by initSnsEnable according to each service's enable
        // key, while the switches below them stay where the user can turn them back on.
        mllSnsEnableContainerEvernote = (LinearLayout) findViewById(R.id.llSnsEnableContainerEvernote);
        mllSnsEnableContainerTwitter = (LinearLayout) findViewById(R.id.llSnsEnableContainerTwitter);
        mllSnsEnableContainerFacebook = (LinearLayout) findViewById(R.id.llSnsEnableContainerFacebook);
        mllSnsEnableContainerOnenote = (LinearLayout) findViewById(R.id.llSnsEnableContainerOnenote);
        mllSnsEnableContainerMixi = (LinearLayout) findViewById(R.id.llSnsEnableContainerMixi);

        swSnsEnableEvernote= (Switch) findViewById(R.id.swSnsEnableEver);
        swSnsEnableTwitter = (Switch) findViewById(R.id.swSnsEnableTwitter);
        swSnsEnableFacebook = (Switch) findViewById(R.id.swSnsEnableFacebook);
        swSnsEnableOnenote= (Switch) findViewById(R.id.swSnsEnableOnenote);
        swSnsEnableMixi= (Switch) findViewById(R.id.swSnsEnableMixi);

        mllEverEv2 = (LinearLayout) findViewById(R.id.llEverEv2);
        mllCommonSendHold = (LinearLayout) findViewById(R.id.llCommonSendHold);
        mtvCommonSendHoldValue = (TextView) findViewById(R.id.tvCommonSendHoldValue);
        mllCommonFullScreen = (LinearLayout) findViewById(R.id.llCommonFullScreen);
        mtvCommonFullScreenValue = (TextView) findViewById(R.id.tvCommonFullScreenValue);
        mllCommonDateFormat = (LinearLayout) findViewById(R.id.llCommonDateFormat);
        mtvCommonDateFormatValue = (TextView) findViewById(R.id.tvCommonDateFormatValue);
        mllCommonTimeFormat = (LinearLayout) findViewById(R.id.llCommonTimeFormat);
        mtvCommonTimeFormatValue = (TextView) findViewById(R.id.tvCommonTimeFormatValue);
        mllCommonImageSize = (LinearLayout) findViewById(R.id.llCommonImageSize);
        mtvCommonImageSizeValue = (TextView) findViewById(R.id.tvCommonImageSizeValue);
        mllEverEmptyTitle = (LinearLayout) findViewById(R.id.llCommonEmptyTitle);
        mtvCommonEmptyTitletValue = (TextView) findViewById(R.id.tvCommonEmptyTitleValue);
        mllEverTagConvert = (LinearLayout) findViewById(R.id.llEverTagConvert);
        mtvEverTagConvertValue = (TextView) findViewById(R.id.tvEverTagConvertValue);
        mllOnenoteEmptyTitle = (LinearLayout) findViewById(R.id.llOnenoteEmptyTitle);
        mtvOnenoteEmptyTitletValue = (TextView) findViewById(R.id.tvOnenoteEmptyTitleValue);
        mllOnenoteTagToSection= (LinearLayout) findViewById(R.id.llOnenoteTagToSection);
        mtvOnenoteTagToSectionValue = (TextView) findViewById(R.id.tvOnenoteTagToSectionValue);

        mllCommonEvernoteInsertDateFormatName = (LinearLayout) findViewById(R.id.llCommonEvernoteInsertDateFormatName);
        mtvCommonEvernoteInsertDateFormatBody = (TextView) findViewById(R.id.tvCommonEvernoteInsertDateFormatBody);
        mllCommonEvernoteAfterDateFormatName = (LinearLayout) findViewById(R.id.llCommonEvernoteAfterDateFormatName);
        mtvCommonEvernoteAfterDateFormatBody = (TextView) findViewById(R.id.tvCommonEvernoteAfterDateFormatBody);
        mllCommonEvernoteInsertNewLineName = (LinearLayout) findViewById(R.id.llCommonEvernoteInsertNewLineName);
        mtvCommonEvernoteInsertNewLineBody = (TextView) findViewById(R.id.tvCommonEvernoteInsertNewlineBody);
        mllCommonEvernoteAfterNewLineName = (LinearLayout) findViewById(R.id.llCommonEvernoteAfterNewLineName);
        mtvCommonEvernoteAfterNewLineBody = (TextView) findViewById(R.id.tvCommonEvernoteAfterNewlineBody);
        mllCommonSendQuit = (LinearLayout) findViewById(R.id.llCommonSendQuit);
        mtvCommonSendQuitValue = (TextView) findViewById(R.id.tvCommonSendQuitValue);
        mllCommonSendShare = (LinearLayout) findViewById(R.id.llCommonSendShare);
        mtvCommonSendShareValue = (TextView) findViewById(R.id.tvCommonSendShareValue);
        mllFacebookPostImageType = (LinearLayout) findViewById(R.id.llFacebookPostImageType);
        mtvFacebookPostImageTypeValue = (TextView) findViewById(R.id.tvFacebookPostImageTypeValue);
        mtvCommonFontSizeValue = (TextView) findViewById(R.id.tvCommonFontSizeValue);
        mllTwitterDivideMsg = (LinearLayout) findViewById(R.id.llTwitterDivideMsg);
        mtvTwitterDivideMsgValue = (TextView) findViewById(R.id.tvTwitterDivideMsgValue);
        mllSwipeSettingTop = (LinearLayout) findViewById(R.id.llSwipeSettingTop);
        mtvSwipeSettingTopValue = (TextView) findViewById(R.id.tvSwipeSettingTopValue);
        mllSwipeSettingRight = (LinearLayout) findViewById(R.id.llSwipeSettingRight);
        mtvSwipeSettingRightValue = (TextView) findViewById(R.id.tvSwipeSettingRightValue);
        mllSwipeSettingBottom = (LinearLayout) findViewById(R.id.llSwipeSettingBottom);
        mtvSwipeSettingBottomValue = (TextView) findViewById(R.id.tvSwipeSettingBottomValue);
        mllSwipeSettingLeft = (LinearLayout) findViewById(R.id.llSwipeSettingLeft);
        mtvSwipeSettingLeftValue = (TextView) findViewById(R.id.tvSwipeSettingLeftValue);
        mllSwipeSettingLongTap = (LinearLayout) findViewById(R.id.llSwipeSettingLongTap);
        mtvSwipeSettingLongTapValue = (TextView) findViewById(R.id.tvSwipeSettingLongTapValue);
        mllTwitterDivideMsgOrder = (LinearLayout) findViewById(R.id.llTwitterDivideMsgOrder);
        mtvTwitterDivideMsgOrderValue = (TextView) findViewById(R.id.tvTwitterDivideMsgOrderValue);
        mllMixiDivideMsg = (LinearLayout) findViewById(R.id.llMixiDivideMsg);
        mtvMixiDivideMsgValue = (TextView) findViewById(R.id.tvMixiDivideMsgValue);
        mllMixiDivideMsgOrder = (LinearLayout) findViewById(R.id.llMixiDivideMsgOrder);
        mtvMixiDivideMsgOrderValue = (TextView) findViewById(R.id.tvMixiDivideMsgOrderValue);
        mllEvernoteLogin = (LinearLayout) findViewById(R.id.llEvernoteLogin);
        mtvEvernoteLoginName = (TextView) findViewById(R.id.tvEvernoteLoginName);
        mtvEvernoteLoginValue = (TextView) findViewById(R.id.tvEvernoteLoginValue);
        mllOnenoteLogin = (LinearLayout) findViewById(R.id.llOnenoteLogin);
        mtvOnenoteLoginName = (TextView) findViewById(R.id.tvOnenoteLoginName);
        mtvOnenoteLoginValue = (TextView) findViewById(R.id.tvOnenoteLoginValue);
        mllEverInsertLocate = (LinearLayout) findViewById(R.id.llEverInsertLocate);
        mtvEverInsertLocateValue = (TextView) findViewById(R.id.tvEverInsertLocateValue);
        mllTwetterLogin = (LinearLayout) findViewById(R.id.llTwetterLogin);
        mtvTwitterLoginName = (TextView) findViewById(R.id.tvTwitterLoginName);
        mtvTwitterLoginValue = (TextView) findViewById(R.id.tvTwetterLoginValue);
        mllFacebookLogin = (LinearLayout) findViewById(R.id.llFacebookLogin);
        mtvFacebookLoginName = (TextView) findViewById(R.id.tvFacebookLoginName);
        mtvFacebookLoginValue = (TextView) findViewById(R.id.tvFacebookLoginValue);
        mllMixiLogin = (LinearLayout) findViewById(R.id.llMixiLogin);
        mtvMixiLoginName = (TextView) findViewById(R.id.tvMixiLoginName);
        mtvMixiLoginValue = (TextView) findViewById(R.id.tvMixiLoginValue);
        mllAboutVersion = (LinearLayout) findViewById(R.id.llAboutVersion);
        mtvAboutVersionValue = (TextView) findViewById(R.id.tvAboutVersionValue);
        mllHelp = (LinearLayout) findViewById(R.id.llHelp);
        mtvHelpValue = (TextView) findViewById(R.id.tvHelpValue);
        mllAboutCalretor = (LinearLayout) findViewById(R.id.llAboutCalretor);
        mtvAboutCalretorValue = (TextView) findViewById(R.id.tvAboutCalretorValue);
        mllAboutTwitter = (LinearLayout) findViewById(R.id.llAboutTwitter);
        mtvAboutTwitterValue = (TextView) findViewById(R.id.tvAboutTwitterValue);
        mllImageSize = (LinearLayout) findViewById(R.id.llImageSize);
        // The image size widgets are found inside mllImageSize rather than the whole window, so
        // generic ids such as sbSetting and btnDefault resolve to this row's own widgets.
        msbImageSize = (SeekBar) mllImageSize.findViewById(R.id.sbSetting);
        mbtnDefaultImageSize = (ImageView) mllImageSize.findViewById(R.id.btnDefault);
        mbtnSeekPlus = (FontAwesomeTextBase) mllImageSize.findViewById(R.id.sbPlus);
        mbtnSeekMinus = (FontAwesomeTextBase) mllImageSize.findViewById(R.id.sbMinus);
        mcbEnableImageSize = (CheckBox) mllImageSize.findViewById(R.id.cbEnable);
        // Unlike the image size widgets, the page enable checkbox is looked up in the whole
        // window.
        mcbEnableFacebookPage = (CheckBox) findViewById(R.id.cbEnableFacebookPage);
        mllBackupRestoreEnable = (LinearLayout) findViewById(R.id.llBackupRestoreEnable);
        mtvBackupRestoreValue = (TextView) findViewById(R.id.tvBackupRestoreValue);
        mibtnBackupRestoreHelp = (ImageButton) findViewById(R.id.ibtnBackupRestoreHelp);
        mtxtRestoreContent = (TextView) findViewById(R.id.txtRestoreContent);
        mllBackup = (LinearLayout) findViewById(R.id.llBackup);
        mllRestore = (LinearLayout) findViewById(R.id.llRestore);
    }

    @Override
    protected void bindListener() {
        // Every click, check and seek listener is this activity, so each registration here needs a
        // matching branch in onClick, onCheckedChanged or the seek callbacks.
        mllFacebookPageID.setOnClickListener(this);
        mllExport.setOnClickListener(this);
        mllImport.setOnClickListener(this);
        mibtnFacebookPageHelp.setOnClickListener(this);
        mllUpgrade.setOnClickListener(this);
        mibtnSendShareHelp.setOnClickListener(this);
        mibtnAutoIndentHelp.setOnClickListener(this);
        mibtnAutoSaveHelp.setOnClickListener(this);
        mibtnDateFormatHelp.setOnClickListener(this);
        mibtnTimeFormatHelp.setOnClickListener(this);
        mibtnCropImageHelp.setOnClickListener(this);
        mibtnEverInsertDateFormatHelp.setOnClickListener(this);
        mibtnEverAfterDateFormatHelp.setOnClickListener(this);
        mibtnEverInsertNewlineHelp.setOnClickListener(this);
        mllOnenoteSection.setOnClickListener(this);
        mibtnHelpSwipe.setOnClickListener(this);
        mllCommonFormatToolbar.setOnClickListener(this);
        mllUpgradeStampManage.setOnClickListener(this);
        mllCommonStampBarIsFloat.setOnClickListener(this);
        mllFocusAction.setOnClickListener(this);
        mllFocusActionSaved.setOnClickListener(this);
        mllEverSameNoteAction.setOnClickListener(this);
        mllResotreMsg.setOnClickListener(this);
        mllStartPost.setOnClickListener(this);
        mllEverEv2.setOnClickListener(this);
        mllEverDefaultNote.setOnClickListener(this);

        // Switches report through onCheckedChanged, where each toggle saves the service's enable
        // string and calls initView.
        swSnsEnableEvernote.setOnCheckedChangeListener(this);
        swSnsEnableTwitter.setOnCheckedChangeListener(this);
        swSnsEnableFacebook.setOnCheckedChangeListener(this);
        swSnsEnableOnenote.setOnCheckedChangeListener(this);
        swSnsEnableMixi.setOnCheckedChangeListener(this);

        mllCommonShowNotification.setOnClickListener(this);
        mllCommonQuitConfirm.setOnClickListener(this);
        mllCommonSendConfirm.setOnClickListener(this);
        mllCommonSendHold.setOnClickListener(this);
        mllCommonFullScreen.setOnClickListener(this);
        mllCommonDateFormat.setOnClickListener(this);
        mllCommonTimeFormat.setOnClickListener(this);
        mllCommonImageSize.setOnClickListener(this);
        mllEverEmptyTitle.setOnClickListener(this);
        mllEverTagConvert.setOnClickListener(this);
        mllOnenoteEmptyTitle.setOnClickListener(this);
        mllOnenoteTagToSection.setOnClickListener(this);
        mllCommonEvernoteInsertDateFormatName.setOnClickListener(this);
        mllCommonEvernoteInsertNewLineName.setOnClickListener(this);
        mllCommonEvernoteAfterNewLineName.setOnClickListener(this);
        mllCommonEvernoteAfterDateFormatName.setOnClickListener(this);
        mllCommonSendQuit.setOnClickListener(this);
        mllCommonSendShare.setOnClickListener(this);
        mllFacebookPostImageType.setOnClickListener(this);
        mllTwitterDivideMsg.setOnClickListener(this);
        mllSwipeSettingTop.setOnClickListener(this);
        mllSwipeSettingRight.setOnClickListener(this);
        mllSwipeSettingBottom.setOnClickListener(this);
        mllSwipeSettingLeft.setOnClickListener(this);
        mllSwipeSettingLongTap.setOnClickListener(this);
        mllTwitterDivideMsgOrder.setOnClickListener(this);
        mllMixiDivideMsg.setOnClickListener(this);
        mllMixiDivideMsgOrder.setOnClickListener(this);
        mllOnenoteLogin.setOnClickListener(this);
        mllEvernoteLogin.setOnClickListener(this);
        mllEverInsertLocate.setOnClickListener(this);
        mllTwetterLogin.setOnClickListener(this);
        mllFacebookLogin.setOnClickListener(this);
        mllMixiLogin.setOnClickListener(this);
        mllAboutVersion.setOnClickListener(this);
        mllHelp.setOnClickListener(this);
        mllAutoIndent.setOnClickListener(this);
        mllAutoIndentTrigger.setOnClickListener(this);
        mllAutoSave.setOnClickListener(this);
        mllEverNotebookOrder.setOnClickListener(this);
        mllAboutCalretor.setOnClickListener(this);
        mllAboutTwitter.setOnClickListener(this);
        msbImageSize.setOnSeekBarChangeListener(this);
        mbtnDefaultImageSize.setOnClickListener(this);
        mbtnSeekPlus.setOnClickListener(this);
        mbtnSeekMinus.setOnClickListener(this);
        mcbEnableImageSize.setOnCheckedChangeListener(this);
        mcbEnableFacebookPage.setOnCheckedChangeListener(this);
        mllBackupRestoreEnable.setOnClickListener(this);
        mibtnBackupRestoreHelp.setOnClickListener(this);
        mllBackup.setOnClickListener(this);
        mllRestore.setOnClickListener(this);

        // Both seek bars are disabled in initView; these touch listeners on their containers
        // re-enable them on the first press.
        mllFontSize.setOnTouchListener(this);
        mllImageSize.setOnTouchListener(this);
    }

    @Override
    protected void initView() {
        // initTab is guarded, so the tabs are built once even though initView runs again after
        // exports, payments and switch toggles.
        initTab();
        String ever_default_note = PreferenceHelper.getString(
                getBaseContext(), "key_ever_default_notebook_title", "");
        mtvEverDefaultNoteValue.setText(ever_default_note);
        setTitleHeader(R.string.setting);

        // setSelectContent shows the label for the stored choice. Where a trailing string is given
        // it is the default for an unset key, and for quit confirm it is the same "1" the click
        // handler passes to showRadioSetting.
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonQuitConfirmValue,
                "key_common_quit_confirm",
                R.array.confirm_quit,"1");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonSendConfirmValue,
                "key_common_send_confirm",
                R.array.confirm);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonSendQuitValue,
                "key_common_send_quit",
                R.array.send_quit_types,"1");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvAutoSaveValue,
                "key_auto_save",
                R.array.auto_save_action,"1");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvAutoIndentValue,
                "key_auto_indent",
                R.array.auto_indent_action,"1");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonSendShareValue,
                "key_common_send_share",
                R.array.send_share_types);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonSendHoldValue,
                "key_common_send_hold",
                R.array.save_hold);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonFullScreenValue,
                "key_common_full_screen",
                R.array.fullscreen);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonShowNotification,
                PreferenceHelper.KEY_SHOW_NOTIFICATION,
                R.array.show_notification);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvTwitterDivideMsgValue,
                "key_twitter_divide_post",
                R.array.divid_msg);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvTwitterDivideMsgOrderValue,
                "key_twitter_divide_msg_order",
                R.array.divid_msg_order);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvMixiDivideMsgValue,
                "key_mixi_divide_post",
                R.array.divid_msg);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvMixiDivideMsgOrderValue,
                "key_mixi_divide_msg_order",
                R.array.divid_msg_order);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvFacebookPostImageTypeValue,
                PreferenceHelper.KEY_FACEBOOK_POST_PICTURE_TYPE,
                R.array.facebook_post_picture_type);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvSwipeSettingTopValue,
                "key_swipe_setting_top",
                R.array.swipe_settings);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvSwipeSettingRightValue,
                "key_swipe_setting_right",
                R.array.swipe_settings);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvSwipeSettingBottomValue,
                "key_swipe_setting_bottom",
                R.array.swipe_settings);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvSwipeSettingLeftValue,
                "key_swipe_setting_left",
                R.array.swipe_settings);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvSwipeSettingLongTapValue,
                "key_swipe_setting_long_tap",
                R.array.swipe_settings);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvOnenoteEmptyTitletValue,
                "key_onenote_empty_title",
                R.array.onenote_empty_title,"0");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvOnenoteTagToSectionValue,
                "key_onenote_tag_to_section",
                R.array.onenote_tag_to_section,"0");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonEmptyTitletValue,
                "key_common_empty_title",
                R.array.empty_title,"0");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonEvernoteInsertDateFormatBody,
                "key_ever_note_auto_insert_date_format",
                R.array.note_auto_insert_date_format);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonEvernoteAfterDateFormatBody,
                "key_ever_note_auto_after_date_format",
                R.array.note_auto_insert_date_format);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonEvernoteInsertNewLineBody,
                "key_ever_note_auto_insert_new_line",
                R.array.note_auto_insert_new_line);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvCommonEvernoteAfterNewLineBody,
                "key_ever_note_auto_after_new_line",
                R.array.note_auto_insert_new_line);
        PreferenceHelper.setSelectContent(
                getApplicationContext(),
                mtvEverInsertLocateValue,
                "key_ever_insertlocate",
                R.array.msg_insert_locate,"1");
        PreferenceHelper.setSelectContent(
                getApplicationContext(),
                mtvEverNotebookOrderValue,
                "key_ever_order_notebook",
                R.array.notebook_order_type,"1");
        PreferenceHelper.setSelectContent(
                getApplicationContext(),
                mtvEverTagConvertValue,
                "key_ever_hashtag_conver",
                R.array.hashtag_convert,"0");
        PreferenceHelper.setSelectContent(
                getApplicationContext(),
                mtvCommonFormatToolbar,
                "key_common_visible_format_tookbar",
                R.array.disp_visible);
        PreferenceHelper.setSelectContent(
                getApplicationContext(),
                mtvCommonStampBarIsFloat,
                "key_common_visible_stampbar_is_float",
                R.array.is_fix);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvFocusAction,
                "key_focus_default",
                R.array.focus_action);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvFocusActionSaved,
                "key_focus_save_after",
                R.array.focus_action);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvEverSameNoteAction,
                "key_ever_update_same_note",
                R.array.same_note_action);
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvRestoreMsg,
                "key_start_activity",
                R.array.restore_message,"0");
        PreferenceHelper.setSelectContent(getApplicationContext(),
                mtvStartPostValue,
                "key_start_post",
                R.array.start_post,"0");

        // Login rows are drawn before mIsPageLoad is set, so a Facebook page box change caused
        // here does not start a page token request on the first load.
        initLoginInfoView();

        mtvAboutVersionValue.setText(Manager.getAppVersion(getApplicationContext()));
        // Shows key_export_folder and key_import_folder as stored, with empty labels when unset;
        // initView after an export re-reads them.
        mtvExportValue.setText(PreferenceHelper.getString(getApplicationContext(), "key_export_folder", ""));
        mtvImportValue.setText(PreferenceHelper.getString(getApplicationContext(), "key_import_folder", ""));
        initBacupRestoreContainer();

        String autoIndentTrigger = PreferenceHelper.getString(this,
                "key_auto_indent_trigger",
                PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT);
        // Stored triggers are separated by line breaks; the label joins them with commas, as the
        // trigger dialog does after saving.
        autoIndentTrigger = autoIndentTrigger.replace(System.getProperty("line.separator"), ",");
        mtvAutoIndentTriggerValue.setText(autoIndentTrigger);
        // Only disables the trigger row; the auto indent dialog callback is what re-enables it.
        if (PreferenceHelper.getString(this,
                "key_auto_indent",
                "1").equals("0")) {
            enabelSetting(mllAutoIndentTrigger, false);
        }

        String onenoteDefaultSection = PreferenceHelper.getString(this, "key_onenote_default_section", "");
        mtvOnenoteSectionValue.setText(onenoteDefaultSection);
        // The label is set to the stored size before the bar moves; setProgress then fires
        // onProgressChanged, which replaces the label with the snapped value. A stored 733
        // therefore shows as 730 while 733 stays stored until the next save.
        int imgSize = PreferenceHelper.getInt(getApplicationContext(),
                "key_common_image_size",
                Const.DEFAULT_IMAGE_SIZE);
        mtvCommonImageSizeValue.setText(String.valueOf(imgSize));
        // setMax runs before setProgress so a stored size up to Const.MAX_IMAGE_SIZE is not cut
        // down to the bar's earlier maximum.
        msbImageSize.setMax(Const.MAX_IMAGE_SIZE);
        msbImageSize.setProgress(imgSize);
        boolean isEnable = PreferenceHelper.getBoolean(
                getApplicationContext(),
                "key_common_crop_image_size",
                false);
        // The checkbox itself is always shown; its checked state decides, through
        // setEnableImageSize, whether the label, bar and buttons are visible.
        mcbEnableImageSize.setVisibility(View.VISIBLE);
        mcbEnableImageSize.setChecked(isEnable);
        setEnableImageSize(isEnable);

        initDateFormat();
        initTimeFormat();
        // Both bars start disabled; onTouch enables each one on ACTION_DOWN in its container.
        msbFontSize.setEnabled(false);
        msbImageSize.setEnabled(false);

        mIsPageLoad = true;

        boolean isEnableStampManager = PreferenceHelper.getBoolean(getApplicationContext(), "KEY_UPGRADE_3_STAMP_MANAGER", false);
        // Only hides the lock icon when the stamp manager is unlocked; nothing here makes it
        // visible again.
        if (isEnableStampManager) {
            findViewById(R.id.faLockStampManager).setVisibility(View.GONE);
        }
        // Each call reads that service's own enable key and applies the "1" rule in initSnsEnable.
        initSnsEnable(PostModel.SNS_TYPE_EVERNOTE, "key_sns_enable_post_evernote");
        initSnsEnable(PostModel.SNS_TYPE_TWITTER, "key_sns_enable_post_twitter");
        initSnsEnable(PostModel.SNS_TYPE_FACEBOOK, "key_sns_enable_post_facebook");
        initSnsEnable(PostModel.SNS_TYPE_ONENOTE, "key_sns_enable_post_onenote");
        initSnsEnable(PostModel.SNS_TYPE_MIXI, "key_sns_enable_post_mixi");
    }
    private void initTab() {
        // Five tabs map to the five llTabHost containers in the layout. setup() has to run before
        // addTab when a TabHost is found by id rather than hosted by a TabActivity.
        if(tabhost == null) {
            tabhost = (TabHost) findViewById(android.R.id.tabhost);
            tabhost.setup(); // TabHostを初期化する
            // タブを作成
            TabHost.TabSpec tab1 = tabhost.newTabSpec("tab1");
            tab1.setIndicator(getString(R.string.setting_title_layout));
            tab1.setContent(R.id.llTabHost1);
            tabhost.addTab(tab1);
            // タブを作成
            TabHost.TabSpec tab2 = tabhost.newTabSpec("tab2");
            tab2.setIndicator(getString(R.string.setting_title_edit));
            tab2.setContent(R.id.llTabHost2);
            tabhost.addTab(tab2);
            // タブを作成
            TabHost.TabSpec tab3 = tabhost.newTabSpec("tab3");
            tab3.setIndicator(getString(R.string.setting_title_sns));
            tab3.setContent(R.id.llTabHost3);
            tabhost.addTab(tab3);
            // タブを作成
            TabHost.TabSpec tab4 = tabhost.newTabSpec("tab4");
            tab4.setIndicator(getString(R.string.setting_title_pro));
            tab4.setContent(R.id.llTabHost4);
            tabhost.addTab(tab4);
            // タブを作成
            TabHost.TabSpec tab5 = tabhost.newTabSpec("tab5");
            tab5.setIndicator(getString(R.string.setting_title_about));
            tab5.setContent(R.id.llTabHost5);
            tabhost.addTab(tab5);

            // Starts on the first tab; because of the null guard, later initView calls leave the
            // user on whatever tab they picked.
            tabhost.setCurrentTab(0);
        }

    }

    private void initBacupRestoreContainer() {
        // Off by default. The flag greys out both backup and restore rows, which also stops their
        // clicks, and picks label index 0 for off or 1 for on.
        boolean isBackupRestore = PreferenceHelper.getBoolean(this, PreferenceHelper.KEY_BACKUP_RESTORE_ENABLE, false);

        enabelSetting(mllBackup, isBackupRestore);
        enabelSetting(mllRestore, isBackupRestore);

        String[] msgArrays = getResources().getStringArray(R.array.backup_restore_enable_types);
        if (!isBackupRestore) {
            mtvBackupRestoreValue.setText(msgArrays[0]);
        } else {
            mtvBackupRestoreValue.setText(msgArrays[1]);
        }
        initBackupDate();
    }

    private void initBackupDate() {
        // The help text is always shown; a stored KEY_BACKUP_DATE adds one more line with that
        // date, and an empty or missing date adds nothing.
        String content = getString(R.string.setting_restore_content);
        String backupDate = PreferenceHelper.getString(this, PreferenceHelper.KEY_BACKUP_DATE, "");

        if (!StringUtil.isEmpty(backupDate)) {
            content += System.getProperty("line.separator") + getString(R.string.backup_date, backupDate);
        }
        mtxtRestoreContent.setText(content);

    }

    private void initLoginInfoView() {
        // For each service the row title comes from getLoginActionName applied to the last-login
        // text, and the value shows that text itself; dependent rows are then enabled only while
        // PostModel.isAuth reports that service signed in.
        String lastLoginDateString = mPostModel.getLastLoginDateString(PostModel.SNS_TYPE_EVERNOTE);
        String loginAction = mPostModel.getLoginActionName(lastLoginDateString);
        mtvEvernoteLoginName.setText(loginAction);
        mtvEvernoteLoginValue.setText(lastLoginDateString);
        lastLoginDateString = mPostModel.getLastLoginDateString(PostModel.SNS_TYPE_ONENOTE);
        loginAction = mPostModel.getLoginActionName(lastLoginDateString);
        mtvOnenoteLoginName.setText(loginAction);
        mtvOnenoteLoginValue.setText(lastLoginDateString);
        lastLoginDateString = mPostModel.getLastLoginDateString(PostModel.SNS_TYPE_TWITTER);
        loginAction = mPostModel.getLoginActionName(lastLoginDateString);
        mtvTwitterLoginName.setText(loginAction);
        mtvTwitterLoginValue.setText(lastLoginDateString);
        lastLoginDateString = mPostModel.getLastLoginDateString(PostModel.SNS_TYPE_FACEBOOK);
        loginAction = mPostModel.getLoginActionName(lastLoginDateString);
        mtvFacebookLoginName.setText(loginAction);
        mtvFacebookLoginValue.setText(lastLoginDateString);

        // Page id and picture type rows are usable only while Facebook is signed in; greyed rows
        // also stop receiving clicks because enabelSetting disables the row view.
        boolean isLoginFacebook = mPostModel.isAuth(PostModel.SNS_TYPE_FACEBOOK);
        enabelSetting(mllFacebookPageID, isLoginFacebook);
        enabelSetting(mllFacebookPostImageType, isLoginFacebook);

        // Re-reads the page id without auto-checking; a check change here fires onCheckedChanged,
        // which asks for a page token only once mIsPageLoad is true.
        initFaceBookPageId(false);

        lastLoginDateString = mPostModel.getLastLoginDateString(PostModel.SNS_TYPE_MIXI);
        loginAction = mPostModel.getLoginActionName(lastLoginDateString);
        mtvMixiLoginName.setText(loginAction);
        mtvMixiLoginValue.setText(lastLoginDateString);

        boolean isLoginEver = mPostModel.isAuth(PostModel.SNS_TYPE_EVERNOTE);
        enabelSetting(mllEverEv2, isLoginEver);
        enabelSetting(mllEverDefaultNote, isLoginEver);
        enabelSetting(mllEverNotebookOrder, isLoginEver);
        enabelSetting(mllEverEmptyTitle, isLoginEver);
        enabelSetting(mllEverTagConvert, isLoginEver);

        enabelSetting(mllEverSameNoteAction, isLoginEver);
        enabelSetting(mllEverInsertLocate, isLoginEver);
        // Insert location is enabled with the rest of the Evernote rows, then disabled again when
        // same-note action is "1"; while signed out it stays disabled either way.
        if (isLoginEver) {
            if (PreferenceHelper.getString(this,
                    "key_ever_update_same_note",
                    "0").equals("1")) {
                enabelSetting(mllEverInsertLocate, false);
            }
        }
        enabelSetting(mllCommonEvernoteInsertDateFormatName,isLoginEver);
        enabelSetting(mllCommonEvernoteAfterDateFormatName,isLoginEver);
        enabelSetting(mllCommonEvernoteInsertNewLineName,isLoginEver);
        enabelSetting(mllCommonEvernoteAfterNewLineName,isLoginEver);



        // Message dividing rows for each service follow that service's sign-in state alone, with
        // no other setting involved.
        boolean isTwitterLogin = mPostModel.isAuth(PostModel.SNS_TYPE_TWITTER);
        enabelSetting(mllTwitterDivideMsg, isTwitterLogin);
        enabelSetting(mllTwitterDivideMsgOrder, isTwitterLogin);

        boolean isMixiLogin = mPostModel.isAuth(PostModel.SNS_TYPE_MIXI);
        enabelSetting(mllMixiDivideMsg, isMixiLogin);
        enabelSetting(mllMixiDivideMsgOrder, isMixiLogin);

        boolean isOnenoteLogin = mPostModel.isAuth(PostModel.SNS_TYPE_ONENOTE);
        enabelSetting(mllOnenoteSection, isOnenoteLogin);
        enabelSetting(mllOnenoteEmptyTitle, isOnenoteLogin);
        enabelSetting(mllOnenoteTagToSection, isOnenoteLogin);
    }

    // recursively enables or greys out the layout and its text/checkbox children
    private void enabelSetting(LinearLayout llview, boolean enabled) {
        // Children are matched by exact simple class name, so only plain TextView, CheckBox and
        // LinearLayout are handled; subclasses and other widgets such as Switch keep their state.
        // TextViews only change colour, CheckBoxes are also disabled, and nested LinearLayouts are
        // handled by a recursive call that also disables them. A null layout is ignored.
        if (llview != null) {
            llview.setEnabled(enabled);
            int chCnt = llview.getChildCount();
            if (chCnt != 0) {
                for (int chIndex = 0; chIndex < chCnt; chIndex++) {
                    View v = llview.getChildAt(chIndex);
                    // Both states set an explicit colour, so enabling a row again restores the
                    // enabled colour instead of leaving the disabled one.
                    if (v.getClass().getSimpleName().equals(TextView.class.getSimpleName())) {
                        int textColor = Color.parseColor("#111111");
                        TextView tv = (TextView) v;
                        if (!enabled) {
                            textColor = Color.parseColor("#cccccc");
                        }
                        tv.setTextColor(textColor);
                    } else if (v.getClass().getSimpleName().equals(CheckBox.class.getSimpleName())) {
                        v.setEnabled(enabled);
                        int textColor = Color.parseColor("#111111");
                        if (!enabled) {
                            textColor = Color.parseColor("#cccccc");
                        }
                        CheckBox cb = (CheckBox) v;
                        cb.setTextColor(textColor);
                    } else if (v.getClass().getSimpleName().equals(LinearLayout.class.getSimpleName())) {
                        enabelSetting((LinearLayout) v, enabled);
                    }
                }
            }
        }
    }

    @Override
    protected void initModel() {
        // Creates the PostModel that the login methods here read, bound to the application context
        // and this activity; initLoginInfoView and actionLoginSwitch need it to exist first.
        mPostModel = new PostModel(getApplicationContext(), this);
    }

    @Override
    protected void setFontSize(int n, boolean isSave) {
        // The base class applies and, with isSave, saves the size; this override then mirrors the
        // number into this screen's label.
        super.setFontSize(n, isSave);
        mtvCommonFontSizeValue.setText(String.valueOf(n));
    }

    @Override
    protected void setDefaultFontsize() {
        super.setDefaultFontsize();
        // Reads the bar after the base reset, so the label shows whatever value the base class put
        // on the font bar.
        mtvCommonFontSizeValue.setText(String.valueOf(msbFontSize.getProgress()));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        // By the time the finger lifts, onProgressChanged has already snapped the bar, so the
        // saved value is a multiple of 10 or the minimum; this is where a drag gets saved. The
        // secondary progress is set to the saved value.
        if (seekBar == msbImageSize) {
            int progress = seekBar.getProgress();
            setImageSize(progress, true);
            mtvCommonImageSizeValue.setText(String.valueOf(progress));
            seekBar.setSecondaryProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Subtracting the remainder rounds down: 347 becomes 340 and 99 becomes 90, and any result
        // below Const.MIN_IMAGE_SIZE is raised to it. The snapped value moves the bar and label
        // without saving.
        if (seekBar == msbImageSize) {
            // snap to a multiple of 10, no smaller than 100
            int n = progress % 10;
            n = progress - n;
            if (n < Const.MIN_IMAGE_SIZE) {
                n = Const.MIN_IMAGE_SIZE;
            }
            setImageSize(n, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Service switches store "0" when on and "1" when off, the inverse of the checked flag;
        // the two checkboxes below store the boolean itself.
        String settingValue = "0";
        if (!isChecked) {
            settingValue = "1";
        }
        if (v == mcbEnableImageSize) {
            PreferenceHelper.saveBoolean(getApplicationContext(),
                    "key_common_crop_image_size",
                    isChecked);
            setEnableImageSize(isChecked);
        } else if (v == mcbEnableFacebookPage) {
            PreferenceHelper.saveBoolean(getApplicationContext(),
                    PreferenceHelper.KEY_FACEBOOK_PAGE_ID_ENABLE,
                    isChecked);
            // Checking the box with no page id stored opens the page id screen; authFacebookPageId
            // skips an empty id, so no token is requested until an id exists.
            String id = PreferenceHelper.getFacebookPageId(getApplicationContext());
            if (StringUtil.isEmpty(id)) {
                if (isChecked) {
                    showFacebookPageId();
                }
            }
            // Only after the first initView does checking the box ask for a page token, so
            // restoring the saved state on load does not send a request.
            if (mIsPageLoad&& isChecked) {
                authFacebookPageId();
            }
        } else if (v == swSnsEnableEvernote) {
            // Each toggle saves and then rebuilds the whole screen so the service's container
            // visibility and the rows tied to it are redrawn.
            PreferenceHelper.saveString(getApplicationContext(),
                    "key_sns_enable_post_evernote",
                    settingValue);
            initView();
        } else if (v == swSnsEnableTwitter) {
            PreferenceHelper.saveString(getApplicationContext(),
                    "key_sns_enable_post_twitter",
                    settingValue);
            initView();
        } else if (v == swSnsEnableFacebook) {
            PreferenceHelper.saveString(getApplicationContext(),
                    "key_sns_enable_post_facebook",
                    settingValue);
            initView();
        } else if (v == swSnsEnableOnenote) {
            PreferenceHelper.saveString(getApplicationContext(),
                    "key_sns_enable_post_onenote",
                    settingValue);
            initView();
        } else if (v == swSnsEnableMixi) {
            PreferenceHelper.saveString(getApplicationContext(),
                    "key_sns_enable_post_mixi",
                    settingValue);
            initView();
        }
    }

    private void setEnableImageSize(boolean isChecked) {
        // Hides or shows the label, bar and three buttons together; the checkbox stays visible so
        // the feature can be turned back on.
        int visibilityState = View.VISIBLE;
        if (!isChecked) {
            visibilityState = View.GONE;
        }
        mtvCommonImageSizeValue.setVisibility(visibilityState);
        msbImageSize.setVisibility(visibilityState);
        mbtnDefaultImageSize.setVisibility(visibilityState);
        mbtnSeekPlus.setVisibility(visibilityState);
        mbtnSeekMinus.setVisibility(visibilityState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view's normal handling, so the same press still
        // reaches the row or the bar after enabling it.
        int action = event.getAction();
        if (v == mllFontSize) {
            if (action == MotionEvent.ACTION_DOWN)
            {
                msbFontSize.setEnabled(true);
            }
        } else if (v == mllImageSize) {
            if (action == MotionEvent.ACTION_DOWN) {
                // A hidden image bar is not enabled by a press on its row, so it stays disabled
                // until the size feature is turned on and the row is pressed again.
                if(msbImageSize.getVisibility() == View.VISIBLE) {
                    msbImageSize.setEnabled(true);
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base teardown, the reverse of onCreate, where it is
        // added after the base setup.
        super.removeReceiver();
        super.onDestroy();
    }
}
