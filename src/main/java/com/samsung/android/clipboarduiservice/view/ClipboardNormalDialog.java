/*
 * Shows the clipboard history as a bottom-anchored dialog whose sliding drawer holds a staggered
 * grid of clip cards that can be selected, locked, deleted or cleared. The clipboard manager talks
 * to it through ClipboardWorkingFormUiInterfaceImp, and each backing ClipboardData is converted
 * into a ClipboardUIData in mUIDataList, which ClipAdapter renders. Binder calls and the
 * background sync thread hand view refreshes to mHandler as messages. Insert and delete animations
 * snapshot child coordinates into mViewPosition before the grid changes and slide cards from their
 * old slots after relayout. A receiver and a phone listener, registered when the dialog starts and
 * removed in onStop, dismiss it on system events.
 */
package com.samsung.android.clipboarduiservice.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersonaManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardDataUiEvent;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.IClipboardDataList;
import android.sec.clipboard.data.file.FileManager;
import android.sec.clipboard.data.file.WrapFileClipData;
import android.sec.clipboard.data.list.ClipboardDataHtml;
import android.sec.clipboard.data.list.ClipboardDataUri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.clipboarduiservice.ClipboardUIService;
import com.samsung.android.clipboarduiservice.R;
import com.samsung.android.clipboarduiservice.data.ClipboardUIData;
import com.samsung.android.clipboarduiservice.util.GetFWResource;
import com.samsung.android.feature.FloatingFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lifecycle order matters here. The constructor only stores the context and the owning service.
 * The first show() runs onCreate, which builds the views and registers the UI interface with mCbm,
 * and then onStart, which opens the drawer. After that show() starts a data sync. dismiss()
 * unregisters the interface and notifies the service, and onStop frees bitmaps and listeners.
 * mUIDataList is written both from the sync thread and from binder calls.
 */
public class ClipboardNormalDialog extends Dialog {
    private static final String TAG = "ClipboardNormalDialog";
    /**
     * True only on eng builds, and gates the verbose logging throughout the class.
     */
    private static final boolean DEBUG = "eng".equals(Build.TYPE);
    private static final boolean mIsSupportLockFunc = true;
    
    /**
     * Coordinates of the grid's visible children, indexed by child index. They are captured just
     * before a change, and captured again after relayout when inserting. The add and delete
     * animations work out each card's start offset from the slot recorded for a neighbouring
     * child.
     */
    private ArrayList<ViewPoint> mViewPosition;
    ClippedStaggeredGridView mStagGrid = null;
    LinearLayout mContentPanel;
    BaseAdapter mAdapter = null;
    boolean mGridViewAniGoingOn = false;
    /**
     * Number of cards the adapter reports, capped at 20 by setClipboardDataListChange and
     * getCount. Comparing it with the new list size picks the add or the delete animation.
     */
    private int mDataCount = 0;
    /**
     * Set when a list change grows the count or keeps it the same. The next global layout plays
     * the insert animation and clears it. mDeleteScenario likewise marks a shrinking change and is
     * cleared on the layout that follows.
     */
    private boolean mAddScenario = false;
    private boolean mDeleteScenario = false;
    /**
     * Stays false until 100 ms after the first sync ends. Until then the grid's touch listener
     * consumes every touch, so cards that are still loading cannot be tapped or scrolled.
     */
    private boolean mScrollEnable = false;
    private int mDeleteCount = 0;
    private ClipboardExManager mCbm = null;
    private IClipboardDataUiEvent mClipboardDataUiEvent = null;
    private ClipboardWorkingFormUiInterfaceImp mClipboardWorkingFormUiInterface = null;
    private IClipboardDataList mClipboardDataList = null;
    private PopupMenu mPopupMenu = null;
    final InputMethodService.Insets mTmpInsets = new InputMethodService.Insets();
    final int[] mTmpLocation = new int[2];
    int mGridItemWidth = 0;
    int mGridItemHeight = 0;
    int mHTMLImageWidth = 0;
    int mHTMLImageHeight = 0;
    int mHTMLImagePadding = 0;
    int mItemPadding = 0;
    int mItemMinHeight = 0;
    int mItemMaxHeight = 0;
    int mItemWidth = 0;
    /**
     * One entry per visible position, null while that position has not been converted yet. It is
     * wrapped in a synchronized list because the sync thread sets entries while the main thread
     * reads them.
     */
    private List<ClipboardUIData> mUIDataList = Collections.synchronizedList(new ArrayList<ClipboardUIData>());
    private int mClipBoardHeight = 0;
    private int mClipBoardPanelHeight = 0;
    /**
     * Starts as Configuration.ORIENTATION_PORTRAIT. onCreate sets the real value, and show()
     * compares against it.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mDeleteAnimDelay = 0;
    private IClipboardDataPasteEvent mCurrentPasteEvent = null;
    /**
     * Adapter position of the card chosen by long press or by the delete popup, -1 until one is
     * chosen. Deletion, locking and analytics all act on this index.
     */
    private int mSelectedIndex = -1;
    private int mSelectedX = 0;
    private int mSelectedY = 0;
    private int mScrollY = 0;
    /**
     * First adapter position that was visible when the selection or snapshot was taken.
     * Subtracting it from a position gives the child index used with mViewPosition.
     */
    private int mFirstPosition = 0;
    private boolean mIsLogging = false;
    private boolean mIsProtect = false;
    /**
     * Message codes for mHandler. sendMessage drops a still-pending message with the same code
     * before queueing, so a burst collapses into one handling.
     */
    private static final int MSG_NOTIFY_ADAPTER = 1;
    private static final int MSG_SHOW_PROTECTED = 2;
    private static final int MSG_NOTIFY_SYNC_START = 3;
    private static final int MSG_NOTIFY_SYNC_END = 4;
    private static final int MSG_DISMISS_DIALOG = 5;
    final int ADD_ITEM = 1;
    /**
     * Upper bound on locked clips. isProtectedPossible refuses a new lock once this many are
     * locked, and the limit is also formatted into the refusal toast.
     */
    final int MAX_PROTECTED_COUNT = 10;
    /**
     * Broadcast actions registered in initClipboardNormalDialog. The receiver maps each one either
     * to a full dismiss or to closing only the clear dialog and the delete popup.
     */
    private static final String mDismissIntentFromSIP = "DismissClipboardDialogFromIMMService";
    private static final String mDismissIntentFromShortCut = "com.android.internal.policy.impl.sec.UserActivityByShortcut";
    private static final String mDismissIntentFromStatusBar = "DismissClipboardDialogFromPhoneStatusBar";
    private static final String mDismissIntentFromAircommand = "com.sec.android.intent.action.AIR_BUTTON";
    private static final String mDismissIntentFromHomeTripleClick = "com.samsung.action.HOME_TRIPLE_CLICK";
    private static final String mDismissIntentFromUSPM = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
    /**
     * When either this flag or mShouldBeDismissed is set, onConfigurationChanged skips re-creating
     * the dialog and clears this flag. mShouldBeDismissed also makes the user-present broadcast
     * dismiss the dialog instead of showing it again.
     */
    private boolean mCalledDismissIntentFromSIPFlag = false;
    private boolean mShouldBeDismissed = false;
    /**
     * When false, dismiss() skips the dismissClipboardDialog broadcast; it is set through
     * enabledDismissIntent.
     */
    private boolean mEnabledDismissIntent = true;
    private boolean mIsInstalledSMemo = false;
    private boolean mIsInstalledSNote = false;
    private boolean mIsInstalledMemo = false;
    final String CLIPS_INFO          = "clips.info";
    final String SHARED_CLIPS_INFO   = "shared_clips.info";
    final String CLIPS_CLEARED_BROADCAST = "com.samsung.knox.clipboard.clipscleared";
    final String CLIP_REMOVED_BROADCAST = "com.samsung.knox.clipboard.clipremoved";
    final String KNOX_VERSION        = "2.0";
    private ClipboardUIService mClipboardUIService = null;
    private Context mContext = null;
    final int mTextViewMaxLinePort = 4;
    final int mTextViewMaxLineLand = 4;
    private boolean mIsDarkTheme = true;
    private boolean mIsAddedFilter = false;
    /**
     * True from the start of a delete animation until the item is removed. Whichever of
     * onAnimationEnd and dismiss() runs first performs the removal and clears this flag, so the
     * other one skips it and the item is removed once.
     */
    private boolean mIsDeletingItem = false;
    /**
     * Set and cleared on the handler thread by the sync start and end messages. While it is set,
     * long-press menus are ignored and the drawer, arrow and clear button are locked.
     */
    protected boolean mSyncIsOnGoing = false;
    protected boolean mAnimationIsOnGoing = false;
    /**
     * Records a syncClipboardData call that arrived during a running sync. The sync end message
     * then runs one more sync so the newest data is shown.
     */
    private boolean mNeedSyncAfterFinish = false;
    private boolean mUpdatingView = false;
    private int mIsShowButtonBackground = 0;
    private boolean mIsMobileKeyPadSetted = false;
    /**
     * Set during a clear-all so the adapter refresh does not ask mCbm to dismiss the dialog when
     * the list becomes empty. The clear dialog schedules its own delayed dismiss instead, and
     * show() resets this flag.
     */
    private boolean mIsRemoveAllCalled = false;
    
    private View mArrowView = null;
    /**
     * Tint applied to the arrow background while the drawer is pressed or dragged. It is removed
     * on any other touch action and when the dialog is shown again.
     */
    private PorterDuffColorFilter mArrowViewFilter = 
        new PorterDuffColorFilter(Color.parseColor("#00b8d4"),PorterDuff.Mode.SRC_ATOP);
    private Button mClearButton = null;
    private ClearConfirmDialog mClearDialog = null;
    private String mClearDialogContent = null;
    private TextView mNoItemTextView = null;
    
