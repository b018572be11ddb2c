/*
 * Hosts the main tabs as fragments named by string tags, switched from the bottom panel. A tab is
 * shown by detaching the fragment named in the static currFragTag and attaching or adding the new
 * one in a single transaction; fragments are reused by tag or else created by
 * BaseFragment.newInstance. The trade button shows the login fragment when no account is held, and
 * otherwise starts TradeActivity. Results from other activities pick the tab by resultCode and
 * fill the static mCode and mTradeFlag. The activity also applies the saved locale, hosts a custom
 * keyboard and needs two back presses to exit.
 */
package com.quadera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.quadera.bean.TradeAccount;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.fragment.BaseFragment;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.AppUpdateManager;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;
import com.quadera.view.BottomControlPanel;
import com.quadera.view.KexKeyboard;

import java.util.Locale;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements
        BottomControlPanel.BottomPanelCallback {
    /**
     * 当前显示fragment的TAG
     */
    public static String currFragTag = "";

    /**
     * 底部控制面板
     */
    private BottomControlPanel bottomPanel = null;

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager = null;

    /**
     * Fragment事务
     */
    private FragmentTransaction fragmentTransaction = null;

    /**
     * Null means not logged in, which decides what the trade button does; FeedbackActivity reads
     * it for the user id, and a confirmed back-press exit clears it.
     */
    public static TradeAccount mTraAccount = null;

    /**
     * Filled from result extras in onActivityResult, where Bundle.getString gives null for an
     * absent key, and reset to "" on exit.
     */
    public static String mCode = "";

    public static String mTradeFlag = "";

    /**
     * Set to 1 by the first back press and returned to 0 by a background thread after 2000 ms.
     */
    private int mBackKeyPressedTimes = 0;

    private KexKeyboard mKexKb;


    @Override
    public void onBottomPanelClick(int itemId) {
        String tag = "";

        // Bits are tested in this order, so if several are set the first match wins; with no match
        // tag stays "".
        if ((itemId & Constant.BTN_FLAG_OPTIONAL) != 0) { // 自选
            tag = "optional";
        } else if ((itemId & Constant.BTN_FLAG_MARKET) != 0) { // 行情
            tag = "market";
        } else if ((itemId & Constant.BTN_FLAG_TRADE) != 0) { // 股票
            if (mTraAccount == null) {
                tag = "login";
            } else {
                // Detaches and commits the shown fragment and clears currFragTag before
                // TradeActivity starts, so the later switch has nothing stale to detach.
                if (!UtilTool.isNull(currFragTag)) {
                    if (fragmentTransaction == null) {
                        fragmentTransaction = fragmentManager
                                .beginTransaction();
                    }
                    detachFragment(getFragment(currFragTag));
                    fragmentTransaction.commit();
                    fragmentTransaction = null;
                    currFragTag = "";
                }

                Intent i = new Intent();
                i.putExtra("start", "MainActivity");
                i.setClass(getApplicationContext(), TradeActivity.class);
                // The result is dispatched by resultCode in onActivityResult.
                startActivityForResult(i, 1);
            }
        } else if ((itemId & Constant.BTN_FLAG_PERSON) != 0) { // 个人
            tag = "person";
        } else if ((itemId & Constant.BTN_FLAG_INVESTMENT) != 0) { // 投资资讯
            tag = "investment";
        } else if ((itemId & Constant.BTN_FLAG_LIVE) != 0) { // 投资直播
            tag = "live";
        }

        // setTabSelection is skipped only for a trade click while logged in, because that path
        // started TradeActivity instead.
        if (mTraAccount == null || (itemId & Constant.BTN_FLAG_TRADE) == 0) {
            setTabSelection(tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PushManager.getInstance().initialize(this.getApplicationContext());

        fragmentManager = getSupportFragmentManager();

        initUI();

        // A launch extra firstFragment of "broadcast" opens the live tab and checks its button;
        // every other launch opens optional.
        Intent i = getIntent();
        if (i != null) {
            String firstFragment = i.getStringExtra("firstFragment");
            if (!UtilTool.isNull(firstFragment)
                    && firstFragment.equals("broadcast")) {
                onBottomPanelClick(Constant.BTN_FLAG_LIVE);
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_LIVE);
            } else
                setDefaultFirstFragment("optional");
        } else
            setDefaultFirstFragment("optional");

        /** 检测软件更新 **/
        checkAppVersion();
    }

    /**
     * For an activity already running, a "broadcast" intent moves to live unless it is already
     * shown, moving the panel check from the current tab's button to live's first.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String firstFragment = intent.getStringExtra("firstFragment");
            if (!UtilTool.isNull(firstFragment)
                    && firstFragment.equals("broadcast")) {
                if (!currFragTag.equals("live")) {
                    setBottomPanelChecked("live", currFragTag);
                    setTabSelection("live");
                }
            }
        }
    }

    // 初始化界面
    private void initUI() {


        SystemSetingImpl seting = new SystemSetingImpl(getApplicationContext());
        int localeFlag = seting.getLocaleFlag();
        // A locale flag of 1 chooses traditional Chinese and any other value simplified; onStart
        // repeats this, so a change made elsewhere takes effect on return.
        if (localeFlag == 1) {
            UtilTool.fanJianConvert(getApplicationContext(),
                    Locale.TRADITIONAL_CHINESE);
        } else {
            UtilTool.fanJianConvert(getApplicationContext(),
                    Locale.SIMPLIFIED_CHINESE);
        }


        bottomPanel = (BottomControlPanel) findViewById(R.id.bottom_layout);
        if (bottomPanel != null) {
            bottomPanel.initBottomPanel();
            bottomPanel.setBottomCallback(this);
        }
        // May be null if the layout lacks the keyboard; the keyboard methods below check for that.
        mKexKb = (KexKeyboard) findViewById(R.id.kexkb_main);
    }

    /**
     * 设置默认显示第一个Fragment
     */
    private void setDefaultFirstFragment(String tag) {
        setTabSelection(tag);
        bottomPanel.defaultBtnChecked();

    }

    /**
     * 提交事务
     */
    private void commitTransactions(String tag) {
        // An empty transaction is neither committed nor dropped; it stays in the field for the
        // next ensureTransaction to reuse, and currFragTag changes only on a commit.
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            currFragTag = tag;
            fragmentTransaction = null;
        }
    }

    /**
     * 确保事务不为空
     *
     * @return 事务
     */
    private FragmentTransaction ensureTransaction() {
        // The fade transition is set only when this method creates the transaction, not when
        // setTabSelection or the trade path has already begun one.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        return fragmentTransaction;
    }

    /**
     * A detached fragment is reattached; one not yet added is added to the layout under its tag so
     * findFragmentByTag finds it later; an attached one needs nothing.
     */
    private void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            if (f.isDetached()) {
                ensureTransaction();
                fragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                fragmentTransaction.add(layout, f, tag);
            }
        }
    }

    /**
     * 获取指定类型的Fragment
     *
     * @param tag 类型标识
     * @return 返回Fragment
     */
    public Fragment getFragment(String tag) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null)
            f = BaseFragment.newInstance(getApplicationContext(), tag);

        return f;
    }

    /**
     * Detaching keeps the fragment in the manager, so getFragment finds the same instance when its
     * tab returns.
     */
    private void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            fragmentTransaction.detach(f);
        }
    }

    private void switchFragment(String tag) {
        // Selecting the tab already shown does nothing.
        if (!TextUtils.equals(tag, currFragTag)) {
            Fragment detachFragment;
            // An empty currFragTag, as after onStop or the trade launch, means nothing is
            // detached.
            if (currFragTag != null && !currFragTag.equals(""))
                detachFragment = getFragment(currFragTag);
            else
                detachFragment = null;

            if (detachFragment != null)
                detachFragment(detachFragment);

            Fragment attachFragment = getFragment(tag);
            attachFragment(R.id.fragment_content, attachFragment, tag);

            commitTransactions(tag);
        }
    }

    /**
     * 根据传入的tag切换显示的Fragment
     *
     * @param tag Fragment标识
     */
    public void setTabSelection(String tag) {
        if (fragmentTransaction == null)
            fragmentTransaction = fragmentManager.beginTransaction();

        switchFragment(tag);

    }

    protected void onStart() {
        KEXLog.d("MainActivty", "onStart");
        super.onStart();


        SystemSetingImpl seting = new SystemSetingImpl(getApplicationContext());
        int localeFlag = seting.getLocaleFlag();
        if (localeFlag == 1) {
            UtilTool.fanJianConvert(getApplicationContext(),
                    Locale.TRADITIONAL_CHINESE);
        } else {
            UtilTool.fanJianConvert(getApplicationContext(),
                    Locale.SIMPLIFIED_CHINESE);
        }
    }

    protected void onStop() {
        super.onStop();

        // After a stop nothing counts as shown until the shown tab names itself again in its
        // onStart; the onActivityResult cases that refill currFragTag name it themselves.
        currFragTag = "";
    }

    /**
     * super is not called, so nothing is written to outState; after recreation the fragments are
     * found or created anew by tag.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        if (mKexKb != null && mKexKb.isKexKeyboardShow()) {
            hideKexKeyboard();
        } else {
            // Two presses within about 2 s exit: a press at 0 ms shows the toast and sets the
            // counter to 1, a press at 1500 ms exits, while a press at 2500 ms finds it reset and
            // shows the toast again.
            if (mBackKeyPressedTimes == 0) {
                Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
                mBackKeyPressedTimes = 1;
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } finally {
                            mBackKeyPressedTimes = 0;
                        }
                    }
                }.start();
            } else {
                // The static login and trade fields outlive the activity within the process, so
                // they are cleared before finishing.
                mTraAccount = null;
                mCode = "";
                mTradeFlag = "";
                finish();
                super.onBackPressed();
            }
        }
    }

    public void setBottomPanelChecked(int checkedId, int unCheckedId) {
        bottomPanel.setBottomPanelChecked(checkedId);
        bottomPanel.setBottomPanelUnchecked(unCheckedId);
    }

    private void setBottomPanelChecked(String checked, String unChecked) {
        setBottomPanelChecked(getItemIdByFlag(checked),
                getItemIdByFlag(unChecked));
    }

    /**
     * "login" maps to the trade button; "market" and "investment" are not mapped, and like any
     * unknown tag give 0.
     */
    private int getItemIdByFlag(String flag) {
        int itemId = 0;

        if (flag.equals("optional"))
            itemId = Constant.BTN_FLAG_OPTIONAL;
        else if (flag.equals("market"))
            itemId = Constant.BTN_FLAG_MARKET;
        else if (flag.equals("login"))
            itemId = Constant.BTN_FLAG_TRADE;
        else if (flag.equals("live"))
            itemId = Constant.BTN_FLAG_LIVE;
        else if (flag.equals("person"))
            itemId = Constant.BTN_FLAG_PERSON;

        return itemId;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, which must match what the returning activity sets.
        // requestCode is checked only for RC_TRADE_2.
        switch (resultCode) {
            // currFragTag is set to "person" first so that switchFragment detaches that fragment
            // before showing login.
            case Constant.SETING_FLAG_PWD_MODIFY:
                currFragTag = "person";
                setTabSelection("login");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_TRADE);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_PERSON);
                break;
            case Constant.RC_STOCK_EDIT:
            case Constant.RC_STOCK_SEARCH_2:
            case Constant.RC_STOCK_QUOTE_1:
                // No tab is switched; an empty tag, as left by onStop, is set back to optional so
                // the next switch detaches that fragment.
                if (UtilTool.isNull(currFragTag))
                    currFragTag = "optional";
                break;
            case Constant.RC_TRADE_1:
                currFragTag = "login";
                setTabSelection("optional");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_OPTIONAL);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_TRADE);
                break;
            case Constant.RC_TRADE_2:
                if (requestCode == Constant.RC_OPTIONAL_4) {
                    currFragTag = "optional";
                } else if ((requestCode & 0xffff) == Constant.RC_LOGIN_1) {
                    currFragTag = "login";
                }
                setTabSelection("login");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_TRADE);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_OPTIONAL);

                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        mCode = b.getString("code");
                        mTradeFlag = b.getString("tradeFlag");
                    }
                    // An optional reason sent back by the returning activity is shown as a toast.
                    String reason = data.getStringExtra("reason");
                    if (!UtilTool.isNull(reason)) {
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Back from a quote opened from the optional tab: its code and trade flag are kept,
            // and the login tab replaces optional.
            case Constant.RC_STOCK_QUOTE_2:
            case Constant.RC_STOCK_QUOTE_5:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        mCode = b.getString("code");
                        mTradeFlag = b.getString("tradeFlag");
                    }
                }
                currFragTag = "optional";
                setTabSelection("login");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_TRADE);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_OPTIONAL);
                break;
            // As above, but the tab replaced is market.
            case Constant.RC_STOCK_QUOTE_3:
            case Constant.RC_STOCK_QUOTE_4:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        mCode = b.getString("code");
                        mTradeFlag = b.getString("tradeFlag");
                    }
                }
                currFragTag = "market";
                setTabSelection("login");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_TRADE);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_MARKET);
                break;
            // Back from login: the login fragment is replaced by market and the buttons follow.
            case Constant.RC_LOGIN_1:
                currFragTag = "login";
                setTabSelection("market");
                bottomPanel.setBottomPanelChecked(Constant.BTN_FLAG_MARKET);
                bottomPanel.setBottomPanelUnchecked(Constant.BTN_FLAG_TRADE);
                break;
        }
    }

    /**
     * These keyboard methods do nothing when the layout has no keyboard.
     */
    public void showKexKeyboard(EditText edit) {
        if (mKexKb != null)
            mKexKb.showKeyboard(this, edit);
    }

    public void hideKexKeyboard() {
        if (mKexKb != null)
            mKexKb.hideKeyboard();
    }

    public void setKexKbButtonText(String text) {
        if (mKexKb != null)
            mKexKb.setFunButtonText(text);
    }

    public void setPrevNextButtonVisiblity(int v) {
        if (mKexKb != null)
            mKexKb.setPrevNextButtonVisiable(v);
    }

    /**
     * 检测软件版本
     */
    private void checkAppVersion() {
        // 创建更新管理类
        AppUpdateManager mAppUpDateManager = new AppUpdateManager(this);

        // 检测版本信息
        mAppUpDateManager.checkUpdate();
    }
}
