/*
 * Shows a personal-centre screen: a header with back, logout and greeting controls, a left column
 * of driving statistics and contact buttons, and a right panel that flips in 3D between a month
 * calendar and a list of one day's recorded drives. On creation a background RecordLoadThread
 * scans the user's record folder and groups the files by day into recordDays. It then posts to the
 * UI thread to narrow the calendar range and mark every day that has records. Tapping a marked day
 * looks up its RecDate and flips to the list; the list's back action flips back, and deleting an
 * item updates both views. Preference counters track openings, taps and sends of a promotional
 * email button, and the logout dialog either clears the login flag locally or asks the server
 * first.
 */
package com.activity.ctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.setting.ActSetInFo;
import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.mjx.hyper4wd.R;
import com.velneRia.lxRecView;
import com.velneRia.lxRecView.RecDate;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;
import com.zenvirex.lxBasicWds;
import com.zenvirex.lxExitWds;
import com.zenvirex.lxSetUpWds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;

import unnamed.Rotate3dAnimation;
import unnamed.LxUtil;
import unnamed.ViewFactory;
import unnamed.ApiClient;
import androidx.annotation.NonNull;
import unnamed.Logger;
import unnamed.FileUtil;
import unnamed.PrefsUtil;

/**
 * Acts as its own callback for the dialog, view clicks, text buttons, statistic rows, calendar
 * taps and record list events, so each handler tells its sources apart by comparing the passed
 * object with its fields.
 */