    /**
     * Text sizing limits read from resources while the dialog is constructed. settingBodyView and
     * getTextSize use them to choose among the smallest, mid and biggest sizes and the line caps.
     */
    private final int mMinFontSize = getContext().getResources().
            getDimensionPixelSize(R.dimen.clipboard_item_text_size_smallest);
    private final int mMaxFontSize = getContext().getResources().
            getDimensionPixelSize(R.dimen.clipboard_item_text_size_biggest);
    private final int mMidFontSize = getContext().getResources().
            getDimensionPixelSize(R.dimen.clipboard_item_text_size_mid);
    /**
     * Usable text width inside a card: the item width minus the text's left and right padding.
     * getTextLine wraps text against one pixel less than this.
     */
    private final int mTextViewWidth = (int) getContext().getResources().
            getDimension(R.dimen.clipboard_item_width) - 
            (int) getContext().getResources().getDimension(R.dimen.clipboard_item_text_padding_left) -
            (int) getContext().getResources().getDimension(R.dimen.clipboard_item_text_padding_right); 
    private final int mMaxTextViewHeight = (int) getContext().getResources()
            .getDimension(R.dimen.clipboard_item_textview_height_biggest);
    private final int mMinTextViewHeight = (int) getContext().getResources()
            .getDimension(R.dimen.clipboard_item_textview_height_smallest);
    private final int mBigLineCount = getContext().getResources().
            getInteger(R.integer.clipboard_gridview_text_biggest_line);
    private final int mSmallLineCount = getContext().getResources().
            getInteger(R.integer.clipboard_gridview_text_smallest_line);        
    /**
     * Texts longer than this many characters skip measuring and are treated as needing
     * mSmallLineCount lines, which selects the smallest font.
     */
    private final int mMinSizeDecisionLength = getContext().getResources().
            getInteger(R.integer.clipboard_gridview_text_mix_size_decision_length);
    private final String mTalkbackImage =  getContext().getString(R.string.clipboad_item_talkback_image);
    private final String mTalkbackImageAndText = getContext().getString(R.string.clipboad_item_talkback_image_and_text);
    private final String mMultipleUriFormat = getContext().getResources().
            getString(R.string.clipboard_multiple_uri_count_text);
 
    /**
     * Runs on the main thread for the actions registered in initClipboardNormalDialog. Each branch
     * either closes this dialog, closes only its sub-dialogs, or asks mCbm to show the dialog
     * again.
     */
    private BroadcastReceiver mBroadCastListener = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive, action : " + action);
            
            // For ACTION_CLOSE_SYSTEM_DIALOGS the reason decides. Home and recents dismiss, and
            // global actions close only the sub-dialogs. A reason of lock, in any letter case,
            // keeps everything open, and every other reason, including a missing one, dismisses.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                final String reason = intent.getStringExtra("reason");
                Log.i(TAG, "reason :" + reason);
                if("homekey".equals(reason)){
                    dismiss();
                }else if("recentapps".equals(reason)){
                    dismiss();                
                }else if("globalactions".equals(reason)){
                    dismissClearDialog();
                    dismissDeletePopupMenu();
                }else if(!"lock".equalsIgnoreCase(reason)){
                    dismiss();
                }else if (reason == null) {
                    dismiss();
                }    
            }else if(Intent.ACTION_USER_SWITCHED.equals(action)){
                dismiss();
            }else if(mDismissIntentFromSIP.equals(action)){
                // no action for this intent
            }else if(mDismissIntentFromStatusBar.equals(action)){
                dismiss();
            }else if(mDismissIntentFromShortCut.equals(action)){
                dismiss();
            }else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if(mCbm != null && !mShouldBeDismissed){
                    mCbm.showDialog();
                }else {
                    dismiss();
                }
            }else if(mDismissIntentFromAircommand.equals(action)){
                dismissClearDialog();
                dismissDeletePopupMenu();
            }else if(mDismissIntentFromHomeTripleClick.equals(action)){
                dismissClearDialog();
                dismissDeletePopupMenu();
            }else if(mDismissIntentFromUSPM.equals(action)){
                dismiss();
            }
        }        
    };
    
    /**
     * Closes the dialog when a call starts ringing; other call states are only logged. It is
     * registered in initClipboardNormalDialog and unregistered in onStop.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (DEBUG)
                android.util.secutil.Log.i(TAG, "clipboard onCallStateChanged state=" + state);

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (DEBUG)
                    android.util.secutil.Log.i(TAG, "clipboard dialog get TelephonyManager.CALL_STATE_RINGING");

                dismiss();
            }
        }
    };
    
    boolean mIsShowingContextmenu = false;
    Menu mShowingMenu;
    /**
     * Constructor
     * 
     * @param context Context 
     * @param cuiservice ClipboardUIService
     */   
    public ClipboardNormalDialog(Context context, ClipboardUIService cuiservice) {
        // Besides the theme taken from GetFWResource, only the context and the owning service are
        // kept here; the views are built in onCreate.
        super(context, GetFWResource.getTWClipboardTheme());

        mContext = context;
        mClipboardUIService = cuiservice;
    }

    /**
     * Returns true only when PersonaManager reports version 2.0 and the current persona id from
     * mCbm names an existing persona that is not a BBC container. It needs mCbm to be set, so it
     * is only usable once onCreate or dismiss has fetched the manager.
     */
    boolean isKnoxTwoEnabled() {
        if (!KNOX_VERSION.equals(PersonaManager.getKnoxInfo().getString("version"))) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "'ro.build.knox.container' system property is not set to '"+ KNOX_VERSION + "', hence return false");
            return false;
        }

        PersonaManager mPersonaManager = (PersonaManager) mContext.getSystemService("persona");
        // The persona id is read with the caller's binder identity cleared, and the identity is
        // restored right after. This way the query runs under this process's own identity even
        // inside a binder call.
        long ident = Binder.clearCallingIdentity();
        int currUser = mCbm.getPersonaId();
        Binder.restoreCallingIdentity(ident);

        if (mPersonaManager != null && mPersonaManager.exists(currUser) == false) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "Current user is a USER, hence return false");
            return false;
        }

        if (PersonaManager.isBBCContainer(currUser)) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "Current user is BBC, hence return false");
            return false;
        }

        if (DEBUG) android.util.secutil.Log.i(TAG, "Current user is a persona, hence return true");
        return true;
    }

    /**
     * Picks the dark or light device-default alert theme from mIsDarkTheme. Each call replaces
     * mClearDialog with a new dialog that is not shown yet.
     */
    private void createClearConfirmDialog(Context context) {
        if (mIsDarkTheme) {
            mClearDialog = new ClearConfirmDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            mClearDialog = new ClearConfirmDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);        
        }
    }
    
    /**
     * on Create
     * 
     * @param savedInstanceState  Bundle
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the receiver and the phone listener first and sets mIsAddedFilter, which tells
        // the onStart that follows not to register them a second time.
        initClipboardNormalDialog();
        
        mIsLogging = FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"); 
        // The ro.build.scafe.cream property chooses the theme. The value black selects the dark
        // variants of the clear dialog, the popup and the toasts. Any other value, including an
        // unset property, selects light.
        if(SystemProperties.get("ro.build.scafe.cream").equals("black"))
            mIsDarkTheme = true;
        else
            mIsDarkTheme = false;
 
        // Not focusable, so the clipboard window never takes key input focus from the window
        // beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // Sizes are cast from float dimensions to whole pixels by truncation; for example, 120.7
        // px becomes 120.
        mClipBoardHeight =
                (int)getContext().getResources().
                getDimension(R.dimen.clipboard_slidingDrawer_height);
        mClipBoardPanelHeight =
                (int)getContext().getResources().
                getDimension(R.dimen.clipboard_panel_height);
        
        mGridItemWidth = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_gridview_item_width);
        mGridItemHeight = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_gridview_item_height);
        mHTMLImageWidth = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_html_image_width);
        mHTMLImageHeight = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_html_image_height);
        mHTMLImagePadding = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_html_image_padding);
        mItemPadding = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_padding);
        mItemMinHeight = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_min_height);
        mItemMaxHeight = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_max_height);
        mItemWidth = (int)getContext().getResources().
                getDimension(R.dimen.clipboard_item_width);
        // Replaces the field's default of 3 with the resource value before the grid is configured
        // below.
        mColumnCount = getContext().getResources().
                getInteger(R.integer.clipboard_gridview_column);
        mClearDialogContent = getContext().getResources().
                getString(R.string.clipboard_clear_dialog_content);

        // Reads the show_button_background system setting. A nonzero value selects the _show
        // background drawable for the clear button. A value of 0 selects the plain drawable and
        // forces the button to the panel height.
        mIsShowButtonBackground = Settings.System.getInt(mContext.getContentResolver(),
                "show_button_background", 0);
        // A visible hardware keyboard makes updateDrawerHeight use the fixed mobile-keypad height.
        mIsMobileKeyPadSetted = getContext().getResources().
                getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        
        // Remembers the orientation the layout was built for; show() compares against it, and the
        // analytics value depends on it. Any orientation that is not landscape is stored as
        // portrait.
        Configuration config = getContext().getResources().getConfiguration();
        if (config != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            else
                mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        Window theWindow = this.getWindow();
        // The window is anchored to the bottom and stretched across the screen, with a transparent
        // background so only the drawer's own views are drawn.
        theWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        theWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (DEBUG) android.util.secutil.Log.d(TAG, "Width :"+ mGridItemWidth + " Height :"+ mGridItemHeight);

        setContentView(R.layout.clipboard_normal_staggered_dialog);
        
        mViewPosition = new ArrayList<ViewPoint>(); 
        // The grid lays cards out in mColumnCount columns with mItemPadding between them.
        mStagGrid = (ClippedStaggeredGridView) findViewById(R.id.clipboard);
        mStagGrid.setColumnCount(mColumnCount);
        mStagGrid.setItemMargin(mItemPadding);
        // Runs after every layout pass of the grid. It ends a pending delete scenario, plays the
        // insert animation when mAddScenario is set, and always resets the stagger delay so the
        // next animation starts from zero.
        mStagGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {

                // The delete slide is started from getView during this layout, so the flag is
                // turned off now that the new layout exists.
                if (mDeleteScenario) {
                    mDeleteScenario = !mDeleteScenario;
                    mStagGrid.setDeleteScenario(mDeleteScenario);
                }

                // Re-snapshots the child positions after the insert has been laid out, so
                // mViewPosition now holds the new slots.
                if (mAddScenario) {
                    int childCount = mStagGrid.getChildCount();

                    mViewPosition.clear();

                    for (int i = 0; i < childCount; i++) {
                        int viewX = (int) mStagGrid.getChildAt(i).getX();
                        int viewY = (int) mStagGrid.getChildAt(i).getY();
                        mViewPosition.add(new ViewPoint(viewX, viewY));
                    }

                    for (int position = 0; position < childCount; position++) {
                        View itemView = mStagGrid.getChildAt(position);

                        // Child 0 fades in after 100 ms. Every other card starts where the
                        // previous child now sits and slides into its own slot.
                        if (position == 0) {
                            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), 
                                    R.anim.clipboard_fade_in);
                            fadeIn.setStartOffset(100);
                            itemView.setAnimation(fadeIn);
                            itemView.startAnimation(fadeIn);
                        } else {
                            int preX = mViewPosition.get(position).x;
                            int preY = mViewPosition.get(position).y;
                            int x = mViewPosition.get(position - ADD_ITEM).x;
                            int y = mViewPosition.get(position - ADD_ITEM).y;

                            // The start offset is the previous slot minus this slot. With child 0
                            // at x 0 and child 1 at x 300, child 1 starts 300 px to the left, so
                            // each card appears to move forward one slot.
                            TranslateAnimation trans = new TranslateAnimation(x - preX, 0, y - preY, 0);
                            trans.setDuration(300);
                            trans.setInterpolator(new AccelerateInterpolator());
                            // Each card waits 30 ms longer than the one before it: children 1, 2
                            // and 3 start after 30, 60 and 90 ms.
                            trans.setStartOffset(mDeleteAnimDelay += 30);
                            itemView.setAnimation(trans);
                            itemView.startAnimation(trans);
                        }
                    }
                    
                    // Cleared here and on the grid, so later layouts such as those from scrolling
                    // do not replay the insert animation.
                    mAddScenario = false;
                    mStagGrid.setAddScenario(mAddScenario);
                }

                mDeleteAnimDelay = 0;
            }
        });

        mStagGrid.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                android.util.secutil.Log.i(TAG, "Scroll changed!!");
            }
        });
        
        // Returning true consumes the touch, so the grid ignores touches until mScrollEnable is
        // set after the first sync.
        mStagGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !mScrollEnable;
            }
        });
        
        // mCbm may already have been set by an earlier dismiss(). The clipboardEx system service
        // is looked up only when it is missing.
        if(mCbm == null){
            mCbm = (ClipboardExManager)getContext().getSystemService("clipboardEx");
        }
        
        // Registering the interface lets mCbm push the data list, the UI event handle and change
        // notices into this dialog; dismiss() unregisters it. The adapter is created only once
        // setClipboardDataMgr arrives.
        mClipboardWorkingFormUiInterface = new ClipboardWorkingFormUiInterfaceImp();
        
        if(mCbm != null){
            mCbm.RegistClipboardWorkingFormUiInterface(mClipboardWorkingFormUiInterface);
        }
        
        // Full width, with the height taken from the content, so the drawer height set by
        // updateDrawerHeight determines the window height.
        theWindow.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without a drawer in the layout, its height, arrow, close handling and touch feedback are
        // all skipped.
        mClipDrawer = (TwSlidingDrawer)findViewById(R.id.slidingdrawer);
        if(mClipDrawer != null){            
            updateDrawerHeight();
            
            mArrowView = findViewById(R.id.panel_arrow);
            // The arrow's spoken description joins the air-view text, the button label and the
            // title description.
            mArrowView.setContentDescription((mContext.getResources().
                    getString(R.string.clipboard_airview_content)) + " " + 
                    mContext.getResources().getString(R.string.clipboard_dialog_button) + ", " +
                    mContext.getResources().getString(R.string.clipboard_title_description));
            mArrowView.setTooltipText(mContext.getResources().getString(R.string.clipboard_airview_content));
            
            // Closing the drawer by hand is treated as closing the whole dialog.
            mClipDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                public void onDrawerClosed() {
                    if (DEBUG) android.util.secutil.Log.i(TAG, "called setOnDrawerCloseListener.onDrawerClosed()");
                    dismiss();
                }
            });

            // Gives a click sound and the arrow tint as touch feedback. It returns false so the
            // drawer still handles the gesture itself.
            mClipDrawer.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press inside the visible no-items text gives no sound and no tint.
                            if (mNoItemTextView != null && mNoItemTextView.getVisibility() == View.VISIBLE) {
                                Rect rc = new Rect();
                                mNoItemTextView.getGlobalVisibleRect(rc);
                                if (rc.contains((int)event.getX(), (int)event.getY())) {
                                    break;
                                }
                            }
                            
                            // Sound effects are enabled only around this one click, so the drawer
                            // stays silent otherwise. Because there is no break, ACTION_DOWN
                            // continues into the ACTION_MOVE case and also applies the tint.
                            v.setSoundEffectsEnabled(true);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            v.setSoundEffectsEnabled(false);
                            
                        case MotionEvent.ACTION_MOVE:
                            if (mArrowView != null && mArrowView.getBackground() != null)
                                mArrowView.getBackground().setColorFilter(mArrowViewFilter);
                            break;
                        // Up, cancel and every other action remove the tint.
                        default:

                            if (mArrowView != null && mArrowView.getBackground() != null)
                                mArrowView.getBackground().clearColorFilter();
                            break;
                    }

                    return false;
                }
            });
        }
        
        // Sets the window type, the all-users flag, the title and the animation style on the
        // window's attributes.
        rebuildView();

        FrameLayout arrowFrame = (FrameLayout)findViewById(R.id.arrow_focus_area);
        if(arrowFrame != null){
            arrowFrame.setFocusable(true);
            arrowFrame.setContentDescription(mContext.getResources().
                        getString(R.string.clipboard_title_description));
        }
        // This lookup comes after the drawer touch listener is installed; the listener checks the
        // field for null before using it.
        mNoItemTextView = (TextView)findViewById(R.id.noItemTextView);
        
        mClearButton = (Button)findViewById(R.id.clearButton);
        if (mClearButton != null) {
            if (mIsShowButtonBackground != 0) {
                mClearButton.setBackground(mContext.getResources().
                        getDrawable(R.drawable.clipboard_panel_toggle_btn_bg_show));
            } else {
                mClearButton.setBackground(
                        mContext.getResources().getDrawable(R.drawable.clipboard_panel_toggle_btn_bg));
                mClearButton.setHeight((int)mContext.getResources().
                        getDimension(R.dimen.clipboard_panel_height));
            }
            mClearButton.setSelected(true);
            mClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any open confirmation is closed first, so repeated taps do not stack two
                    // dialogs.
                    dismissClearDialog();
                    showClearConfirmDialog();
                }
            });
        }
        
        // The clear button starts hidden when every item is locked or there are none, and the
        // no-items text appears only when the list is empty. Example: three items that are all
        // locked hide the button but leave the text hidden.
        boolean isAllDisabled = true;
        if(mCbm != null) {
            int dataCount = mCbm.getDataListSize();
            for(int i = 0; i < dataCount; i++) {
                if(!isCheckProtectedItem(i)) {
                    if(DEBUG)android.util.secutil.Log.i(TAG, "some item is not unlocked..." +
                            "index :" + i);
                    isAllDisabled = false;
                    break;
                }
            }
            
            if (isAllDisabled && mClearButton != null)  {
                mClearButton.setVisibility(View.GONE);
            } 
    
            if (isAllDisabled && mNoItemTextView != null && dataCount <= 0) {
                mNoItemTextView.setVisibility(View.VISIBLE);
            } 
        }
    }
    
    private TwSlidingDrawer mClipDrawer;
    /**
     * Default column count, replaced in onCreate by the clipboard_gridview_column resource.
     */
    int mColumnCount = 3;
    
    /**
     * Sets the drawer to the panel header plus the body height. A hardware keyboard uses one fixed
     * height. Otherwise the default body height is replaced by the keyboard height stored per user
     * for the current orientation. Example: a header of 48 and a stored height of 300 give a 300
     * px drawer with a 252 px body.
     */
    private void updateDrawerHeight() {
        ViewGroup.LayoutParams lp = mClipDrawer.getLayoutParams();
        
        int headerHeight = (int)getContext().getResources().getDimension(R.dimen.clipboard_panel_height);
        int height = 0;

        if (mIsMobileKeyPadSetted) {
            Log.d(TAG, "Mobile keypad is setted.");
            height = (int)getContext().getResources().
                    getDimension(R.dimen.clipboard_total_height_mobile_keypad);
        } else {
            height = headerHeight + (int)getContext().getResources()
                    .getDimension(R.dimen.clipboard_content_panel_height);
            String name;
            if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "updateDrawerHeight() port");
                name = "com.sec.android.inputmethod.height";
            } else {
                Log.d(TAG, "updateDrawerHeight() land");
                name = "com.sec.android.inputmethod.height_landscape";
            }
            
            // The setting is read for mCbm's persona id. If it is missing, the header-plus-default
            // height stays and the body keeps its layout height.
            try {
                int tempHeight = Settings.System.getIntForUser(getContext().getContentResolver(),
                        name, mCbm.getPersonaId());

                // Only a stored height that differs from the default resizes the body, which is
                // set to the total minus the header.
                if (tempHeight != height) {
                    height = tempHeight;
                    LinearLayout bodyLayout = (LinearLayout)findViewById(R.id.clipBoardBottomPanel);
                    ViewGroup.LayoutParams bodylp = bodyLayout.getLayoutParams();
                    bodylp.height = height - headerHeight;
                    bodyLayout.setLayoutParams(bodylp);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.d(TAG, "height couldn't get at " + name);
            }
        }
        
        lp.height = height;
        Log.d(TAG, "height : " + height);
        mClipDrawer.setLayoutParams(lp);
    }
    
    /**
     * Opens the drawer before the dialog starts. Registration pairs with onStop: the first start
     * after onCreate only clears mIsAddedFilter because onCreate has already registered, and every
     * later start registers again.
     */
    protected void onStart() {
        if(mClipDrawer != null) {
            mClipDrawer.open();
        }
        
        super.onStart();
        
        if ( mIsAddedFilter ) {
            mIsAddedFilter = false;
        }
        else {
            initClipboardNormalDialog();
        }

    }
    
    protected void onStop()
    {
        // Releases each converted clip through recycle; null placeholders are skipped.
        if(mUIDataList != null) {
            for (int index = 0; index < mUIDataList.size(); index++) {
                if (mUIDataList.get(index) != null)
                    mUIDataList.get(index).recycle();
            }
        }
        
        super.onStop();
        
        // Unregisters in both branches, and the flag is only reset, because each start registered
        // the receiver once.
        if ( mIsAddedFilter ) {
            mIsAddedFilter = false;
            getContext().unregisterReceiver(mBroadCastListener);
        } else {
            getContext().unregisterReceiver(mBroadCastListener);
        }
        
        if (DEBUG) android.util.secutil.Log.i(TAG, "unregister PhoneStateListener");
        TelephonyManager tmgr = (TelephonyManager) getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if(tmgr != null)
            tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);    
    }
    
    /**
     * Registers the broadcast receiver for the dismiss-related actions and the phone listener for
     * call state. It then marks the registration in mIsAddedFilter for onStart.
     */
    private void initClipboardNormalDialog(){
        
        IntentFilter filter = new IntentFilter();    
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(mDismissIntentFromSIP);
        filter.addAction(mDismissIntentFromShortCut);
        filter.addAction(mDismissIntentFromStatusBar);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(mDismissIntentFromAircommand);
        filter.addAction(Intent.ACTION_USER_SWITCHED);
        filter.addAction(mDismissIntentFromHomeTripleClick);
        filter.addAction(mDismissIntentFromUSPM);
        
        if (DEBUG) android.util.secutil.Log.i(TAG, "register PhoneStateListener");
        TelephonyManager tmgr = (TelephonyManager) getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if(tmgr != null) 
            tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        getContext().registerReceiver(mBroadCastListener, filter);
        Log.i(TAG, "Regist clipboard receiver");
    
        mIsAddedFilter = true;
    }
    
    /**
     * Closes the clear confirmation only if it is showing, and then drops it; a dialog that was
     * created but not shown stays referenced.
     */
    private void dismissClearDialog(){
        if(mClearDialog != null && mClearDialog.isShowing()){
            mClearDialog.dismiss();
            mClearDialog = null;
        }
    }
    
    /**
     * Reads the lock state of the backing ClipboardData at index through mClipboardDataList. A
     * missing item or a RemoteException counts as unlocked.
     */
    private boolean isCheckProtectedItem(int index) {
        boolean isProtected = false;

        try 
        {
            ClipboardData data = mClipboardDataList.getItem(index);
            
            if (data != null) {
                isProtected = data.GetProtectState();
            }
        } 
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return isProtected;
    }

    /**
     * Allows a new lock while fewer than MAX_PROTECTED_COUNT entries are locked. With ten or fewer
     * items it is always allowed. Otherwise it counts locked entries in mUIDataList and refuses
     * when the count reaches ten. Example: 12 items with 10 locked returns false.
     */
    private boolean isProtectedPossible() {
        int currentSize = mDataCount;

        if (currentSize <= MAX_PROTECTED_COUNT)
            return true;
        
        int protectedCount = 0;
        for (int i = 0; i < currentSize; i++) {
            ClipboardUIData data = mUIDataList.get(i);
            if (data != null) {
                if (data.getProtect() == true) {
                    protectedCount++;
                    if (protectedCount >= MAX_PROTECTED_COUNT) {
                        return false;
                    }
                }
            }
        }
            
        return true;
    }

    /**
     * Builds the long-press menu for a card unless a sync is running. The selection is recomputed
     * from the card's coordinates. Locked cards get the lock menu and all others get the delete
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(!mSyncIsOnGoing) {
            mShowingMenu = menu;
            mIsShowingContextmenu = true;
            
            super.onCreateContextMenu(menu, v, menuInfo);   
            
            // Stores the position and the first visible position that the later menu action,
            // deletion and logging use.
            mSelectedX = (int)v.getX();
            mSelectedY = (int)v.getY();
            mSelectedIndex = mStagGrid.pointToPosition(mSelectedX, mSelectedY);
            mFirstPosition = mStagGrid.getFirstPosition();
            
            MenuInflater inflater = new MenuInflater(getContext());
            
            menu.setHeaderTitle(R.string.clipboard_title_text);
            
            if (isCheckProtectedItem(mSelectedIndex)) {
                inflater.inflate(R.menu.clipboard_lock_menu, menu); 
            } else {
                inflater.inflate(R.menu.clipboard_delete_menu, menu);
                // When isKnoxTwoEnabled is true, items whose index is at or past rootfm.size()
                // come from the shared folder, and the menu's second item is disabled for them.
                // Example: with rootfm.size() of 5, index 5 disables it. A menu with fewer items
                // only logs.
                if (isKnoxTwoEnabled()) {
                    int id = mCbm.getPersonaId();
                    File rootPath;
                    // Persona 0 uses /data/clipboard; other personas append their id to that path.
                    if (id == 0) {
                        rootPath = new File("/data/clipboard");
                    } else {
                        rootPath = new File("/data/clipboard" + Integer.toString(id));
                    }
                    android.util.secutil.Log.i(TAG, "onCreateContextMenu: rootPath = " + rootPath 
                            + " ; current user id = " + id);
                    FileManager rootfm =
                            new FileManager(new File(rootPath, CLIPS_INFO),
                                            id, mContext);
                    if (rootfm != null) {
                        android.util.secutil.Log.i(TAG, "onCreateContextMenu: mSelectedIndex = " + mSelectedIndex 
                                + " ; rootfm.size() = " + rootfm.size());
                        if(mSelectedIndex >= rootfm.size()) {
                            try {
                                menu.getItem(1).setEnabled(false);
                            } catch (IndexOutOfBoundsException e) {
                                android.util.secutil.Log.w(TAG, "onCreateContextMenu: IndexOutOfBoundsException: " + e);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Clears the context-menu flag whenever a panel closes.
     */
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        mIsShowingContextmenu = false;
        super.onPanelClosed(featureId, menu);
    }
    
    /**
     * Runs when a card's shrink-and-fade finishes. It maps a shared-folder clip to its file when
     * isKnoxTwoEnabled is true, logs, and asks mClipboardDataUiEvent to remove the selected index.
     * It then unlocks the drawer, broadcasts the removed file path and dismisses the dialog if
     * nothing is left.
     */
    final Animation.AnimationListener mDeleteAnimation = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "clipped dialog. onAnimationStart START");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "clipped dialog. onAnimationRepeat START");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (DEBUG) android.util.secutil.Log.i(TAG, "clipped dialog. onAnimationEnd START");
            // dismiss() may have completed this deletion already.
            if (!mIsDeletingItem) {
                return;
            }
            
            try {
                WrapFileClipData data = null;

                if (isKnoxTwoEnabled()) {
                    int id = mCbm.getPersonaId();
                    File rootPath, sharedPath;
                    if (id == 0) {
                        rootPath = new File("/data/clipboard");
                        sharedPath = new File("/data/clipboard/shared");
                    } else {
                        rootPath = new File("/data/clipboard" + Integer.toString(id));
                        sharedPath = new File("/data/clipboard" + Integer.toString(id) + "/shared");
                    }
                    android.util.secutil.Log.i(TAG, "onAnimationEnd: rootPath = " + rootPath 
                                                 + " ; sharedPath = " + sharedPath);
                    FileManager rootfm = new FileManager(new File(rootPath, CLIPS_INFO), id, mContext);
                    if(rootfm != null) {
                        android.util.secutil.Log.i(TAG, "onAnimationEnd: current user id = " + id 
                                                      + " ; mSelectedIndex = " + mSelectedIndex
                                                      + " ; rootfm.size() = " + rootfm.size());
                        // Indexes beyond the root clips belong to the shared folder, offset by the
                        // root count. A root size of 5 and a selected index of 7 read shared entry
                        // 2.
                        if(mSelectedIndex >= rootfm.size()) {
                            FileManager sharedfm = new FileManager(new File(sharedPath, SHARED_CLIPS_INFO),
                                                                   id, mContext);
                            data = sharedfm.getWrap(mSelectedIndex - rootfm.size());
                            android.util.secutil.Log.i(TAG, "onAnimationEnd: data = " + data);
                        }
                    }
                }

                // just analytics
                sendLoggingForDeletingItem(false);
                
                // The removal goes through the UI event handle, and CHILD_COUNT is lowered to
                // match.
                mClipboardDataUiEvent.removeItem(mSelectedIndex);
                --CHILD_COUNT;
                
                // Cleared here so a later dismiss() does not remove the item again, and drawer
                // touches are allowed again.
                mIsDeletingItem = false;
                mClipDrawer.setTouchEventState(true);

                // A broadcast is sent only for a shared-folder clip, carrying the persona id and
                // the file's absolute path.
                if ((isKnoxTwoEnabled()) && (data != null)) {
                    android.util.secutil.Log.i(TAG, "onAnimationEnd: Sending clip removed broadcast! clip = " + data.getFile().getAbsolutePath());
                    Intent i = new Intent(CLIP_REMOVED_BROADCAST);
                    i.putExtra("currentUserId", mCbm.getPersonaId());
                    i.putExtra("RemovedClipFilePath", data.getFile().getAbsolutePath());
                    mContext.sendBroadcast(i);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
            // If there is no more item, dismiss the dialog
            if (mCbm.getDataListSize() == 0) {
                dismiss();
            }
        }       
    };

    /**
     * Starts deleting the card at mSelectedIndex. It snapshots child positions for the follow-up
     * slide, blocks drawer touches, and plays a 200 ms scale to 80% combined with a fade-out.
     * mDeleteAnimation does the removal when the animation ends.
     */
    public void deleteAnimation() {
        int first = mStagGrid.getFirstPosition();
        // The child index is the adapter position minus the first visible position.
        View view = mStagGrid.getChildAt(mSelectedIndex - first);

        // Marks the grid for deletion so the next adapter refresh slides the following cards into
        // the freed slot.
        mStagGrid.setDeleteScenario(true);
        mViewPosition.clear();
        for (int i = 0; i < mStagGrid.getChildCount(); i++) {
            int viewX = (int) mStagGrid.getChildAt(i).getX();
            int viewY = (int) mStagGrid.getChildAt(i).getY();
            mViewPosition.add(new ViewPoint(viewX, viewY));
        }

        mIsDeletingItem = true;
        mClipDrawer.setTouchEventState(false);
        
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, 
                                                    Animation.RELATIVE_TO_SELF, 0.5f, 
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

        animSet.addAnimation(scale);
        animSet.addAnimation(alpha);
        animSet.setAnimationListener(mDeleteAnimation);
        animSet.setDuration(200);
        
        if (view != null) view.startAnimation(animSet);
    }
    
    /**
     * Handles the long-press menu choice for mSelectedIndex. The getItem call runs first, so a
     * RemoteException skips both actions and falls back to the default handling.
     */
    @Override
    public boolean onMenuItemSelected (int featureId, MenuItem item) {
        boolean returnValue = true;
        if (DEBUG) android.util.secutil.Log.i(TAG, "mSelectedIndex :" + mSelectedIndex);
        
        try {
            mClipboardDataList.getItem(mSelectedIndex);

            switch (item.getItemId()) {
                case R.id.delete_from_clipboard:
                    if (DEBUG)  android.util.secutil.Log.d(TAG, "select delete menu");
                    deleteAnimation();
                    break;
                case R.id.lock_unlock_in_clipboard:
                    if (DEBUG)  android.util.secutil.Log.d(TAG, "select lock menu");
                    toggleProtect(mSelectedIndex);
                    break;
                default:
                    returnValue = super.onContextItemSelected(item);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        
            returnValue = super.onContextItemSelected(item);
        }
        
        return returnValue;
    }

    /**
     * Flips the lock state of one item in both the UI copy and the backing data, and pushes the
     * item to mClipboardDataList. It then refreshes the clear layout and fades the card's lock
     * icon in or out. The adapter is refreshed when the fade ends.
     */
    public void toggleProtect(int selectItem) {
        try {
            ClipboardUIData clipUIData = null;
            ClipboardData clipData = null;
            
            if(mUIDataList != null) {
                clipUIData = mUIDataList.get(selectItem);
            }
            
            if(mClipboardDataList != null) {
                clipData = mClipboardDataList.getItem(selectItem);
            }
            
            // If either side is missing, for example a placeholder that has not been converted
            // yet, nothing is changed.
            if(clipUIData == null || clipData == null) {
                android.util.secutil.Log.d(TAG, "null return : " + clipUIData + ", " + clipData + ", " + selectItem);
                return;
            }
            
            boolean isProtected = !clipUIData.getProtect();

            // Only locking is limited; unlocking always proceeds.
            if (isProtected && !isProtectedPossible()) {
                Context context;
                
                if (mIsDarkTheme) {
                    context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultTheme());
                } else {
                    context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultThemeLight());
                }    
                
                // The exceed message takes MAX_PROTECTED_COUNT as its format argument.
                Toast.makeText(context,
                    String.format(getContext().getString(R.string.clipboard_exceed_msg),
                                  MAX_PROTECTED_COUNT),
                    Toast.LENGTH_SHORT).show();
                
                return;
            }
            
            // The UI copy and the backing item are both changed before updateData sends the item
            // back at the same index.
            clipUIData.setProtect(isProtected);
            clipData.SetProtectState(isProtected);
            mClipboardDataList.updateData(selectItem, clipData);

            updateClearLayout();
            int childPos = selectItem - mStagGrid.getFirstPosition();
            final ImageView lockImage = (ImageView) mStagGrid.getChildAt(childPos).
                    findViewById(R.id.clip_container_lock_image);
            // The icon is made visible first so that a fade-out has something to fade. Fill-after
            // holds the final alpha until the adapter refresh.
            lockImage.setVisibility(View.VISIBLE);
            AlphaAnimation alpha;
            if (isProtected) {
                alpha= new AlphaAnimation(0.0f, 1.0f);
            } else {
                alpha = new AlphaAnimation(1.0f, 0.0f);
            }
            alpha.setFillAfter(true);
            alpha.setDuration(200);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    sendMessage(MSG_NOTIFY_ADAPTER);
                }
            });
            lockImage.setAnimation(alpha);
            lockImage.startAnimation(alpha);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Applies the visibility of the clear button and the no-items text on the drawer's UI thread
     * via post, so it can be requested from any thread.
     */
    private void postDrawerToUpdateClearLayout(boolean isButtonShow, boolean isNoItemShow) {
        final int buttonVisibility = isButtonShow ? View.VISIBLE : View.GONE;
        final int noItemVisibility = isNoItemShow ? View.VISIBLE : View.GONE;
        
        if(mClipDrawer != null) {
            mClipDrawer.post(new Runnable() {
                
                @Override
                public void run() {
                    if(mClearButton != null)
                        mClearButton.setVisibility(buttonVisibility); 
                    if(mNoItemTextView != null)
                        mNoItemTextView.setVisibility(noItemVisibility);
                }
            });
        }
    }
    
    /**
     * Shows the clear button when any converted entry among the first mDataCount is unlocked. The
     * no-items text shows only when no unlocked entry is found and mUIDataList is empty. A list
     * that is all locked or still loading hides both.
     */
    private void updateClearLayout() {       
        boolean isButtonShow = false;
        boolean isNoItemShow = true;
        for(int i = 0; i < mDataCount; i++) {
            if(mUIDataList == null || mUIDataList.get(i) == null ||
                mUIDataList.get(i).getProtect())
                continue;
            if(DEBUG)android.util.secutil.Log.i(TAG, "some item is not unlocked..." +
                    "index :" + i);
            isButtonShow = true;
            isNoItemShow = false;
            break;
        }
        
        if (!isButtonShow && mUIDataList != null && mUIDataList.size() > 0) {
            isNoItemShow = false;
        }
        
        postDrawerToUpdateClearLayout(isButtonShow, isNoItemShow);
    }
    
    /**
     * Shows the card's lock icon when the backing item at index is locked and hides it otherwise;
     * a null view is ignored.
     */
    public void showProtectedMarker(View v, int index) {
        ImageView lockimage;

        if (v != null) {
            lockimage = (ImageView) v.findViewById(R.id.clip_container_lock_image);
            boolean isProtected = isCheckProtectedItem(index);
            if (isProtected) {
                if (v.getTag() != null) {
                    ((View) v.getTag()).getLayoutParams();
                    if (DEBUG)
                        android.util.secutil.Log.e(TAG, "showProtectedMarker@v.getTag() != null no!!");

                } else {
                    v.getLayoutParams();
                    if (DEBUG)
                        android.util.secutil.Log.e(TAG, "showProtectedMarker@v.getTag() != null !!");
                }

                if (lockimage != null) {
                    lockimage.setVisibility(View.VISIBLE);
                }
            } else {
                if (lockimage != null) {
                    lockimage.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Coalesces by removing pending messages with the same code first. The many refresh requests
     * from the sync loop therefore lead to few notifyDataSetChanged calls.
     */
    private void sendMessage(int what) {
        if(mHandler != null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessage(what);
        }
    }
    
    /**
     * Created during construction, so it runs on the looper of the thread that constructed the
     * dialog. View updates requested through sendMessage are applied here.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes the grid. If the list has become empty while the dialog is showing and
                // no clear-all is in progress, it asks mCbm to dismiss the dialog.
                case MSG_NOTIFY_ADAPTER:
                    mAdapter.notifyDataSetChanged();
                    if (!mIsRemoveAllCalled && mCbm.getDataListSize() == 0 &&
                            ClipboardNormalDialog.this.isShowing())
                        mCbm.dismissDialog();
                    break;
                case MSG_SHOW_PROTECTED:
                    updateClearLayout();
                    break;
                // Locks the drawer and disables the clear button and the arrow for the length of a
                // sync.
                case MSG_NOTIFY_SYNC_START:
                    mSyncIsOnGoing = true;
                    if (mClearButton != null)
                        mClearButton.setEnabled(false);
                    if (mClipDrawer != null) {
                        mClipDrawer.setSoundEffectsEnabled(false);
                        mClipDrawer.lock();
                    }
                    if (mArrowView != null)
                        mArrowView.setEnabled(false);
                    break;
                // Undoes the sync lock, runs one deferred sync if one was requested, and enables
                // grid touches 100 ms later.
                case MSG_NOTIFY_SYNC_END:
                    mSyncIsOnGoing = false;
                    if (mClearButton != null)
                        mClearButton.setEnabled(true);
                    if (mClipDrawer != null) {
                        mClipDrawer.setSoundEffectsEnabled(true);
                        mClipDrawer.unlock();
                    }
                    if (mArrowView != null)
                        mArrowView.setEnabled(true);
                    if (mNeedSyncAfterFinish) {
                        mNeedSyncAfterFinish = false;
                        syncClipboardData();
                    }
                    
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollEnable = true;
                        }
                    }, 100);
                    
                    break;
                // The delayed dismiss posted by the clear-all confirmation.
                case MSG_DISMISS_DIALOG:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * The arguments are ignored; it only triggers a grid refresh.
     */
    public void setPasteTargetViewInfo(int type, IClipboardDataPasteEvent clPasteEvent) {
        sendMessage(MSG_NOTIFY_ADAPTER);
    }
    
    /**
     * Static, so it is shared by all instances. It is set to the list size on setClipboardDataMgr
     * and to the capped count on changes with flag 1, and lowered on each single delete.
     */
    static int CHILD_COUNT = 0;
    private class ClipboardWorkingFormUiInterfaceImp implements IClipboardWorkingFormUiInterface {

        /**
         * The stub is what asBinder hands out. Each incoming call is forwarded unchanged to the
         * outer class's method of the same name, on whatever thread delivers the binder call.
         */
        private final IClipboardWorkingFormUiInterface.Stub mBinder = new IClipboardWorkingFormUiInterface.Stub() {
            
            @Override
            public void setClipboardDataMgr(final IClipboardDataList dataList) throws RemoteException {
                
                ClipboardWorkingFormUiInterfaceImp.this.setClipboardDataMgr(dataList);
            }
            
            @Override
            public void setClipboardDataListChange(final int flag) throws RemoteException {
                
                ClipboardWorkingFormUiInterfaceImp.this.setClipboardDataListChange(flag);
            }
            
            @Override
            public void setClipboardDataUiEvent(final IClipboardDataUiEvent uiEvent) throws RemoteException {
                
                ClipboardWorkingFormUiInterfaceImp.this.setClipboardDataUiEvent(uiEvent);
            }
        };
        
        /**
         * Adopts a new data list. It resets both counts to the list's size and installs a fresh
         * ClipAdapter, which replaces any previous adapter.
         */
        @Override
        public void setClipboardDataMgr(IClipboardDataList dataList) throws RemoteException {
            if (DEBUG) {
                android.util.secutil.Log.i(TAG, "setClipboardDataMgr called!");
            }
            
            mClipboardDataList = dataList;
            CHILD_COUNT = mClipboardDataList.size();
            mDataCount = mClipboardDataList.size();
            if (DEBUG) {
                android.util.secutil.Log.i(TAG, "setClipboardDataMgr() mDataCount = " + mDataCount);
            }

            // Replacing the adapter makes the grid ask for all cards again, reading mUIDataList as
            // it stands.
            mAdapter = new ClipAdapter(mContext);
            mStagGrid.setAdapter(mAdapter);
        }

        /**
         * Stores the handle used to select, remove and clear items.
         */
        @Override
        public void setClipboardDataUiEvent(IClipboardDataUiEvent uiEvent) throws RemoteException {
            if (DEBUG) {
                android.util.secutil.Log.i(TAG, "setClipboardDataUiEvent(IClipboardDataUiEvent uiEvent) called!");
            }
            
            mClipboardDataUiEvent = uiEvent;
        }

        /**
         * Handles a list change. The new count, capped at 20, decides between the insert and the
         * delete animation, and positions are snapshotted for inserts. It then rebuilds
         * mUIDataList from the backing list and queues an adapter refresh and a clear-layout
         * update.
         */
        @Override
        public void setClipboardDataListChange(int flag) throws RemoteException {
            int currentDataCnt = mClipboardDataList.size();
            if (currentDataCnt > 20) currentDataCnt = 20;

            if (DEBUG)
                android.util.secutil.Log.i(TAG, "setClipboardDataListChange() mDataCount = " + mDataCount
                        +
                        " currentDataCnt = " + currentDataCnt);

            // Equal counts also count as an insert. With 20 cards shown and a new clip arriving,
            // the capped count stays 20 and the insert animation runs.
            if (mDataCount <= currentDataCnt) {
                mAddScenario = true;
                mViewPosition.clear();

                for (int i = 0; i < mStagGrid.getChildCount(); i++) {
                    int viewX = (int) mStagGrid.getChildAt(i).getX();
                    int viewY = (int) mStagGrid.getChildAt(i).getY();
                    mViewPosition.add(new ViewPoint(viewX, viewY));
                }

                mFirstPosition = mStagGrid.getFirstPosition();
            } else {
                mAddScenario = false;
            }
            mStagGrid.setAddScenario(mAddScenario);

            // A smaller count starts the delete slide and resets its stagger delay; for example, 8
            // shown and 7 now gives a delete scenario.
            if (mDataCount > currentDataCnt) {
                mDeleteScenario = true;
                mDeleteAnimDelay = 0;
            } else {
                mDeleteScenario = false;
            }
            
            mStagGrid.setDeleteScenario(mDeleteScenario);

            mDataCount = currentDataCnt;

            // Only flag 1 brings CHILD_COUNT in line with the new count.
            if (flag == 1) {
                CHILD_COUNT = currentDataCnt;
            }

            // Converts every entry on the calling thread and inserts the results at the front of
            // the list.
            for (int i = 0; i < mDataCount; i++) {
                ClipboardUIData clipUIData = ClipDataToUIData(i);
                mUIDataList.add(i, clipUIData);
            }
            // The entries that were there before follow the new ones; they are dropped.
            mUIDataList.subList(mDataCount, mUIDataList.size()).clear();

            // Both messages are coalesced, so a rapid series of changes ends in one refresh of
            // each kind.
            sendMessage(MSG_NOTIFY_ADAPTER);
            sendMessage(MSG_SHOW_PROTECTED);
        }

        @Override
        public IBinder asBinder() {
            return mBinder;
        }
        
    };
    
    /**
     * Pixel coordinates of one grid child at snapshot time.
     */
    private static class ViewPoint {
        int x, y;

        ViewPoint(int fromX, int fromY) {
            x = fromX;
            y = fromY;
        }
    }
    
    /**
     * Renders mUIDataList into cards. Each call fills a card through settingBodyView and wires
     * tap-to-select and the context menu. It also plays the delete slide for cards that come after
     * the removed one.
     */
    public class ClipAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mLayoutInflater;
        public ClipAdapter(Context c) {
            context = c;
            mLayoutInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Clamps mDataCount to 20 as a side effect before reporting it, so the grid shows at most
         * 20 cards.
         */
        public int getCount() {
            if (mDataCount > 20) {
                mDataCount = 20;
            }
            return mDataCount;
        }

        /**
         * Returns the converted entry, or the position as an Integer while that entry is still a
         * null placeholder.
         */
        public Object getItem(int position) {

            return mUIDataList.get(position) != null ? mUIDataList.get(position) : Integer
                    .valueOf(position);
        }

        public long getItemId(int position) {

            return position;
        }
        
        /**
         * Card backgrounds indexed by ClipboardUIData.getColor(); the fourth is the multiple-URI
         * background.
         */
        private int[] mBackgroundImageIDs = {
                R.drawable.clipboard_memo_01,
                R.drawable.clipboard_memo_02,
                R.drawable.clipboard_memo_03,
                R.drawable.clipboard_item_multiple_uri_background
        };
        
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            int childPos = 0;
            // Returns null for positions that are not present in mUIDataList yet.
            if (position >= mUIDataList.size()) {
                return null;
            }

            if (mLayoutInflater == null) {
                mLayoutInflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // convertView is not reused; every call inflates a fresh card.
            View itemView = mLayoutInflater.inflate(R.layout.clipboard_normal_staggered_itemview,
                    null);

            try {
                // The body view returned by settingBodyView is stored as the card's tag.
                itemView.setTag(settingBodyView(itemView, position, parent));
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
                // When filling the card runs out of memory, the whole getView is attempted again
                // and its result is returned.
                itemView = this.getView(position, convertView, parent);
                return itemView;
            }

            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // The tapped position is worked out from the card's current coordinates rather
                    // than captured. It is passed to selectItem together with the service's paste
                    // event.
                    int position = mStagGrid.pointToPosition((int) view.getX(), (int) view.getY());

                    try {
                        mClipboardDataUiEvent.selectItem(position,
                                mClipboardUIService.getClipboardDataPasteEvent());

                        android.util.secutil.Log.i(TAG, "Clipboard selectItem position : " + position);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Child index of this card within the visible window, matching the indexes of
            // mViewPosition.
            childPos = position - mFirstPosition;

            // During a delete, cards at or after the removed position slide from where they stood
            // before, which is the slot snapshotted for child index plus one, into their new
            // place. A card beyond the snapshot rises from 500 px below. Each card waits 50 ms
            // longer than the previous one, such as 50, 100 and 150 ms.
            if (mDeleteScenario && (position >= mSelectedIndex) && (childPos >= 0)) {
                int preX = 0, preY = 0;
                
                if (childPos < mViewPosition.size()) {
                    preX = mViewPosition.get(childPos).x;
                    preY = mViewPosition.get(childPos).y;
                }
                
                TranslateAnimation trans = null;
                
                if ((childPos + 1) < mViewPosition.size()) {
                    int x = mViewPosition.get(childPos + 1).x;
                    int y = mViewPosition.get(childPos + 1).y;
                    trans = new TranslateAnimation(x - preX, 0, y - preY, 0);
                } else {
                    trans = new TranslateAnimation(0, 0, 500, 0);
                }
                
                trans.setDuration(300);
                trans.setInterpolator(new AccelerateInterpolator());
                trans.setStartOffset(mDeleteAnimDelay += 50);

                itemView.setAnimation(trans);
                itemView.startAnimation(trans);
            }

            // A long press on any card opens onCreateContextMenu.
            registerForContextMenu(itemView);

            return itemView;
        }

        public View settingBodyView(View itemView, int position, View parentView)
            throws java.lang.OutOfMemoryError {
            View bodyView = null;
            // Format the paste target accepts; it is compared with 2 and 3 below to decide
            // dimming.
            int currentTargetDataType = mClipboardUIService.getClipboardFormatType();
            ClipboardUIData clipUIData = null;
            
            if (mUIDataList.size() > position) {
                clipUIData = mUIDataList.get(position);
            }
            
            Bitmap bitmap;
            
            // A null entry, which is the placeholder during sync, hides the card but still returns
            // the text container as the tag.
            if (clipUIData == null) {
                bodyView = itemView.findViewById(R.id.clip_container_text);
                bodyView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
            } else {
                showProtectedMarker(itemView, position);
                int type = clipUIData.getType();
                switch (type) {
                    case 2: // text
                        bodyView = itemView.findViewById(R.id.clip_container_text);
                        if (bodyView != null) {
                            TextView tv = ((TextView) bodyView);
                            String text = clipUIData.getText();
                            // Lines are measured at the smallest font. Long text keeps that font
                            // with mBigLineCount lines. Shorter text gets the largest font that
                            // fits, chosen by getTextSize, with a fixed minimum height and 3 lines
                            // at the biggest font or 4 otherwise.
                            int lineCount = getTextLine(text, mMinFontSize);
                            if (lineCount >= mSmallLineCount) {
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinFontSize);
                                tv.setMaxLines(mBigLineCount);
                            } else {
                                int fontSize = getTextSize(text);
                                tv.setHeight(mMinTextViewHeight);
                                if (fontSize == mMaxFontSize) {
                                    tv.setMaxLines(3);
                                } else {
                                    tv.setMaxLines(4);
                                }
                                
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            }
                            
                            tv.setText(text);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            
                            // target only accepts images
                            if (currentTargetDataType == 3) {
                                bodyView.setEnabled(false);
                                itemView.setEnabled(false);
                                ImageView dim = (ImageView) itemView.
                                        findViewById(R.id.clip_container_dim_image);
                                dim.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 3: // image
                        bodyView = itemView.findViewById(R.id.clip_container_image);
                        bitmap = clipUIData.getBitmap();
                        if (bitmap != null && bodyView != null) {
                            // Tall bitmaps are cut to mItemMaxHeight by changing the bitmap's own
                            // height.
                            if (bitmap.getHeight() > mItemMaxHeight) {
                                bitmap.setHeight(mItemMaxHeight);
                            }
                            ((ImageView) bodyView).setImageBitmap(clipUIData.getBitmap());
                            bodyView.setContentDescription(mTalkbackImage);
                        }
                        // target only accepts text
                        if (bodyView != null && currentTargetDataType == 2) {
                            bodyView.setEnabled(false);
                            itemView.setEnabled(false);
                            ImageView dim = (ImageView) itemView.
                                    findViewById(R.id.clip_container_dim_image);
                            dim.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4: // html content
                    case 5: // uri
                        bodyView = itemView.findViewById(R.id.clip_container_html);
                        if (bodyView != null) {
                            TextView tv = ((TextView) bodyView);
                            String text;
                            if (type == 4) {
                                text = clipUIData.getText();
                            } else {
                                text = clipUIData.getUri().toString();
                            }
                            bitmap = clipUIData.getBitmap();
                            // Without a preview image, the HTML or URI text is sized like plain
                            // text, but with a fixed threshold of 5 lines instead of
                            // mSmallLineCount.
                            if (bitmap == null) {
                                int lineCount = getTextLine(text, mMinFontSize);
                                tv.setCompoundDrawables(null, null, null, null);
                                if (lineCount >= 5) {
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinFontSize);
                                    tv.setMaxLines(mBigLineCount);
                                } else {                                    
                                    int fontSize = getTextSize(text);
                                    tv.setHeight(mMinTextViewHeight);
                                    if (fontSize == mMaxFontSize) {
                                        tv.setMaxLines(3);
                                    } else {
                                        tv.setMaxLines(4);
                                    }
                                    
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                }
                            } else {
                                BitmapDrawable bmDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                                // The preview is drawn above the text at mHTMLImageWidth, with its
                                // height capped at mHTMLImageHeight. An 80 px tall image under a
                                // 120 px cap keeps 80, and a 200 px one is drawn at 120.
                                if (bitmap.getHeight() < mHTMLImageHeight) {
                                    bmDrawable.setBounds(0, 0, mHTMLImageWidth, bitmap.getHeight());
                                } else {
                                    bmDrawable.setBounds(0, 0, mHTMLImageWidth, mHTMLImageHeight);
                                }
                                tv.setCompoundDrawablePadding(mHTMLImagePadding);
                                tv.setCompoundDrawables(null, bmDrawable, null, null);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinFontSize);
                                tv.setMaxLines(mBigLineCount);
                                if ((text != null) && (text.length() > 0)) {
                                    bodyView.setContentDescription(mTalkbackImageAndText);
                                } else {
                                    bodyView.setContentDescription(mTalkbackImage);
                                }
                            }
                                
                            tv.setText(text);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            
                            // The card is dimmed when the target wants images and there is no
                            // preview, or when it wants text and the text is empty.
                            if (currentTargetDataType == 3 && bitmap == null
                                || currentTargetDataType == 2 && text.length() == 0) {
                                bodyView.setEnabled(false);
                                itemView.setEnabled(false);
                                ImageView dim = (ImageView) itemView.findViewById(R.id.clip_container_dim_image);
                                dim.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Shows the intent's data string in the text container with the default text
                    // sizing.
                    case 6: // intent
                        bodyView = itemView.findViewById(R.id.clip_container_text);
                        if (bodyView != null) {
                            ((TextView) bodyView).setText(clipUIData.getIntentValue().getDataString());
                        }
                        break;
                    case 7: // multiple uris
                        bodyView =
                                itemView.findViewById(R.id.clip_container_multiple_uri);
                        if (bodyView != null) {
                            TextView contentNameView = (TextView)bodyView.
                                                        findViewById(R.id.clip_container_multiple_uri_name);
                            TextView contentCountView = (TextView)bodyView.
                                                        findViewById(R.id.clip_container_multiple_uri_count);
                            ArrayList<Uri> uris = clipUIData.getMultiUri();
                            int number = 0;
                            if (uris != null) {
                                number = uris.size();
                            }
                            // The file name is shown only for exactly one URI. The count line is
                            // always filled, with 0 when the list is missing.
                            if (number == 1) {
                                Uri uri = uris.get(0);
                                contentNameView.setText(getFilename(uri));
                            } 
                            contentCountView.setText(String.format(mMultipleUriFormat, number));
                        }
                        break;
                }

                int colorNumber = 0;
                if (clipUIData != null) {
                    colorNumber = clipUIData.getColor();
                }
                
                itemView.setVisibility(View.VISIBLE);
                // The color index picks one of the four backgrounds.
                itemView.setBackgroundResource(mBackgroundImageIDs[colorNumber]);
                bodyView.setVisibility(View.VISIBLE);
            }
            return bodyView;
        }

        /**
         * Estimates how many lines text needs at textSize within the card's text width. Texts up
         * to mMinSizeDecisionLength characters are wrapped with breakText, and each newline adds a
         * line; each count stops once it passes 11. Longer texts return mSmallLineCount without
         * measuring. Example: a short text that fits one line and contains one newline gives 2.
         */
        private int getTextLine(String text, int textSize) {
            int lineCount = 0;
            int length = text.length(); 
            int index = 0;
            
            TextPaint paint = new TextPaint();
            paint.setTextSize(textSize);

            if (length <= mMinSizeDecisionLength) {
                while (index < text.length()) {                
                    index += paint.breakText(text, index , 
                            text.length(), true, mTextViewWidth - 1, null);
        
                    if (++lineCount > 11) {
                        break;
                    }
                }
        
                while ((index = text.indexOf("\n")) != -1) {
                    lineCount++;
                    text = text.substring(index + 1);
                    
                    if (lineCount > 11) {
                        break;
                    }
                }
            } else {
                lineCount = mSmallLineCount;
            }
            
            return lineCount;
        }

        private int getTextSize(String text) {
            int[] fontArr = {mMaxFontSize, mMidFontSize};
            
            for (int i = 0; i < fontArr.length; i++) {
                int lineCount = getTextLine(text, fontArr[i]);
                
                // The biggest font is accepted for up to mSmallLineCount - 1 lines and the mid
                // font for up to mSmallLineCount. With a value of 4, three lines keep the biggest
                // font, four take the mid font, and more also fall back to mid.
                if (lineCount <= mSmallLineCount - 1 + i) {
                    return fontArr[i];
                }
            }

            return mMidFontSize;
        }

        /**
         * Returns the last path segment of the file behind uri. Content URIs are first queried for
         * the _data column. Otherwise, or when that column is missing, the URI's own path is used.
         * Example: a/b/photo.jpg gives photo.jpg, while a path of just / returns / because
         * splitting it yields no parts.
         */
        private String getFilename(Uri uri) {
            String path = null;
            if ("content".equals(uri.getScheme())) {
                Cursor c = getContext().getContentResolver().query(uri, null, null, null, null);
                if (c != null) {
                    if (c.moveToNext() && c.getColumnIndex("_data") >= 0) {
                        path = c.getString(c.getColumnIndex("_data"));
                    }
                    c.close();
                }
            }
            
            if (path == null) {
                path = uri.getPath();
            }
            
            String fileName;
            
            String[] parts = path.split("/");
            if (parts.length > 0) {
                fileName = parts[parts.length - 1];
            } else {
                fileName = path;
            }
            
            return fileName;
        }
    }
    
    /**
     * Closes the delete popup if one exists and forgets it.
     */
    private void dismissDeletePopupMenu(){
        if(mPopupMenu != null){
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }
    
    /**
     * Dialog dismiss
     * 
     */
    @Override
    public void dismiss() {
        // Closes the dialog. It unregisters the UI interface, closes the sub-dialogs and completes
        // an in-flight deletion immediately. It then hides the window, broadcasts
        // dismissClipboardDialog to all users if enabled, and tells the owning service. The
        // manager is fetched here in case onCreate never set it.
        if(mCbm == null){
            mCbm = (ClipboardExManager)getContext().getSystemService("clipboardEx");
        }
        
        if(mCbm != null){
            mCbm.unRegistClipboardWorkingFormUiInterface();
        }
        
        dismissClearDialog();
        dismissDeletePopupMenu();
        
        // Finish a deletion whose animation has not ended yet.
        if (mIsDeletingItem) {
            android.util.secutil.Log.d(TAG, "delete item...in dismiss()..." +
                "CHILD_COUNT :" + CHILD_COUNT + ", mSelectedIndex :" + mSelectedIndex);
            sendLoggingForDeletingItem(false);
            
            try {
                mClipboardDataUiEvent.removeItem(mSelectedIndex);
                --CHILD_COUNT;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mIsDeletingItem = false;
            
            android.util.secutil.Log.d(TAG, "after delete item...in dismiss()..." +
                "CHILD_COUNT :" + CHILD_COUNT);
   
        }
        
        if (DEBUG)  android.util.secutil.Log.d(TAG, "Clipboard dialog is closed.");
        super.dismiss();
        
        if (mEnabledDismissIntent) {
            Intent intent = new Intent("dismissClipboardDialog");
            if( mContext != null ) {
                if (DEBUG)  android.util.secutil.Log.d(TAG, "dismissClipboardDialog intent will be sent");
                mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
            }
        }
        
        if(mClipboardUIService != null)
            mClipboardUIService.dismiss();
    }
    
    /**
     * Controls whether dismiss() sends the dismissClipboardDialog broadcast.
     */
    public void enabledDismissIntent(boolean enabled) {
        mEnabledDismissIntent = enabled;
    }
    
    /**
     * dispatchKeyEvent
     * 
     * @param event KeyEvent
     */
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);        
    }
    
    /**
     * Show Dialog
     * 
     */
    @Override
    public void show() {
        // super.show runs onCreate on first use and then onStart, so the views and mCbm exist
        // before the sync below starts.
        super.show();
        
        mContext = getContext();
        syncClipboardData();
        // A fresh showing allows the empty-list auto-dismiss again.
        mIsRemoveAllCalled = false;
        
        if (mArrowView != null && mArrowView.getBackground() != null)
            mArrowView.getBackground().clearColorFilter();
        
        // The ShowClipboardDialog broadcast to all users is sent from a separate thread.
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("ShowClipboardDialog");
                if( mContext != null ) {
                    if (DEBUG)
                        android.util.secutil.Log.d(TAG, "ShowClipboardDialog intent will be sent");
                    mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
                }
            }
        });
        t.start();
        
        // If the orientation differs from the one recorded in onCreate, mCbm is asked to show the
        // dialog again.
        Configuration config = getContext().getResources().getConfiguration();
        if ((config != null) && (config.orientation != mCurrentOrientation) && (mCbm != null)) {
            if (DEBUG)
                android.util.secutil.Log.i(TAG, "Clipboard will be re-created. config.orientation :" + config.orientation + ", mCurrentOrientation :" + mCurrentOrientation);
            mCbm.showDialog();
        }
    }
    
    /**
     * Selects the card under view in the same way as the long-press path and shows a themed delete
     * popup for it. Choosing the popup item starts deleteAnimation when the position is valid.
     */
    public void showDeletePopup(View view) {
        mSelectedX = (int)view.getX();
        mSelectedY = (int)view.getY();
        mSelectedIndex = mStagGrid.pointToPosition(mSelectedX, mSelectedY);
        mFirstPosition = mStagGrid.getFirstPosition();

        Context context;
        if (mIsDarkTheme) {
            context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultTheme());
        } else {
            context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultThemeLight());
        }
        
        dismissDeletePopupMenu();
        mPopupMenu = new PopupMenu(context, view);
        mPopupMenu.getMenuInflater().inflate(R.menu.clipboard_delete_popup, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A negative index means no card was found under the view, so nothing is deleted.
                if (mSelectedIndex >= 0) {
                    deleteAnimation();
                }
                return false;
            }
            
        });
        
        mPopupMenu.show();
    }

    /**
     * Reloads every clip from mClipboardDataList. On the calling thread it frees the old entries,
     * refreshes mDataCount and fills mUIDataList with null placeholders. A background thread then
     * converts each index and replaces its placeholder, requesting an adapter refresh after each
     * one, between the sync start and end messages.
     */
    private void syncClipboardData() {
        if (DEBUG)
            android.util.secutil.Log.d(TAG, "syncClipboardData()");
        
        // A call made during a running sync is deferred and run once when that sync ends.
        if (mSyncIsOnGoing) {
            mNeedSyncAfterFinish = true;
            return;
        }
        
        for (int index = 0; index < mUIDataList.size(); index++) {
            if (mUIDataList.get(index) != null)
                mUIDataList.get(index).recycle();
        }
        
        try {
            if (mClipboardDataList != null) {
                mDataCount = mClipboardDataList.size();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The count is copied so the worker converts exactly the placeholders created here. The
        // loop also stops if the list shrinks in the meantime.
        final int dataCount = mDataCount;
        mUIDataList.clear();
        for(int cnt = 0; cnt < dataCount; cnt++) {
            mUIDataList.add(null);
        }
        
        Thread thread = new Thread(new Runnable() {
            public void run() {
                sendMessage(MSG_NOTIFY_SYNC_START);
                
                for (int cnt = 0; (cnt < dataCount) && (cnt < mUIDataList.size()); cnt++) {
                    ClipboardUIData clipUIData = ClipDataToUIData(cnt);
                    mUIDataList.set(cnt, clipUIData);
                    sendMessage(MSG_NOTIFY_ADAPTER);
                }
                
                sendMessage(MSG_NOTIFY_SYNC_END);
            }
        });
        
        thread.start();        
    }
    
    /**
     * Converts the backing item at index into a ClipboardUIData with its lock state and preview
     * bitmap. It returns null when the item is missing, the remote call fails or construction
     * throws. It is called both from the sync thread and from list changes.
     */
    private ClipboardUIData ClipDataToUIData(int index) {
        ClipboardUIData clipUIData;
        // Recomputed on every conversion from the current display width.
        mItemWidth = getItemWidth();
        ClipboardData cbData = null;
        try {
            cbData = mClipboardDataList.getItem(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (cbData == null) {
            return null;
        }
        
        try {
            clipUIData = new ClipboardUIData(mContext, cbData.getClipData(), cbData.getFormat());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        clipUIData.setProtect(cbData.GetProtectState());
        switch (cbData.getFormat()) {
            case 4: // html content
                // An HTML clip with an empty or root path takes its first embedded image, scaled
                // to the preview size. Otherwise settingBitmap gets the preview width, with the
                // preview height as both limits.
                if ("".equals(clipUIData.getPath()) || "/".equals(clipUIData.getPath())) {
                    Bitmap bitmap = ((ClipboardDataHtml) cbData).getFirstImage(mHTMLImageWidth,
                            mHTMLImageHeight);
                    clipUIData.settingBitmap(mHTMLImageWidth, 0, bitmap);
                } else {
                    clipUIData.settingBitmap(mHTMLImageWidth, mHTMLImageHeight, mHTMLImageHeight);
                }
                break;
            case 5: { // uri
                String previewPath = ((ClipboardDataUri) cbData).getPreviewImgPath();
                clipUIData.setPath(previewPath);
                // A URI preview gets a bitmap only when its path ends in jpg, png, bmp or gif;
                // other previews stay text-only.
                if (previewPath.endsWith("jpg") || previewPath.endsWith("png")
                        || previewPath.endsWith("bmp") || previewPath.endsWith("gif"))
                    clipUIData.settingBitmap();
            }
                break;
            default:
                // Other formats get a bitmap bounded by the computed item width and the item
                // height range.
                clipUIData.settingBitmap(mItemWidth, mItemMinHeight, mItemMaxHeight);
                break;
        }

        return clipUIData;
    }
    
    /**
     * Divides the display width, less the grid's side padding, one spacing and the margins between
     * columns, by the column count. Example: 1080 px with 20 px subtracted twice, 10 px spacing,
     * an 8 px margin and 3 columns give (1040 - 10 - 16) / 3 = 338.
     */
    private int getItemWidth() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int staggeredViewWidth = displayMetrics.widthPixels
            - (int)getContext().getResources().getDimension(R.dimen.clipboard_gridview_padding_left)
            - (int)getContext().getResources().getDimension(R.dimen.clipboard_gridview_padding_left);
        
        int itemWidth = (staggeredViewWidth 
                - (int)getContext().getResources().getDimension(R.dimen.clipboard_gridview_vertical_spacing)
                - (mItemPadding * (mStagGrid.getColumnCount() - 1))) 
                / mStagGrid.getColumnCount();
        
        return itemWidth;
    }
    
    public boolean isShowClearConfirmDialog() {
        if (mClearDialog != null && mClearDialog.isShowing()) { 
            return true;
        } 
        return false;
    }

    /**
     * Creates a new confirmation for the current theme on each call and shows it.
     */
    public void showClearConfirmDialog() {
        createClearConfirmDialog(mContext);
        if (mClearDialog != null) {
            mClearDialog.show();
        }
    }
    
    /**
     * Confirmation dialog for clearing unlocked clips. Its buttons and system-dialog window type
     * are set in onCreate before the base AlertDialog builds its content from them.
     */
    class ClearConfirmDialog extends AlertDialog {
        private Context mContext;
        private OnClickListener mListener;
        
        public ClearConfirmDialog(Context context, int style) {
            super(context, style);
            
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // On confirm, it collects the file paths of unlocked shared-folder clips when
            // isKnoxTwoEnabled is true and broadcasts them. It then snapshots positions, asks for
            // removeAll and shows a toast. If nothing remains, it schedules a dismiss one second
            // later.
            mListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        android.util.secutil.Log.i(TAG, "pressed OK");
                        if(mCbm != null){                            
                            ArrayList<String> clearedClipsArr = new ArrayList<String>();
                            // Get the count of items
                            int count = mCbm.getDataListSize();
                            int id = mCbm.getPersonaId();
                            boolean isKnoxEnabled = isKnoxTwoEnabled();
                            File rootPath, sharedPath;
                            // BBC containers use the default clipboard folder
                            if ((id == 0) || PersonaManager.isBBCContainer(id)) {
                                rootPath = new File("/data/clipboard");
                                sharedPath = new File("/data/clipboard/shared");
                            } else {
                                rootPath = new File("/data/clipboard" + Integer.toString(id));
                                sharedPath = new File("/data/clipboard" + Integer.toString(id)
                                        + "/shared");
                            }
                            // Locked clips are skipped. Only unlocked clips at or past
                            // rootfm.size() contribute, each read from shared entry i minus that
                            // size.
                            for (int i = 0; i < count; i++) {
                                if (!isCheckProtectedItem(i)) {
                                    if (isKnoxEnabled) {                                        
                                        FileManager rootfm = new FileManager(new File(rootPath,
                                                CLIPS_INFO), id, mContext);
                                        if (rootfm != null) {
                                            if (i >= rootfm.size()) {
                                                // Look up the clip in the shared
                                                // folder and add its path
                                                FileManager sharedfm = new FileManager(new File(
                                                        sharedPath, SHARED_CLIPS_INFO), id,
                                                        mContext);
                                                if (sharedfm != null) {
                                                    WrapFileClipData data = sharedfm.getWrap(i
                                                            - rootfm.size());
                                                    if (data != null)
                                                        if (clearedClipsArr != null)
                                                            clearedClipsArr.add(data.getFile()
                                                                    .getAbsolutePath());
                                                }
                                            }
                                        }
                                    }
                                } 
                            }
                            
                            if (isKnoxEnabled && clearedClipsArr != null
                                    && clearedClipsArr.size() > 0) {
                                Intent i = new Intent(CLIPS_CLEARED_BROADCAST);
                                i.putExtra("currentUserId", id);
                                i.putStringArrayListExtra("ClearedClipsArray", clearedClipsArr);
                                mContext.sendBroadcast(i);
                            }
                            
                            mViewPosition.clear();

                            for (int i = 0; i < mStagGrid.getChildCount(); i++) {
                                int viewX = (int) mStagGrid.getChildAt(i).getX();
                                int viewY = (int) mStagGrid.getChildAt(i).getY();
                                mViewPosition.add(new ViewPoint(viewX, viewY));
                            }

                            try {
                                // Set before removeAll so the adapter refresh caused by the
                                // emptied list does not dismiss the dialog; it is reset if the
                                // call fails.
                                mIsRemoveAllCalled = true;
                                mClipboardDataUiEvent.removeAll();
                                sendLoggingForDeletingItem(true);
                            } catch (RemoteException e) {
                                mIsRemoveAllCalled = false;
                                e.printStackTrace();
                            }
                            
                            Context context;
                            
                            if (mIsDarkTheme) {
                                context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultTheme());
                            } else {
                                context = new ContextThemeWrapper(mContext, GetFWResource.getDefaultThemeLight());
                            }
                            
                            Toast.makeText(context, R.string.clipboard_delete_all_for_lock, Toast.LENGTH_SHORT).show();
                            // Locked clips survive a clear, so the dismiss is scheduled only when
                            // nothing is left, and it runs 1000 ms later.
                            if (mCbm.getDataListSize() == 0) {
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);
                            }
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        android.util.secutil.Log.i(TAG, "pressed CANCEL");
                        ClearConfirmDialog.this.dismiss();
                    } else {
                        android.util.secutil.Log.i(TAG, "pressed invalid button. which : " + which);
                    } 
                }
            };
            
            setMessage(mContext.getString(R.string.clipboard_clear_dialog_content_for_lock));
            setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.clipboard_clear_dialog_clear_button),
                      mListener);
            setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel),
                      mListener);
            
            Window theWindow = this.getWindow();
            WindowManager.LayoutParams lp = theWindow.getAttributes();
            // The alert is a system dialog shown for all users, like the clipboard window it sits
            // above.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
            lp.privateFlags |= WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;
            theWindow.setAttributes(lp);
            
            super.onCreate(savedInstanceState);
        }        
    }
    
    /**
     * Unless one of the dismissal flags is set, asks the owning service to create the dialog again
     * for the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (DEBUG) android.util.secutil.Log.i(TAG, "clipboard dialog get ACTION_CONFIGURATION_CHANGED");

        if (!mCalledDismissIntentFromSIPFlag && !mShouldBeDismissed) {
            if(mClipboardUIService != null)
                mClipboardUIService.createDialog(true);
        } else {
            mCalledDismissIntentFromSIPFlag = false;
        }

    }
    
    /**
     * Set up the window layout for floating window
     * 
     */    
    public void rebuildView() {
        // Edits the window's attribute object in place: a numeric window type, visibility for all
        // users, the Clipboard title and the ClipboardAnimStyle animations. It is called from
        // onCreate after setContentView.
        final Window theWindow = this.getWindow();
        WindowManager.LayoutParams lp = theWindow.getAttributes();
        lp.type = 2280;
        lp.privateFlags |= WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;   
        lp.setTitle("Clipboard");
        lp.windowAnimations = R.style.ClipboardAnimStyle;
    }
        
    /**
     * Broadcasts a feature-usage record only when the survey feature flag read in onCreate is on.
     * Deleting one item reports CLIP_DELETE_ITEM with mSelectedIndex, and clearing reports
     * CLIP_DELETE_ALL with 0. The value is 0 in portrait and 1000 in landscape.
     */
    private void sendLoggingForDeletingItem(boolean fromDeleteAll) {
        if (!mIsLogging) {
            android.util.secutil.Log.d(TAG, "no logging!");
            return;
        }
        
        ContentValues cv = new ContentValues();
        cv.put("app_id", "com.android.samsung.clipboarduiservice");
        if (fromDeleteAll) {
            cv.put("feature", "CLIP_DELETE_ALL");
            cv.put("extra", 0);
        } else {
            cv.put("feature", "CLIP_DELETE_ITEM");
            cv.put("extra", mSelectedIndex);
        }
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
            cv.put("value", 0);
        else
            cv.put("value", 1000);

        Intent i = new Intent("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
        i.putExtra("data", cv);
        // The broadcast is limited to one package, so only that package's receiver gets the
        // record.
        i.setPackage("com.samsung.android.providers.context");
        if (mContext == null)
            mContext = getContext();
        mContext.sendBroadcast(i);
        android.util.secutil.Log.d(TAG, "logging : " + fromDeleteAll + ", " + mSelectedIndex);
    }
}