public class ActMyCenter extends ActBasic implements
        com.zenvirex.lxBasicWds.Callback,
        View.OnClickListener,
        com.almeDor.lxHTextBtn.HTextBtnListener,
        com.almeDor.lxCenterItemView.OnItemTapListener,
        OnDateSelectedListener,
        com.velneRia.lxRecView.RecViewListener {
    private static final String TAG = "ActMyCenter";
    private static final boolean DEBUG = false;
    /**
     * Taps on the promotional button after which it is hidden; the count is stored under
     * GET_FREE_COUNT_KEY.
     */
    private static final int MAX_GET_FREE_COUNT = 5;
    /**
     * Confirmed sends after which the button is hidden; the count is stored under
     * GET_FREE_SEND_KEY.
     */
    private static final int MAX_GET_FREE_SEND = 5;
    /**
     * Screen openings during which the button may appear; incrementShowCount stores at most one
     * more than this, so the limit check in refreshGetFreeBtn can fail.
     */
    public static final int MAX_GET_FREE_SHOW = 10;
    private static final String GET_FREE_COUNT_KEY = "eGetFreeCountKey";
    private static final String GET_FREE_SEND_KEY = "eGetFreeSendKey";
    public static final String GET_FREE_SHOW_KEY = "eGetFreeShowKey";
    /**
     * Prefix of a per-user preference key; refreshGetFreeBtn appends the user id to it to read the
     * stored car type info.
     */
    public static final String CAR_TYPE_KEY = "eGetCTypeAryKey";

    /**
     * Shared formatters with a fixed English locale, so their digits and separators do not follow
     * device settings; yyyyMMdd yields eight digits per day.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeMsFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Request code for the email chooser; onActivityResult matches on it only to log when DEBUG is
     * set.
     */
    private static final int REQUEST_CODE_EMAIL = 2000;

    private lxImg returnBtn;
    private ViewGroup headerLayout;
    private ViewGroup contentLayout;
    private ViewGroup footerLayout;

    private TextView greetingText;
    private TextView tipText;
    private TextView checkText;
    private ViewGroup divider1;
    private ViewGroup divider2;
    private lxHTextBtn contactUsBtn;
    private lxHTextBtn websiteBtn;
    private lxCenterItemView carCountItem;
    private lxCenterItemView totalTmsItem;
    private lxCenterItemView totalDistItem;
    private lxCenterItemView maxSpeedItem;
    private ViewGroup calendarContainer;
    private MaterialCalendarView calendarView;
    private ViewGroup recordListContainer;
    private lxRecView recordListView;
    private lxImg logoutBtn;
    private lxExitWds logoutDialog;
    private ImageView topLine1;
    private lxImg getFreeBtn;

    /**
     * Days that have at least one record, each holding its records. RecordLoadThread writes it and
     * the UI thread reads or changes it, so the loader, lookups and additions lock on the list
     * itself.
     */
    public final List<RecDate> recordDays = new ArrayList<>();
    /**
     * Source of the statistics that refreshCarStats reads each time the screen resumes.
     */
    private lxMjxCarPro carPro = lxMjxCarPro.getInstance();
    /**
     * At most one loader is held; startLoadThread creates one only when this is null and
     * stopLoadThread clears it.
     */
    private RecordLoadThread loadThread;
    private boolean firstLoad = true;

    /**
     * Length in milliseconds of each half of a flip, so a full swap between calendar and list
     * takes about 400 ms.
     */
    private final long animDuration = 200L;
    private final float baseOffset = 0.0f;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EMAIL) {
            if (DEBUG) Logger.print(TAG, "onActivityResult resultCode: %s  %s", resultCode, (data != null ? data.getDataString() : "null"));
        }
    }

    @Override
    public void onBackPressed() {
        // An open logout dialog takes the back press first; only when it is closed does the screen
        // finish with RESULT_CANCELED.
        if (logoutDialog.isShowing()) {
            logoutDialog.hide();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Dispatches by identity against the fields. The record list and calendar containers are
     * registered here too but match no branch, so their taps do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == greetingText) {
            LxUtil.startActivityNewTask(this, ActSetInFo.class, null);
        } else if (v == getFreeBtn) {
            if (DEBUG) Logger.print(TAG, "onClick: GetFreeBtn: (1.En 2.Jp 3.De)" + getFreeBtn.key);
            // Without a prompt view from the base class, nothing is counted and nothing is shown.
            lxPromitView pwv = getPromptView();
            if (null == pwv) return;
            // Defaults used where a case below leaves a value unchanged: case 2 keeps the default
            // content and case 3 keeps the default title, while case 1 replaces both.
            String title = "10 € Erstattung";
            String content = "無料で予備のバッテリーをもらう";
            String email = "discount@shop.example";
            String btnCancel = null;
            String btnOk;
            String prompt;
            // updateGetFreeBtnImage sets key to 1 for an English default locale and to 0
            // otherwise. Key 0 falls to the default branch, which nulls every text and the
            // recipient, so a later Ok still counts a send but sendEmail returns -1 without
            // opening anything.
            switch (getFreeBtn.key) {
                case 1: { // EN
                    btnCancel = "NO";
                    title = "Get Free Battery.";
                    prompt = "Contact us to get \"FREE BATTERY\".";
                    btnOk = "YES";
                    content = "Get Free Battery.";
                    break;
                }
                case 2: { // JP
                    prompt = "メールを送信して、無料でバッテリーをもらう";
                    btnOk = "はい";
                    btnCancel = "いいえ";
                    title = "無料で予備のバッテリーをもらう";
                    break;
                }
                case 3: { // DE
                    prompt = "Erhalten: Senden uns\"10 € Erstattung\"";
                    btnOk = "Ja";
                    btnCancel = "Nein";
                    content = "10 € Erstattung";
                    break;
                }
                default: {
                    btnOk = null;
                    title = null;
                    content = null;
                    prompt = null;
                    email = null;
                    break;
                }
            }
            // The tap is counted before the prompt appears, so a cancelled prompt counts as well;
            // the fifth tap (5 >= MAX_GET_FREE_COUNT) hides the button.
            int hadSendCount = (int) PrefsUtil.get(this, GET_FREE_COUNT_KEY, 0);
            hadSendCount++;
            PrefsUtil.put(this, GET_FREE_COUNT_KEY, hadSendCount);
            if (hadSendCount >= MAX_GET_FREE_COUNT) {
                setGetFreeBtnVisible(false);
            }
            // Final copies let the anonymous callback capture the values chosen above.
            final String mailTo = email;
            final String mailTitle = title;
            final String mailText = content;
            // The prompt shows only the prompt text and the two button labels; the chosen title
            // becomes the email subject and content becomes the body.
            pwv.showThemed(null, prompt, btnCancel, btnOk, -1L, new com.almeDor.lxPromitView.PromitCallback() {
                @Override
                public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                    if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                        // Only Ok is counted here; once MAX_GET_FREE_SEND confirmed sends are
                        // reached the button is hidden, and the prompt closes before the chooser
                        // opens.
                        int hadSendCount = (int) PrefsUtil.get(ActMyCenter.this, GET_FREE_SEND_KEY, 0);
                        hadSendCount++;
                        PrefsUtil.put(ActMyCenter.this, GET_FREE_SEND_KEY, hadSendCount);
                        if (hadSendCount >= MAX_GET_FREE_SEND) {
                            setGetFreeBtnVisible(false);
                        }
                        v.hide();
                        sendEmail(mailTo, mailTitle, mailText);
                    }
                }

                @Override
                public void onTipReady(lxPromitView promitView, TextView tipView) {
                }
            });
        } else if (v == logoutBtn) {
            logoutDialog.show(0, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted once for each new instance of the screen, not on each resume.
        incrementShowCount(this);

        // Record scanning runs off the UI thread; results reach the calendar through a post once
        // the folder has been read.
        startLoadThread();
        Logger.print(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        // Flags and interrupts the loader before the base teardown and drops the reference to it.
        stopLoadThread();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps getIntent returning the latest intent when the screen is brought back rather than
        // recreated.
        if (null != intent) setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the language-dependent key and any statistics changed while
        // another screen was on top show without recreating this one.
        updateGetFreeBtnImage();
        refreshGetFreeBtn();
        refreshCarStats();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        applyLocale();
        super.onStart();
    }

    /**
     * Adds one opening to GET_FREE_SHOW_KEY but stops storing once the value would pass
     * MAX_GET_FREE_SHOW + 1. Example: a stored 10 becomes 11 and is saved; on the next call count
     * is 12, which is not saved, so the value rests at 11 and the showCount <= 10 test in
     * refreshGetFreeBtn fails from then on.
     */
    public static void incrementShowCount(@NonNull Context context) {
        int count = (int) PrefsUtil.get(context, GET_FREE_SHOW_KEY, 0) + 1;
        if (count <= ActMyCenter.MAX_GET_FREE_SHOW + 1) {
            PrefsUtil.put(context, GET_FREE_SHOW_KEY, count);
        }
        if (DEBUG) Logger.print(TAG, "FreeCount: %s", PrefsUtil.get(context, GET_FREE_SHOW_KEY, 0));
    }

    /**
     * Linear scan for the day whose RecDate matches, returning null when no record exists for it.
     * It locks recordDays because the loader thread may be adding days at the same moment.
     */
    private RecDate findRecordDay(int year, int month, int day) {
        RecDate recDate = null;
        synchronized (ActMyCenter.this.recordDays) {
            for (RecDate r : ActMyCenter.this.recordDays) {
                if (r.matches(year, month, day)) {
                    recDate = r;
                    break;
                }
            }
        }
        return recDate;
    }

    /**
     * Returns early before onAfterCreate has built the button. Otherwise it reads the three
     * counters and the per-user car type string, which is empty when none is stored, and allows
     * the button only when hasSCGTType is true, the key is nonzero and every counter is under its
     * limit.
     */
    private void refreshGetFreeBtn() {
        if (getFreeBtn == null) return;
        int emailSendCount = (int) PrefsUtil.get(this, GET_FREE_COUNT_KEY, 0);
        int emailSucCount = (int) PrefsUtil.get(this, GET_FREE_SEND_KEY, 0);
        int showCount = (int) PrefsUtil.get(this, GET_FREE_SHOW_KEY, 0);
        String dataKey = String.format(Locale.ENGLISH, "%s%d", CAR_TYPE_KEY, ApiClient.USER_INFO.getUserId());
        String scc = (String) PrefsUtil.get(this, dataKey, "");
        lxMjxCarPro.CarTypeInFo cti = new lxMjxCarPro.CarTypeInFo();
        cti.setInfo(scc);
        boolean hasSCGType = cti.hasSCGTType();
        if (DEBUG) Logger.print(TAG, "checkGetFreeBtnShow: " + hasSCGType + "  " + cti.getInfo());

        // Example: 2 taps, 1 send and 10 openings with a matching type and key 1 give true; an
        // eleventh opening stores 11 and gives false.
        boolean visible = hasSCGType && getFreeBtn.key != 0 && emailSendCount < MAX_GET_FREE_COUNT && emailSucCount < MAX_GET_FREE_SEND && showCount <= MAX_GET_FREE_SHOW;
        setGetFreeBtnVisible(visible);
    }

    /**
     * Builds one statistic row with an icon and label on the left and white right text for the
     * value; rows report taps back through onItemTap. subv may be null, which builds a row without
     * attaching it.
     */
    private lxCenterItemView createItemView(Context cntx, ViewGroup subv, int imgId, String tipStr) {
        lxCenterItemView lci = new lxCenterItemView(cntx);
        lci.setItem(imgId, tipStr, null, Color.WHITE, 0xff666666);
        lci.setRtextColor(Color.WHITE);
        lci.listener = this;
        lci.setTextScl(0.25f);
        lci.setBtmLineShow(false);
        if (null != subv) subv.addView(lci);
        return lci;
    }

    private void setGetFreeBtnVisible(boolean visible) {
        // The button stays hidden whatever state is requested.
        getFreeBtn.setVisibility(View.GONE);
    }

    /**
     * Sets key from the default locale's language code: a code starting with en gives 1, and an
     * empty or any other code gives 0. The images set here are the same whichever key is chosen.
     */
    private void updateGetFreeBtnImage() {
        String key = Locale.getDefault().getLanguage();
        int lang = (!TextUtils.isEmpty(key) && key.startsWith(Locale.ENGLISH.getLanguage())) ? 1 : 0;
        getFreeBtn.setState(false,
                R.mipmap.freebattery_en_nor,
                R.mipmap.freebattery_en_sel);
        getFreeBtn.key = lang;
    }

    @Override
    public void onAfterCreate() {
        // Indexes 0, 1 and 2 from getViewGroup give the header, content and footer groups; without
        // a content group nothing is built.
        headerLayout = getViewGroup(0);
        contentLayout = getViewGroup(1);
        footerLayout = getViewGroup(2);
        if (contentLayout == null) return;
        headerLayout.setBackgroundResource(R.mipmap.bgimg);
        headerLayout.setVisibility(View.VISIBLE);
        contentLayout.setBackgroundColor(Color.BLACK);
        contentLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);

        String userName = ApiClient.USER_INFO.getUserName();

        // Created with no images so updateGetFreeBtnImage can supply them. refreshGetFreeBtn must
        // follow creation because it returns early on a null button.
        getFreeBtn = ViewFactory.createImg(this, headerLayout, false, 0, 0, this);
        getFreeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        updateGetFreeBtnImage();
        refreshGetFreeBtn();

        returnBtn = ViewFactory.createImg(this, headerLayout, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        logoutBtn = ViewFactory.createImg(this, headerLayout, false, R.mipmap.login_out_nor, R.mipmap.login_out_sel, this);
        // Falls back to Hi~ when no user name is stored; tapping the greeting opens the account
        // settings screen.
        greetingText = ViewFactory.createColorTextView(this, headerLayout, TextUtils.isEmpty(userName) ? "Hi~" : userName, Color.WHITE, Color.WHITE, this);
        topLine1 = ViewFactory.createFittedImageView(this, contentLayout, R.mipmap.myct_topline, false);
        tipText = ViewFactory.createColorTextView(this, contentLayout, getString(R.string.ActMyCenter_tiptxt), Color.RED, Color.TRANSPARENT, null);
        tipText.setSingleLine(false);
        carCountItem = createItemView(this, contentLayout, R.mipmap.ic_carcount_it, getString(R.string.ActMyCenter_carcount_txt));
        totalTmsItem = createItemView(this, contentLayout, R.mipmap.ic_totalhsttms_it, getString(R.string.ActMyCenter_totalHstTms_txt));
        totalDistItem = createItemView(this, contentLayout, R.mipmap.ic_totalhstdist_it, getString(R.string.ActMyCenter_totalHstDist_txt));
        maxSpeedItem = createItemView(this, contentLayout, R.mipmap.ic_maxhstspeed_it, getString(R.string.ActMyCenter_maxHstSpeed));
        // The car count row is built and later filled but stays hidden; onSizeChanged skips it
        // while hidden, which leaves three statistic rows.
        carCountItem.setVisibility(View.GONE);
        checkText = ViewFactory.createColorTextView(this, contentLayout, getString(R.string.myct_checktxt), 0xff71c7d5, Color.TRANSPARENT, null);
        // Two thin lines that onSizeChanged places on either side of checkText.
        divider1 = ViewFactory.createFrameLayout(this, contentLayout, 0xff71c7d5);
        divider2 = ViewFactory.createFrameLayout(this, contentLayout, 0xff71c7d5);
        contactUsBtn = ViewFactory.createHTextBtn(this, contentLayout,
                R.mipmap.ct_email_nor, R.mipmap.ct_email_sel,
                getString(R.string.myct_contactUs),
                Color.WHITE, 0x80ffffff, this);
        websiteBtn = ViewFactory.createHTextBtn(this, contentLayout,
                R.mipmap.ct_website_nor, R.mipmap.ct_website_sel,
                getString(R.string.myct_websiteUrl),
                Color.WHITE, 0x80ffffff, this);
        // The record list and calendar get the same frame in onSizeChanged; their containers'
        // visibility decides which one shows, and the flip animations swap it.
        recordListContainer = ViewFactory.createFrameLayout(this, contentLayout, Color.BLACK);
        recordListContainer.setOnClickListener(this);
        recordListView = new lxRecView(this);
        recordListContainer.addView(recordListView);
        recordListView.listener = this;
        calendarContainer = ViewFactory.createFrameLayout(this, contentLayout, Color.BLACK);
        calendarContainer.setOnClickListener(this);
        calendarView = new MaterialCalendarView(this);
        calendarContainer.addView(calendarView);
        // Multiple selection marks every day that has records rather than collecting user choices;
        // onDateSelected undoes each user toggle.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setOnDateChangedListener(this);
        calendarView.setShowOtherDates(6);
        calendarView.setLeftArrow(R.mipmap.ic_date_back);
        calendarView.setRightArrow(R.mipmap.ic_date_forward);
        int color = getResources().getColor(R.color.colorDateHBlue);
        calendarView.setSelectionColor(color);
        calendarView.setHeaderTextAppearance(R.style.CustomHeadAppearance);
        calendarView.setWeekDayTextAppearance(R.style.CustomTextAppearance);
        calendarView.setDateTextAppearance(R.style.CustomTextAppearance);
        calendarView.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.custom_months)));
        calendarView.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));

        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; +1 gives the 1 to 12 months that CalendarDay.from and RecDate
        // use here.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        Logger.print(TAG, "onInitView: %04d %02d %02d %02d:%02d:%02d.%03d", year, month, day, hours, minute, second, millis);
        // Until the loader finishes, only today can be shown or tapped; the loader then widens the
        // minimum to the earliest record day.
        setCalendarLimit(year, month, day, year, month, day);

        // The logout dialog sits in the footer over the full screen; its close actions arrive in
        // onClose.
        logoutDialog = new lxExitWds(this);
        footerLayout.addView(logoutDialog);
    }

    @Override
    public void onSizeChanged(float width, float height) {
        // One tenth of the shorter side drives every size below. Example at 1920x1080: the row is
        // 108, header icons are 162 wide, and the content area is 972 high with a half width of
        // 960.
        final float rowHeight = Math.min(width, height) * 0.1f;
        final float hdrIcoSize = rowHeight * 1.5f;
        final float contentHeight = height - rowHeight;
        final float textMargin = rowHeight * 0.2f;
        final float maxWidth = width / 2;
        // Panel height is the screen height less two rows, capped at 860 px: at 1920x1080, 1080 -
        // 216 = 864, so 860 is used, giving a panel width of 852 and statistic rows of 172.
        final float maxHeight = Math.min(height - rowHeight * 2f, 860f);
        final float calendarWidth = maxWidth - rowHeight;
        final float calendarHeight = maxHeight;
        final float infoItemHeight = calendarHeight / 5f;
        // About 1/108 of the height, which is 10 px at a height of 1080.
        final float lineSize = height * 0.009259259f;
        final float checkHeight = infoItemHeight * 0.5f;
        final float tipTxtHeight = infoItemHeight * 0.7f;
        final float btnWidth = calendarWidth * 0.5f;

        // Vertical offset that centres the info column and calendar inside the content area
        final float lineTop = (contentHeight - calendarHeight) / 2;

        // The text size is set before measuring, so the greeting's frame fits its text plus four
        // margins.
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.5f);
        float maxHelloWidth = LxUtil.measureTextWidth(greetingText);
        float helloWidth = maxHelloWidth + textMargin * 4;

        ViewFactory.setViewFrame(0, 0, width, height, headerLayout);
        ViewFactory.setViewFrame(0, 0, width, height, footerLayout);
        ViewFactory.setViewFrame(0, 0, width, height, logoutDialog);
        ViewFactory.setViewFrame(0, rowHeight, width, contentHeight, contentLayout);
        ViewFactory.setViewFrame(0, 0, hdrIcoSize, rowHeight, returnBtn);
        ViewFactory.setViewFrame(width - hdrIcoSize, 0, hdrIcoSize, rowHeight, logoutBtn);
        ViewFactory.setViewFrame(hdrIcoSize, 0, helloWidth, rowHeight, greetingText);
        ViewFactory.setViewFrame(0, 0, width, lineSize, topLine1);

        float btnX = maxWidth;
        // Width follows the row height at 458:149 but never exceeds half the screen, and the x
        // value centres it within the right half. At 1920x1080: min(960, 331.97) = 331.97 and x =
        // (960 - 331.97) / 2 + 960 = 1274.
        float btnW = Math.min(btnX, rowHeight * 458 / 149);
        ViewFactory.setViewFrame((btnX - btnW) / 2 + btnX, 0, btnW, rowHeight, getFreeBtn);

        float checkTxtSize = checkHeight * 0.5f;
        checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, checkTxtSize);
        float maxCheckWidth = LxUtil.measureTextWidth(checkText);
        float checkWidth = maxCheckWidth + textMargin * 3;
        // checkText is centred in the panel width, and what remains after checkWidth splits into
        // two equal divider lengths; infoLeft is (960 - 852) / 2 = 54 at 1920x1080.
        float dividerWidth = (calendarWidth - checkWidth) / 2;
        float infoLeft = (maxWidth - calendarWidth) / 2;

        // Stacks the left column down from the panel top, which lineTop puts at (972 - 860) / 2 =
        // 56. With the car count row hidden, three rows of 172, the tip of 120.4 and the check row
        // of 86 end at 56 + 722.4 = 778.4.
        float top = lineTop;
        if (carCountItem.getVisibility() == View.VISIBLE) {
            ViewFactory.setViewFrame(infoLeft, top, calendarWidth, infoItemHeight, carCountItem);
            top += infoItemHeight;
        }
        ViewFactory.setViewFrame(infoLeft, top, calendarWidth, infoItemHeight, totalTmsItem);
        top += infoItemHeight;
        ViewFactory.setViewFrame(infoLeft, top, calendarWidth, infoItemHeight, totalDistItem);
        top += infoItemHeight;
        ViewFactory.setViewFrame(infoLeft, top, calendarWidth, infoItemHeight, maxSpeedItem);
        top += infoItemHeight;
        ViewFactory.setViewFrame(infoLeft, top, calendarWidth, tipTxtHeight, tipText);
        top += tipTxtHeight;
        ViewFactory.setViewFrame(infoLeft + dividerWidth, top, checkWidth, checkHeight, checkText);
        // checkTxtSize is half the check row, so the divider lines sit at the vertical middle of
        // that row.
        float dividerTop = checkTxtSize + top;
        ViewFactory.setViewFrame(infoLeft, dividerTop, dividerWidth, 1, divider1);
        ViewFactory.setViewFrame(checkWidth + infoLeft + dividerWidth, dividerTop, dividerWidth, 1, divider2);
        top += checkHeight;
        float btnLeft = infoLeft;
        float btnTop = top;
        // The two buttons take the height that remains down to the panel bottom, 56 + 860 - 778.4
        // = 137.6 at 1920x1080, and each is half the panel width (426).
        float btnHeight = (lineTop + calendarHeight) - btnTop;
        ViewFactory.setViewFrame(btnLeft, btnTop, btnWidth, btnHeight, contactUsBtn);
        ViewFactory.setViewFrame(btnLeft + btnWidth, btnTop, btnWidth, btnHeight, websiteBtn);

        // The right panel starts at half the width plus the same inset, 1014 at 1920x1080,
        // mirroring the left column.
        float calendarLeft = maxWidth + infoLeft;
        float calendarTop = lineTop;
        ViewFactory.setViewFrame(calendarLeft, calendarTop, calendarWidth, calendarHeight, calendarContainer);
        ViewFactory.setViewFrame(0, 0, calendarWidth, calendarHeight, calendarView);
        // Both containers get the same frame so the flip swaps one for the other in place; each
        // inner view fills its container.
        ViewFactory.setViewFrame(calendarLeft, calendarTop, calendarWidth, calendarHeight, recordListContainer);
        ViewFactory.setViewFrame(0, 0, calendarWidth, calendarHeight, recordListView);
        calendarView.setPadding((int) textMargin, (int) textMargin, (int) textMargin, (int) textMargin);
        LxUtil.setRoundRectBackground(Color.BLACK, 4, Color.WHITE, calendarHeight * 0.04f, calendarView);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTxtHeight * 0.35f);
        tipText.setPadding(0, 0, 0, 0);
    }

    /**
     * Limits the range the calendar shows and accepts, with weeks starting on Sunday; the whole
     * edit is committed as one change.
     */
    public void setCalendarLimit(int minY, int minM, int minD, int maxY, int maxM, int maxD) {
        Logger.print(TAG, "setCalendarLimtDate: [%04d %02d %02d]->[%04d %02d %02d]", minY, minM, minD, maxY, maxM, maxD);
        calendarView.state()
                .edit()
                .setFirstDayOfWeek(DayOfWeek.SUNDAY)
                .setMinimumDate(CalendarDay.from(minY, minM, minD))
                .setMaximumDate(CalendarDay.from(maxY, maxM, maxD))
                .commit();
    }

    /**
     * Formats each value as a number, one space and a unit, the shape setStatText needs. Time is
     * stored in milliseconds and shown as whole minutes, so 119999 ms gives 1 min. Distance and
     * speed are converted to the user's units first, distance shown with two decimals and speed
     * with none.
     */
    public void refreshCarStats() {
        int carCount = carPro.mStatis.getCarCount();
        long totalTms = carPro.mStatis.getTotalHstTms();
        double totalDist = carPro.mStatis.getTotalHstDist();
        double maxSpeed = carPro.mStatis.getMaxHstSpeed();

        String carCountStr = carCount + " cars";
        String totalTmsStr = String.format(Locale.ENGLISH, "%d min", totalTms / 60000L);
        String totalDistStr = String.format(Locale.ENGLISH, "%.2f %s", lxSetUpWds.convertDistance(this, totalDist), lxSetUpWds.getDistanceUnit());
        String maxSpeedStr = String.format(Locale.ENGLISH, "%.0f %s", lxSetUpWds.convertSpeed(this, maxSpeed), lxSetUpWds.getSpeedUnit());

        setStatText(carCountItem, carCountStr);
        setStatText(totalTmsItem, totalTmsStr);
        setStatText(totalDistItem, totalDistStr);
        setStatText(maxSpeedItem, maxSpeedStr);
    }

    /**
     * Styles the part before the first space as a bold, coloured 50 px number and the rest as 40
     * px unit text. Example: in 12 min, idx is 2, so 12 is styled as the number and the remainder
     * from index 2 is smaller. The string must contain a space, because with none idx is -1, which
     * setSpan rejects.
     */
    public void setStatText(lxCenterItemView citem, String str) {
        if (null != citem && !TextUtils.isEmpty(str)) {
            int idx = str.indexOf(" ");
            int len = str.length();
            Spannable span = new SpannableStringBuilder(str);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, idx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(0xff71c7d5), 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(50), 0, idx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(40), idx, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            citem.setRText(span);
        }
    }

    @Override
    public void onItemTap(lxCenterItemView ci) {
        if (ci == carCountItem) {
        } else if (ci == totalTmsItem) {
        } else if (ci == totalDistItem) {
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDay();
        // Each tap toggles the day, so this restores its previous state at once and a mark keeps
        // meaning the day has records: a tap on an unmarked day arrives with selected true and is
        // cleared again.
        calendarView.setDateSelected(CalendarDay.from(year, month, day), !selected);

        // A tap on a marked day arrives with selected false; that is the only case that opens the
        // list, and only when findRecordDay finds the day.
        if (!selected) {
            Logger.print(TAG, "选择日期: %d  [%04d %02d %02d]", selected ? 1 : 0, year, month, day);
            RecDate recordDay = findRecordDay(year, month, day);
            if (recordDay != null) {
                recordListView.setDate(recordDay);
                showRecordList();
            }
        }
    }

    /**
     * First half of the flip: turns the calendar from 0 to 90 degrees so it ends edge-on, held
     * there by fill-after. FlipToRecordListListener then swaps the containers and turns the list
     * in; meanwhile the calendar stays visible and the list hidden.
     */
    private void showRecordList() {
        float centerX = calendarView.getWidth() / 2.0f;
        float centerY = calendarView.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, baseOffset, true);
        rotation.setDuration(animDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipToRecordListListener());
        calendarView.startAnimation(rotation);
        calendarContainer.setVisibility(View.VISIBLE);
        recordListContainer.setVisibility(View.GONE);
    }

    /**
     * Mirror of showRecordList: turns the list away, and FlipToCalendarListener brings the
     * calendar back. The list container is made visible so the outgoing half can be seen.
     */
    private void showCalendar() {
        float centerX = recordListView.getWidth() / 2.0f;
        float centerY = recordListView.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, baseOffset, true);
        rotation.setDuration(animDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipToCalendarListener());
        recordListView.startAnimation(rotation);
        recordListContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackClick(lxRecView fileListView) {
        showCalendar();
    }

    /**
     * Opens the map screen for one record, passing its file path under eRecrdPathKey.
     */
    @Override
    public void onItemSelected(lxRecView lxlistData, lxMjxCarPro.Record record) {
        Bundle data = new Bundle();
        data.putString("eRecrdPathKey", record.getPath());
        LxUtil.startActivityNewTask(this, ActRecMap.class, data);
    }

    public int sendEmail(String ato, String title, String cstr) {
        return sendEmailWithTitle(ato, title, cstr, null);
    }

    /**
     * Opens a system chooser to send a plain text message to one recipient. Returns -1 for an
     * empty recipient without starting anything, -2 when building or starting the chooser throws,
     * and 0 otherwise. The result comes back to onActivityResult under REQUEST_CODE_EMAIL.
     */
    public int sendEmailWithTitle(String ato, String title, String cstr, String subj) {
        if (TextUtils.isEmpty(ato)) return -1;
        try {
            String[] to = {ato};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, to);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, cstr);
            String tip = "E-Mail";
            startActivityForResult(Intent.createChooser(intent, tip), REQUEST_CODE_EMAIL);

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }

    /**
     * Reacts only to the logout dialog: ac 0 just hides it, 1 clears the stored login flag and
     * finishes with RESULT_OK, and 2 first asks the server with the typed password.
     */
    @Override
    public void onClose(lxBasicWds thiz, int ac) {
        if (thiz == logoutDialog) {
            switch (ac) {
                case 0: {
                    thiz.hide();
                    break;
                }
                case 1: {
                    PrefsUtil.put(this, "IsLoginKey", false);
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case 2: {
                    String pwd = logoutDialog.getIptStr();

                    // An empty password shows a toast and returns, leaving the dialog open.
                    if (TextUtils.isEmpty(pwd)) {
                        LxUtil.showToast(this, getString(R.string.iptPwdIsEmpty));
                        return;
                    }
                    String url = ApiClient.buildLogoutUrl(ApiClient.USER_INFO.getUserId(), pwd, null);
                    // The reply is handled through runOnUiThread, so hiding the load view, the
                    // toasts and finishing happen on the main thread. Return code 0 logs out
                    // locally as case 1 does; any other code shows the server's message and keeps
                    // the screen open.
                    ApiClient.getAsync(url, 5000, null, new ApiClient.ResultCallback() {
                        @Override
                        public void onResult(Object cbkObj, final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lxLoadView lv = getLoadView();
                                    if (null != lv) lv.hide();
                                    ApiClient.ServerResponse sr = new ApiClient.ServerResponse(result);
                                    if (sr.retCode == 0) {
                                        LxUtil.showToast(ActMyCenter.this, getString(R.string.rqSuccess));
                                        PrefsUtil.put(ActMyCenter.this, "IsLoginKey", false);
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        LxUtil.showToast(ActMyCenter.this, sr.getDisplayMessage(ActMyCenter.this));
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
            }
            if (DEBUG) Logger.print(TAG, "onlxBasicWdsCbk: " + ac);
        }
    }

    /**
     * Deletion runs only after confirmation. It removes the record from its RecDate and from the
     * visible list together; a day left without records loses its mark. If no day matches,
     * neither is touched.
     */
    @Override
    public void onItemDelete(lxRecView lxlistData, final lxMjxCarPro.Record record) {
        getPromptView().showThemed(
                getString(R.string.promitview_title),
                getString(R.string.promit_DelRecordTip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1L,
                new com.almeDor.lxPromitView.PromitCallback() {
                    @Override
                    public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                        if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                            RecDate dstDay = findRecordDay(record.getYear(), record.getMonth(), record.getDay());
                            if (dstDay != null) {
                                dstDay.removeRecord(record);
                                recordListView.removeRecord(record);
                                // Because of the && order, the day is removed only once it is
                                // empty, and its calendar mark is cleared only if that removal
                                // succeeded.
                                if (dstDay.records.isEmpty() && recordDays.remove(dstDay))
                                    calendarView.setDateSelected(CalendarDay.from(record.getYear(), record.getMonth(), record.getDay()), false);
                            }
                            v.hide();
                        }
                    }

                    @Override
                    public void onTipReady(lxPromitView v, TextView tc) {
                    }
                });
    }

    @Override
    public void onClick2(lxHTextBtn tb) {
        if (tb == contactUsBtn) {
            // Opens the email chooser with a fixed subject and a body of one space.
            sendEmailWithTitle("info@shop.example", "Contact", " ", null);
        } else if (tb == websiteBtn) {
            LxUtil.openWebUrl(this, "https://www.shop.example");
        }
    }

    /**
     * Runs once the record list has turned edge-on. The swap is posted so it runs after this
     * callback returns, and the calendar's flip-in is queued behind it, so the calendar turns in
     * once it is visible.
     */
    public final class FlipToCalendarListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            recordListContainer.post(new Runnable() {
                @Override
                public void run() {
                    recordListContainer.setVisibility(View.GONE);
                    calendarContainer.setVisibility(View.VISIBLE);
                }
            });
            calendarView.post(new CalendarFlipInRunnable());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Second half of the return flip: gives the calendar focus and turns it from 90 back to 0
     * degrees, decelerating. The centre is read at run time, so it uses the current laid-out size.
     */
    public final class CalendarFlipInRunnable implements Runnable {
        @Override
        public void run() {
            float centerX = calendarView.getWidth() / 2.0f;
            float centerY = calendarView.getHeight() / 2.0f;
            calendarView.requestFocus();
            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, baseOffset, false);
            rotation.setDuration(animDuration);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            calendarView.startAnimation(rotation);
        }
    }

    /**
     * Counterpart of FlipToCalendarListener for the trip from calendar to list: hides the calendar
     * container, shows the list container, then queues the list's flip-in.
     */
    public final class FlipToRecordListListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            calendarContainer.post(new Runnable() {
                @Override
                public void run() {
                    calendarContainer.setVisibility(View.GONE);
                    recordListContainer.setVisibility(View.VISIBLE);
                }
            });
            recordListView.post(new RecordListFlipInRunnable());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Turns the record list in from 90 to 0 degrees around its centre and gives it focus so it
     * takes input after the flip.
     */
    public final class RecordListFlipInRunnable implements Runnable {
        @Override
        public void run() {
            float centerX = recordListView.getWidth() / 2.0f;
            float centerY = recordListView.getHeight() / 2.0f;
            recordListView.requestFocus();
            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, baseOffset, false);
            rotation.setDuration(animDuration);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            recordListView.startAnimation(rotation);
        }
    }

    /**
     * Static getters for the calendar, the record list and the containers they flip between.
     */
    public static MaterialCalendarView getCalendarView(ActMyCenter ama) {
        return ama.calendarView;
    }

    public static ViewGroup getCalendarContainer(ActMyCenter ama) {
        return ama.calendarContainer;
    }

    public static lxRecView getRecordListView(ActMyCenter ama) {
        return ama.recordListView;
    }

    public static ViewGroup getRecordListContainer(ActMyCenter ama) {
        return ama.recordListContainer;
    }

    /**
     * Scans one folder and groups matching files into recordDays by day. Returns -1 for a null
     * argument, -2 when the path does not exist, -3 when it is not a directory, -4 when listing
     * fails, and 0 otherwise. The whole scan holds the activity's monitor, and each new day is
     * added under the recordDays lock.
     */
    private int loadRecordFolder(String filePath, List<RecDate> bfData, String... filter) {
        lxMjxCarPro.Record rec;
        File[] ffs;
        File file;
        if (null == filePath || null == bfData)
            return -1;
        synchronized (ActMyCenter.this) {
            if (!FileUtil.exists(filePath)) {
                if (DEBUG) Logger.print(TAG, "件夹路径 异常/不存在：" + filePath);
                return -2;
            }
            file = new File(filePath);
            if (!file.isDirectory()) {
                if (DEBUG) Logger.print(TAG, "不是文件夹路径：" + filePath);
                return -3;
            }
            ffs = file.listFiles();
            if (null == ffs) {
                return -4;
            }
            // Adds a trailing separator once, so each file name can be appended directly.
            if (!filePath.endsWith(File.separator)) filePath += File.separator;
            if (DEBUG) Logger.print(TAG, "加载路径: " + filePath);

            for (File tmpFile : ffs) {
                String fn = tmpFile.getName();
                // Only names with one of the given extensions are read; RecordLoadThread passes
                // rec.
                if (!LxUtil.hasFileExtension(fn, filter)) continue;
                fn = filePath + fn;
                boolean needParse = false;
                rec = new lxMjxCarPro.Record(fn, needParse);
                // Only records that report isOk are kept; any other file is skipped without a
                // return code.
                if (rec.isOk()) {
                    RecDate recordDay;
                    recordDay = findRecordDay(rec.getYear(), rec.getMonth(), rec.getDay());
                    // The first record of a day creates its RecDate and later records of that day
                    // join it. Example: three files from one day and one from another give two
                    // entries, holding three records and one.
                    if (null == recordDay) {
                        recordDay = new RecDate(rec.getYear(), rec.getMonth(), rec.getDay());
                        synchronized (ActMyCenter.this.recordDays) {
                            ActMyCenter.this.recordDays.add(recordDay);
                        }
                    }
                    recordDay.records.add(rec);
                }
            }

            return 0;
        }
    }

    /**
     * Rebuilds recordDays from scratch on each run: it clears the list, scans the user's folder,
     * sorts, then posts the calendar update to the UI thread.
     */
    public class RecordLoadThread extends Thread {
        public boolean cancelled = false;

        @Override
        public void run() {
            synchronized (ActMyCenter.this.recordDays) {
                ActMyCenter.this.recordDays.clear();
            }
            String filePath = lxMjxCarPro.getUserRecordFolder(ActMyCenter.this);
            loadRecordFolder(filePath, ActMyCenter.this.recordDays, new String[]{"rec"});
            synchronized (ActMyCenter.this.recordDays) {
                // Sorted by RecDate's own ordering; the posted runnable then takes the first and
                // last entries as the ends of the range.
                Collections.sort(ActMyCenter.this.recordDays);
                int count = ActMyCenter.this.recordDays.size();
                int idx = 0;
                for (RecDate item : ActMyCenter.this.recordDays) {
                    Logger.print(TAG, "LoadFileItem: %2d/%2d   %d  list:%d", idx, count, item.toKey(), item.records.size());
                    idx++;
                }
            }
            calendarView.post(new Runnable() {
                @Override
                public void run() {
                    // The range runs from the first sorted day to today, and with no records both
                    // ends are today. If the first key is not below the last, the last is used, so
                    // a single day becomes the minimum.
                    Calendar calendar = Calendar.getInstance();
                    final int curYear = calendar.get(Calendar.YEAR);
                    final int curMonth = calendar.get(Calendar.MONTH) + 1;
                    final int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int minYear = curYear;
                    int minMonth = curMonth;
                    int minDay = curDay;
                    if (ActMyCenter.this.recordDays.size() > 0) {
                        RecDate minDate = ActMyCenter.this.recordDays.get(0);
                        RecDate maxDate = ActMyCenter.this.recordDays.get(ActMyCenter.this.recordDays.size() - 1);
                        if (minDate.toKey() >= maxDate.toKey()) minDate = maxDate;
                        minYear = minDate.getYear();
                        minMonth = minDate.getMonth();
                        minDay = minDate.getDay();
                    }
                    setCalendarLimit(minYear, minMonth, minDay, curYear, curMonth, curDay);
                    // Clears the old marks before marking each loaded day, so days with no records
                    // are not left marked after a reload.
                    calendarView.clearSelection();
                    synchronized (ActMyCenter.this.recordDays) {
                        for (RecDate rd : ActMyCenter.this.recordDays) {
                            calendarView.setDateSelected(CalendarDay.from(rd.getYear(), rd.getMonth(), rd.getDay()), true);
                            Logger.print(TAG, "setDateSelected [%04d %02d %02d]", rd.getYear(), rd.getMonth(), rd.getDay());
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the loader once; a second call while a loader is held does nothing.
     */
    private void startLoadThread() {
        if (loadThread == null) {
            loadThread = new RecordLoadThread();
            loadThread.start();
        }
    }

    /**
     * Flags and interrupts the loader and drops the reference, so a later startLoadThread would
     * create a new one.
     */
    private void stopLoadThread() {
        if (null != loadThread) {
            loadThread.cancelled = true;
            loadThread.interrupt();
            loadThread = null;
        }
    }
}
