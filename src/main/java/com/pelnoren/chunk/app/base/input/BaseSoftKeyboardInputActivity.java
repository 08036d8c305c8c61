/*
 * Wraps each activity's content view in a root FrameLayout that also holds three bottom-anchored
 * panels (emoji, extension, quick phrases) and an optional input bar, and moves one input bar
 * between the system keyboard and those fragment panels. Subclasses supply a
 * SoftKeyboardInputBarHolder. openSoftKeyboardInput creates and attaches it, the open*Input
 * methods move between text, emoji, extension and quick types, and closeSoftKeyboardInput tears
 * everything down. Keyboard height comes from window insets: an animation callback on Android R
 * and later, or fitSystemWindows with resize mode before that. Both feed one height shared by all
 * instances, whose maximum is persisted. The content is pushed up by a bottom margin or the holder
 * adjusts itself, and subscribers hear every input-type change. setContentView must run first,
 * because every operation returns early until the root container exists.
 */
package com.pelnoren.chunk.app.base.input;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * V is the MVP view type that P presents; only P and M are passed on to the parent activity.
 * Subclasses implement provideSoftKeyboardInputBarHolder and may override processBackPressed,
 * since setContentView, onBackPressed and initData are final here.
 */
public abstract  class BaseSoftKeyboardInputActivity<V extends MVPFrameContract.IView<?>, P extends MVPFrameContract.IPresenter<V, M>, M extends MVPFrameContract.IModel> extends BaseMVPFrameActivity<P, M> {
    private static final String TAG="SoftKeyboardAct";
    /**
     * On R and above the IME insets animation callback is used with adjust-nothing; older versions
     * use adjust-resize and read the keyboard from fitSystemWindows.
     */
    private static final boolean canUseWindowInsets=Build.VERSION.SDK_INT>=Build.VERSION_CODES.R;
    /**
     * 0 means closed, 1 system keyboard text input, 2 emoji panel, 3 extension panel, 4
     * quick-phrase panel, as the switches below dispatch them.
     */
    @InputType   private int mCurrentInputType=0; //当前输入类型
    /**
     * 1 pushes the content view and an extra-added bar up by a bottom margin equal to the keyboard
     * or panel height; 0 hands the height to the holder through updateSoftKeyboardHeight.
     */
    @SoftKeyboardType    private int mCurrentSoftKeyboardType= 1;//软键盘类型
    /**
     * Set false whenever an input type opens and true only once inset handling sees a positive
     * keyboard height, so an auto-close on zero height happens only after the keyboard was really
     * shown.
     */
    private boolean isSoftKeyboardOpened;
    /**
     * Created once by delegateContentView; isCreated tests only this field.
     */
    private FrameLayout mRootContainer;
    private View mContentView;
    private FrameLayout mEmojiInputTypeContainer;
    private FrameLayout mExtInputTypeContainer;
    private FrameLayout mQuickInputTypeContainer;
    private Fragment mCurrentEmojiInputFragment;
    private Fragment mCurrentExtFragment;//扩展区域
    private Fragment mQuickPhrasesFragment;
    /**
     * The view that holds focus for the open input, as returned by the holder's
     * onSoftKeyBoardWillOpen; cleared at the start of a close.
     */
    private View      mCurrentInputView;
    /**
     * Only calls from this holder through its action are honoured; it is cleared first thing on
     * close.
     */
    private SoftKeyboardInputBarHolder mInputHolder;
    private ActivitySoftKeyboardInputTypeProvider mSoftKeyboardInputTypeProvider;
    /**
     * Overwritten in delegateContentView and OR-ed into every soft input mode change, so the
     * adjust behaviour survives each visibility switch.
     */
    private int softKeyboardAdjustFlag= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

    /**
     * When true, the system keyboard disappearing while text input is active closes the whole
     * input; openSoftKeyboardInput turns it on and the holder can turn it off through the action.
     */
    private boolean shouldAutoCloseWhileSoftKeyboardClosed=false;
    /*
    emoji展示高度
     */
    private int mEmojiInputTypeAreaHeight=-1;
    /*
    扩展板块展示高度
     */
    private int mExtInputTypeAreaHeight=-1;
    /*
    快捷短语板块展示高度
     */
    private int mQuickInputTypeAreaHeight=-1;
    // 软键盘的当前高度
    private static int mSoftKeyboardCurrentHeight=0;
    // 软键盘的最大高度
    private static int mSoftKeyboardMaxHeight=0;

    /**
     * Given to the holder as its mAction. Every call is ignored unless it comes from the current
     * holder, so a closed holder that kept a reference cannot drive this activity.
     */
    private final SoftKeyboardAction mAction=new SoftKeyboardAction() {
        @Override
        public void switchInputType(SoftKeyboardInputBarHolder holder, @InputType int type) {
            if (mInputHolder!=holder)return;
            View inputView=mCurrentInputView;
            if (inputView==null)return;
            // Switching needs an already open input; the first open goes through
            // openSoftKeyboardInput, which also creates and attaches the holder.
            if (mCurrentInputType==0){
                LogUtil.d("SoftKeyboardAct","you should not call switch input type before open.");
                return;
            }
            switch (type){
                case 0:
                    // Type 0 is a full close, which also detaches and destroys the holder.
                    closeSoftKeyboardInput();
                    break;
                case 1:
                    openTextInput(holder,false);
                    break;
                case 2:
                    openEmojiInput(holder,false);
                    break;
                case 3:
                    openExtInput(holder,false);
                    break;
                case 4:
                    openQuickInput(holder,false);
                    break;
                default:
                    LogUtil.d("SoftKeyboardAct", "switch input type with an unsupported type.");
                    break;
            }
        }

        @Override
        public void enableAutoCloseWhileSoftKeyboardClosed(SoftKeyboardInputBarHolder holder, boolean shouldAutoClose) {
            if (holder!=mInputHolder)return;
            shouldAutoCloseWhileSoftKeyboardClosed=shouldAutoClose;
            // Enabling resets the opened flag, so the next auto-close waits until a positive
            // keyboard height has been seen again.
            if (shouldAutoClose){
                isSoftKeyboardOpened=false;
            }
        }
    };

    /**
     * With continue-on-subtree dispatch the animation callbacks still reach the children of the
     * root container.
     */
    private final WindowInsetsAnimationCompat.Callback mImeInsetsCallback=new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
        @NonNull
        @Override
        public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat windowInsets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {

            // 输入法占用的区域（去掉系统栏部分）
            Insets insets = Insets.max(Insets.subtract(windowInsets.getInsets(WindowInsetsCompat.Type.ime()), windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())), Insets.NONE);
            // Read before the update so a rising keyboard can be told from a falling one.
            int oldSoftKeyboardHeight=getSoftKeyboardCurrentHeight();
            if (insets!=null) {
                // Only a change of current height or a new maximum gets past here. For example, an
                // IME bottom inset of 1000 over a 120 system bar gives 880, and the same 880 in
                // the next frame is ignored.
                if (updateSoftKeyboardHeight(insets.bottom)) {
                    if (insets.bottom>0) {
                        boolean wasOpened = isSoftKeyboardOpened;
                        // While text input is active, each changed frame moves the content along
                        // with the keyboard.
                        if (mCurrentInputType == 1) {
                            isSoftKeyboardOpened = true;
                            processSoftKeyboardHeightUpdate(insets.bottom);
                        }else if (!wasOpened&&oldSoftKeyboardHeight<getSoftKeyboardCurrentHeight()) {
                            SoftKeyboardInputBarHolder holder = mInputHolder;
                            if (holder != null) {
                                openTextInput(holder,false);
                                isSoftKeyboardOpened = true;
                            }
                        }
                    } else if (mCurrentInputType == 1 && isSoftKeyboardOpened && shouldAutoCloseWhileSoftKeyboardClosed) {
                        closeSoftKeyboardInput();
                    }
                }
            }
            // The insets are returned untouched so other views still receive them.
            return windowInsets;
        }
    };
    /**
     * A concurrent queue whose iterator never throws ConcurrentModificationException, so
     * subscribers may unsubscribe while being notified.
     */
    private final LinkedBlockingQueue<ActivitySoftKeyboardInputTypeSubscriber> mSoftKeyboardInputTypeSubscribers=new LinkedBlockingQueue<>();


    /**
     * Every overload routes the view through delegateContentView, so the window's content is
     * always the root container wrapping the given view.
     */
    @Override
    public final void setContentView(View view) {
        super.setContentView(delegateContentView(view,null));
    }

    @Override
    public final void setContentView(int layoutResID) {
        View contentView = getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false);
        super.setContentView(delegateContentView(contentView,null));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(delegateContentView(view,params));
    }

    /**
     * Back closes only the emoji panel; every other state, including open text, extension or quick
     * input, goes to processBackPressed.
     */
    @Override
    public final synchronized void onBackPressed() {
        if (mCurrentInputType==2){
            closeSoftKeyboardInput();
            return;
        }
        processBackPressed();
    }

    @Override
    protected final void initData() {
        // The maximum is static and survives across instances, so the stored value is read only
        // while no height has been recorded in this process.
        if (mSoftKeyboardMaxHeight<=0){
            mSoftKeyboardMaxHeight=HelperUtils.getHelperAppInstance().getIValue("soft_keyboard_height",0);
        }
    }

    /**
     * Override to change back handling; by default it defers to the superclass.
     */
    protected void processBackPressed(){
        super.onBackPressed();
    }

    protected final ActivitySoftKeyboardInputTypeProvider provideSoftKeyboardInputTypeProvider(){
        if (mSoftKeyboardInputTypeProvider==null) {
            // Created lazily and cached, so every caller shares one provider bound to this
            // activity's state.
            mSoftKeyboardInputTypeProvider = new ActivitySoftKeyboardInputTypeProvider() {
                @Override
                public @InputType
                int provideCurrentInputType() {
                    return mCurrentInputType;
                }

                @Override
                public boolean isSoftKeyboardOpened() {
                    // Answers from the input type, so a panel counts as open even while the system
                    // keyboard is hidden.
                    return provideCurrentInputType()!=0;
                }

                @Override
                public Subscription subscribeInputType(ActivitySoftKeyboardInputTypeSubscriber subscriber) {
                    if (subscriber!=null) {
                        // A new subscriber hears the current type at once, before it is queued for
                        // later changes.
                        subscriber.onActivitySoftKeyboardInputTypeChanged(mCurrentInputType);
                        mSoftKeyboardInputTypeSubscribers.offer(subscriber);
                    }
                    // A subscription object is returned even for a null subscriber, which is never
                    // queued.
                    return new SoftKeyboardInputTypeSubscription(BaseSoftKeyboardInputActivity.this, subscriber);
                }
            };
        }
        return mSoftKeyboardInputTypeProvider;
    }

    protected final void dropSoftKeyboardInputBarHolder(){
        // Does nothing before setContentView has built the root container.
        if (!isCreated())return;
        // Closing also resets the input type and panels, and removes and destroys the holder.
        closeSoftKeyboardInput();
    }

    /**
     * Attaches the holder on first use and opens the requested type; softKeyboardType 1 or 0 picks
     * margin-based or holder-driven height handling for this open.
     */
    protected final void openSoftKeyboardInput(@SoftKeyboardType  int softKeyboardType,@InputType  int type){
        if (!isCreated())return;
        SoftKeyboardInputBarHolder inputHolder;
        inputHolder=mInputHolder;
        if (inputHolder==null) {
            // The holder builds its view against the root container and receives the action
            // callback before it becomes current.
            inputHolder = provideSoftKeyboardInputBarHolder();
            if (inputHolder!=null){
                inputHolder.createView(getLayoutInflater(),mRootContainer);
                inputHolder.mAction=mAction;
                mInputHolder = inputHolder;
            }
        }
        if (inputHolder==null){
            LogUtil.e("SoftKeyboardAct","open softKeyboard failed, onCreateSoftKeyboardInputHolder returns null.");
            return;
        }
        // 输入栏需要额外添加到根布局中
        if (inputHolder.provideInputBarType()== 1){
            View contentView = inputHolder.mContentView;
            if (contentView!=null){
                ViewParent parent = contentView.getParent();
                if (parent==null) {
                    mRootContainer.addView(contentView);
                }else if (parent!=mRootContainer) {
                    LogUtil.e("SoftKeyboardAct", "open softKeyboard failed, extra add input bar has another parent.");
                    return;
                }
            }
        }
        // Every fresh open re-enables auto-close, overriding an earlier choice made by the holder.
        shouldAutoCloseWhileSoftKeyboardClosed=true;
        mCurrentSoftKeyboardType=softKeyboardType;
        // Type 0 or an unknown type only logs, after the holder and bar have already been
        // attached.
        switch (type){
            case 1:
                openTextInput(inputHolder,true);
                break;
            case 2:
                openEmojiInput(inputHolder,true);
                break;
            case 3:
                openExtInput(inputHolder,true);
                break;
            case 4:
                openQuickInput(inputHolder,true);
                break;
            default:
                LogUtil.e("SoftKeyboardAct", "open softKeyboard failed, unsupported input type.");
                break;
        }
    }

    /**
     * The holder and input view are cleared first, so re-entrant calls from the callbacks below
     * return early; a holder without an input view is only detached and destroyed.
     */
    public final void closeSoftKeyboardInput(){
        if (!isCreated())return;
        final SoftKeyboardInputBarHolder holder = mInputHolder;
        mInputHolder=null;
        final View inputView = mCurrentInputView;
        mCurrentInputView=null;
        if (holder==null)return;
        if (inputView==null){
            holder.mAction=null;
            View barView = holder.mContentView;
            if (holder.provideInputBarType()== 1&&barView!=null&&barView.getParent()==mRootContainer){
                mRootContainer.removeView(barView);
            }
            holder.destroyView();
            return;
        }
        // Cleared before the callbacks below, so the holder cannot switch types from inside them.
        holder.mAction=null;
        holder.onSoftKeyboardWillClose();
        // Stops the old input view from keeping focus once the bar is gone.
        inputView.setFocusable(false);
        inputView.setFocusableInTouchMode(false);
        // Only text input has the system keyboard to hide; opening a panel already hid it.
        if (mCurrentInputType==1){
            changeSoftKeyboardSwitch(false);
            SoftKeyboardUtils.closeSoftKeyBoard(BaseSoftKeyboardInputActivity.this,inputView);
        }
        // Subscribers learn of the close before the panels are removed and the margins reset.
        mCurrentInputType=0;
        callbackSoftKeyboardInputTypeChanged(0);
        // Runs with mCurrentSoftKeyboardType still set by the last open, so the matching reset,
        // margin or holder height, is undone.
        processSoftKeyboardClosed(holder);
        if (holder.provideInputBarType()== 1){
          View contentView = holder.mContentView;
          if (contentView!=null) {
              ViewParent parent = contentView.getParent();
              if (parent==mRootContainer){
                  mRootContainer.removeView(contentView);
              }
          }
        }
        // The holder hears onSoftKeyboardClosed only after its extra bar has left the root, and
        // destroys its view last.
        holder.onSoftKeyboardClosed();
        holder.destroyView();

    }

    /**
     * A height of zero or less means the keyboard's maximum height. It applies to the container
     * when setContentView runs afterwards, or at the next height update.
     */
    protected final void configEmojiInputTypeAreaHeight(int height){
        mEmojiInputTypeAreaHeight=height;
    }

    protected final void configExtInputTypeAreaHeight(int height){
        mExtInputTypeAreaHeight=height;
    }

    protected final void configQuickInputTypeAreaHeight(int height){
        mQuickInputTypeAreaHeight=height;
    }

    protected abstract SoftKeyboardInputBarHolder provideSoftKeyboardInputBarHolder();

    /**
     * True once delegateContentView has created the root container; most entry points return early
     * before that.
     */
    private boolean isCreated(){
       return mRootContainer!=null;
    }

    /**
     * 软键盘当前的高度
     */
    private int getSoftKeyboardCurrentHeight(){
        return mSoftKeyboardCurrentHeight;
    }

    /**
     * 软键盘的最大高度
     */
    private int getSoftKeyboardMaxHeight(){
        return mSoftKeyboardMaxHeight;
    }

    /**
     * The heights are static and shared by all instances, hence the class lock. It returns true
     * when the current height changed or a new maximum was seen, and a new maximum is also
     * persisted. Example: current 0 and maximum 800, then 880 sets both and saves 880; 600 then
     * changes only the current height and returns true; 600 again returns false.
     */
    private boolean updateSoftKeyboardHeight(int newSize){
        synchronized (BaseSoftKeyboardInputActivity.class) {
            boolean result = false;
            if (mSoftKeyboardCurrentHeight != newSize) {
                mSoftKeyboardCurrentHeight = newSize;
                result = true;
            }
            if (mSoftKeyboardMaxHeight < newSize) {
                mSoftKeyboardMaxHeight = newSize;
                result = true;
                HelperUtils.getHelperAppInstance().setValue("soft_keyboard_height", newSize);
            }
            return result;
        }
    }

    /**
     * Emoji panel height: the configured value if positive, else the largest keyboard height seen,
     * so the panel matches the keyboard it replaces; for example, configured -1 with maximum 880
     * gives 880.
     */
    private int getOtherInputTypeAreaHeight(){
        int height=mEmojiInputTypeAreaHeight;
        if (height<=0){
            height=getSoftKeyboardMaxHeight();
        }
        return height;
    }

    /**
     * Same rule as the emoji panel, using the extension panel's configured height.
     */
    private int getExtInputTypeAreaHeight(){
        int height=mExtInputTypeAreaHeight;
        if (height<=0){
            height=getSoftKeyboardMaxHeight();
        }
        return height;
    }

    /**
     * Same rule as the emoji panel, using the quick-phrase panel's configured height.
     */
    private int getQuickInputTypeAreaHeight(){
        int height=mQuickInputTypeAreaHeight;
        if (height<=0){
            height=getSoftKeyboardMaxHeight();
        }
        return height;
    }

    /**
     * On the first call it builds the root container for the API level, sets the soft input mode
     * and creates three panel containers. Later calls keep all of these, clear the root and
     * rebuild its children around the new content view.
     */
    private View delegateContentView(View contentView,ViewGroup.LayoutParams rootLayoutParams){
        mContentView=contentView;
        ViewGroup rootContainer = mRootContainer;
        if (rootContainer==null){
            Window window = getWindow();
            if (window!=null) {
                if (canUseWindowInsets) {
                    // R and above: the decor fits system windows and the IME height is read from
                    // inset animation frames, so the window is not resized.
                    softKeyboardAdjustFlag=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                    mRootContainer=new FrameLayout(BaseSoftKeyboardInputActivity.this);

                    WindowCompat.setDecorFitsSystemWindows(window,true);
                    ViewCompat.setWindowInsetsAnimationCallback(mRootContainer,mImeInsetsCallback);
                }else {
                    // Older versions: the decor no longer fits system windows and the window is
                    // resized, so the root's bottom inset carries both the navigation bar and the
                    // keyboard.
                    softKeyboardAdjustFlag=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                    WindowCompat.setDecorFitsSystemWindows(window,false);
                    mRootContainer=new FrameLayout(BaseSoftKeyboardInputActivity.this){

                        // Bottom inset seen with no input open, taken as the navigation bar
                        // height; -1 until first seen.
                        private int navigationBarHeight=-1;
                        @Override
                        protected boolean fitSystemWindows(Rect insets) {
                            int rootBottom=insets.bottom;
                            if (mCurrentInputType==0){
                                // 未打开输入时记录导航栏高度，并在底部留出对应空间
                                Object systemService = getSystemService(INPUT_METHOD_SERVICE);
                                if (systemService instanceof InputMethodManager) {
                                    InputMethodManager imm = (InputMethodManager) systemService;
                                    // Recorded the first time, whenever the bottom changes while
                                    // the IME is not taking text, or whenever it shrinks; for
                                    // example, 120 followed by 0 after the bar hides records 0 and
                                    // drops the padding.
                                    if (navigationBarHeight==-1
                                            ||(!imm.isAcceptingText()&&navigationBarHeight!=rootBottom)
                                            ||navigationBarHeight>rootBottom){
                                        navigationBarHeight = rootBottom;
                                        mRootContainer.setPadding(0, 0, 0, navigationBarHeight);
                                    }
                                }
                                // With no input open the keyboard height counts as zero.
                                updateSoftKeyboardHeight(0);
                            }else {
                                // The keyboard part of the inset; for example, a bottom of 1000
                                // over a 120 navigation bar gives 880.
                                int newSize=rootBottom-navigationBarHeight;
                                if (updateSoftKeyboardHeight(newSize)) {
                                    if (newSize>0){
                                        // Unlike the R path, any open type is marked opened here,
                                        // and a panel switches to text only on the first positive
                                        // height since it opened.
                                        boolean wasOpened = isSoftKeyboardOpened;
                                        isSoftKeyboardOpened = true;
                                        if (mCurrentInputType == 1) {
                                            processSoftKeyboardHeightUpdate(newSize);
                                        }else if (!wasOpened){

                                            SoftKeyboardInputBarHolder holder = mInputHolder;
                                            if (holder != null) {
                                                openTextInput(holder,false);
                                                isSoftKeyboardOpened = true;
                                            }
                                        }
                                    }else if (mCurrentInputType==1&&isSoftKeyboardOpened && shouldAutoCloseWhileSoftKeyboardClosed){
                                        closeSoftKeyboardInput();
                                    }
                                }
                            }
                            return true;// 消费掉 insets，不走默认的 padding 处理
                        }
                    };
                }
                // The keyboard starts hidden, together with the adjust mode chosen above.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| softKeyboardAdjustFlag);


                mEmojiInputTypeContainer=new FrameLayout(BaseSoftKeyboardInputActivity.this);
                // These ids are the containers that the fragment add transactions below target.
                mEmojiInputTypeContainer.setId(R.id.soft_keyboard_emoji_container_id);
                mExtInputTypeContainer=new FrameLayout(BaseSoftKeyboardInputActivity.this);
                mExtInputTypeContainer.setId(R.id.soft_keyboard_ext_container_id);
                mQuickInputTypeContainer=new FrameLayout(BaseSoftKeyboardInputActivity.this);
                mQuickInputTypeContainer.setId(R.id.soft_keyboard_quick_container_id);
            }
        }else {
            mRootContainer.removeAllViews();
        }
        if (rootLayoutParams==null){
            rootLayoutParams=new ViewGroup.LayoutParams(-1,-1);
        }
        mRootContainer.setLayoutParams(rootLayoutParams);
        // The content goes in first so that the panels and any input bar added later draw on top
        // of it.
        mRootContainer.addView(contentView,-1,-1);

        FrameLayout.LayoutParams layoutParams;

        int heightOfEmojiInputAreaHeight=getOtherInputTypeAreaHeight();
        layoutParams=new FrameLayout.LayoutParams(-1,heightOfEmojiInputAreaHeight);
        layoutParams.gravity=Gravity.BOTTOM;
        // Each panel is bottom-aligned and shifted down by its own height, so it sits just below
        // the root's bottom edge until its type is opened.
        mEmojiInputTypeContainer.setTranslationY(heightOfEmojiInputAreaHeight);
        mRootContainer.addView(mEmojiInputTypeContainer,layoutParams);

        int heightOfExtInputAreaHeight=getExtInputTypeAreaHeight();
        layoutParams=new FrameLayout.LayoutParams(-1,heightOfExtInputAreaHeight);
        layoutParams.gravity=Gravity.BOTTOM;
        mExtInputTypeContainer.setTranslationY(heightOfExtInputAreaHeight);
        mRootContainer.addView(mExtInputTypeContainer,layoutParams);

        int heightOfQuickInputAreaHeight=getQuickInputTypeAreaHeight();
        layoutParams=new FrameLayout.LayoutParams(-1,heightOfQuickInputAreaHeight);
        layoutParams.gravity=Gravity.BOTTOM;
        mQuickInputTypeContainer.setTranslationY(heightOfQuickInputAreaHeight);
        mRootContainer.addView(mQuickInputTypeContainer,layoutParams);
        // super.setContentView adds the root to the window, so it is first detached from any
        // previous parent.
        ViewParent parent = mRootContainer.getParent();
        if (parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(mRootContainer);
        }
        return mRootContainer;
    }

    /**
     * 更新软键盘高度
     */
    private void processSoftKeyboardHeightUpdate(int softKeyboardHeight){
        if (!isCreated())return;

        // Panel heights are brought up to date before positioning. The emoji and quick containers
        // only grow to their area height, while the extension container is set to it exactly.
        final ViewGroup.LayoutParams otherInputTypeContainerLayoutParams = mEmojiInputTypeContainer.getLayoutParams();
        final int originHeightOfOtherInputTypeContainer=getOtherInputTypeAreaHeight();
        if (otherInputTypeContainerLayoutParams!=null&&otherInputTypeContainerLayoutParams.height<originHeightOfOtherInputTypeContainer){
            otherInputTypeContainerLayoutParams.height=originHeightOfOtherInputTypeContainer;
            mEmojiInputTypeContainer.setLayoutParams(otherInputTypeContainerLayoutParams);
        }
        // Only the container of the active type sits at zero translation; the others stay shifted
        // below the bottom by their laid-out height.
        if (mCurrentInputType!=2){
            mEmojiInputTypeContainer.setTranslationY(mEmojiInputTypeContainer.getHeight());
        }else {
            mEmojiInputTypeContainer.setTranslationY(0);
        }
        final ViewGroup.LayoutParams extInputTypeContainerLayoutParams = mExtInputTypeContainer.getLayoutParams();
        final int originHeightOfExtInputTypeContainer=getExtInputTypeAreaHeight();
        if (extInputTypeContainerLayoutParams!=null&&extInputTypeContainerLayoutParams.height!=originHeightOfExtInputTypeContainer){
            extInputTypeContainerLayoutParams.height=originHeightOfExtInputTypeContainer;
            mExtInputTypeContainer.setLayoutParams(extInputTypeContainerLayoutParams);
        }
        if (mCurrentInputType!=3){
            mExtInputTypeContainer.setTranslationY(mExtInputTypeContainer.getHeight());
        }else {
            mExtInputTypeContainer.setTranslationY(0);
        }
        final ViewGroup.LayoutParams quickInputTypeContainerLayoutParams = mQuickInputTypeContainer.getLayoutParams();
        final int originHeightOfQuickInputTypeContainer=getQuickInputTypeAreaHeight();
        if (quickInputTypeContainerLayoutParams!=null&&quickInputTypeContainerLayoutParams.height<originHeightOfQuickInputTypeContainer){
            quickInputTypeContainerLayoutParams.height=originHeightOfQuickInputTypeContainer;
            mQuickInputTypeContainer.setLayoutParams(quickInputTypeContainerLayoutParams);
        }
        if (mCurrentInputType!=4){
            mQuickInputTypeContainer.setTranslationY(mQuickInputTypeContainer.getHeight());
        }else {
            mQuickInputTypeContainer.setTranslationY(0);
        }
        // In margin mode the content and an extra-added bar rise by softKeyboardHeight. That is
        // the keyboard height for text or the panel height for the others, so an 880 keyboard
        // leaves 880 free at the bottom.
        if (mCurrentInputType!=0){
            if (mCurrentSoftKeyboardType==1) {
                // 通过底部外边距把内容顶起
                View contentView = mContentView;
                if (contentView != null) {
                    final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = softKeyboardHeight;
                    }
                }
                SoftKeyboardInputBarHolder holder=mInputHolder;
                if (holder!=null&&holder.provideInputBarType()== 1){
                    View inputBarContentView = holder.mContentView;
                    if (inputBarContentView!=null){
                        final ViewGroup.LayoutParams layoutParams = inputBarContentView.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = softKeyboardHeight;
                        }
                    }
                }
                // One layout request on the root applies both margin changes.
                mRootContainer.requestLayout();
            }else if (mCurrentSoftKeyboardType==0){
                // 交给输入栏自己处理高度
                SoftKeyboardInputBarHolder holder=mInputHolder;
                if (holder!=null){
                    holder.updateSoftKeyboardHeight(softKeyboardHeight);
                }
            }
        }
     }

    /**
     * Removes every panel fragment, shifts all containers below the bottom and lowers the content
     * again, by margin or by passing the holder a height of zero.
     */
    private void processSoftKeyboardClosed(SoftKeyboardInputBarHolder holder){
        if (!isCreated())return;
        removeEmojiInput(holder);
        removeExtInput(holder);
        removeQuickInput(holder);
        mEmojiInputTypeContainer.setTranslationY(mEmojiInputTypeContainer.getHeight());
        mExtInputTypeContainer.setTranslationY(mExtInputTypeContainer.getHeight());
        mQuickInputTypeContainer.setTranslationY(mQuickInputTypeContainer.getHeight());
        if (mCurrentSoftKeyboardType==1) {
            View contentView = mContentView;
            if (contentView != null) {
                final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0 ;
                    contentView.requestLayout();
                }
            }
        }else if (mCurrentSoftKeyboardType==0){
            if (holder!=null){
                holder.updateSoftKeyboardHeight(0);
            }
        }
     }

    /**
     * true asks for the keyboard to be always visible, false always hidden; the adjust flag is
     * kept in both cases.
     */
    private void changeSoftKeyboardSwitch(boolean level){
        Window window = getWindow();
        if (window!=null){
            window.setSoftInputMode((level? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE: WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)| softKeyboardAdjustFlag);
        }
    }

    /**
     * Order matters here: the input view takes focus before the keyboard is asked for, the type is
     * set before inset callbacks arrive, and the panels are removed only after the holder hears
     * the open.
     */
    private void openTextInput(SoftKeyboardInputBarHolder holder,boolean isOpenedAnimate){
        if (!isCreated())return;
        if (mCurrentInputType==1)return;
        View inputView = holder.onSoftKeyBoardWillOpen(1);
        if (inputView==null){
            LogUtil.e("SoftKeyboardAct","open text input failed, holder provide a null input view.");
            return;
        }
        updateInputView(inputView);
        changeSoftKeyboardSwitch(true);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.requestFocusFromTouch();
        mCurrentInputType=1;
        callbackSoftKeyboardInputTypeChanged(1);
        // Cleared so that zero heights reported before the keyboard rises cannot auto-close the
        // fresh input.
        isSoftKeyboardOpened=false;
        SoftKeyboardUtils.showSoftInput(this,inputView);
        // Uses the last known height, which may be zero until the insets report the keyboard.
        processSoftKeyboardHeightUpdate(getSoftKeyboardCurrentHeight());
        holder.onSoftKeyboardOpened(1);
        removeEmojiInput(holder);
        removeExtInput(holder);
        removeQuickInput(holder);
    }



    /**
     * The fragment is fetched first, so a missing fragment aborts before the holder, focus or
     * keyboard change.
     */
    private void openEmojiInput(SoftKeyboardInputBarHolder holder,boolean isOpenedAnimate){
        if (!isCreated())return;
        if (mCurrentInputType==2)return;
        Fragment emojiFragment = addEmojiInput(holder);
        if (emojiFragment==null){
            LogUtil.e("SoftKeyboardAct","open emoji input failed, no provided emoji fragment.");
            return;
        }
        View inputView = holder.onSoftKeyBoardWillOpen(2);
        if (inputView==null){
            LogUtil.e("SoftKeyboardAct","open emoji input failed, holder provide a null input view.");
            return;
        }
        updateInputView(inputView);
        // Hides the system keyboard so the panel takes its place.
        changeSoftKeyboardSwitch(false);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.requestFocusFromTouch();
        try {
            getSupportFragmentManager().beginTransaction().show(emojiFragment).commit();
            mCurrentInputType=2;
            callbackSoftKeyboardInputTypeChanged(2);
            isSoftKeyboardOpened=false;
            SoftKeyboardUtils.closeSoftKeyBoard(this,inputView);
            // The panel's area height is passed as the keyboard height, so the content rises by
            // exactly the panel.
            processSoftKeyboardHeightUpdate(getOtherInputTypeAreaHeight());
            holder.onSoftKeyboardOpened(2);
            removeExtInput(holder);
            removeQuickInput(holder);
        } catch (Exception e) {
            LogUtil.e("SoftKeyboardAct","open emoji input failed, during show emoji fragment, "+"" +
                    " manager returns exception : \n"+Log.getStackTraceString(e));
        }
    }

    /**
     * Same flow as openEmojiInput, for the extension panel; the emoji and quick fragments are
     * removed after the open.
     */
    private void openExtInput(SoftKeyboardInputBarHolder holder,boolean isOpenedAnimate){
        if (!isCreated())return;
        if (mCurrentInputType==3)return;
        Fragment extFragment = addExtInput(holder);
        if (extFragment==null){
            LogUtil.e("SoftKeyboardAct","open ext input failed, no provided ext fragment.");
            return;
        }
        View inputView = holder.onSoftKeyBoardWillOpen(3);
        if (inputView==null){
            LogUtil.e("SoftKeyboardAct","open ext input failed, holder provide a null input view.");
            return;
        }
        updateInputView(inputView);
        changeSoftKeyboardSwitch(false);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.requestFocusFromTouch();
        try {
            getSupportFragmentManager().beginTransaction().show(extFragment).commit();
            mCurrentInputType=3;
            callbackSoftKeyboardInputTypeChanged(3);
            isSoftKeyboardOpened=false;
            SoftKeyboardUtils.closeSoftKeyBoard(this,inputView);
            processSoftKeyboardHeightUpdate(getExtInputTypeAreaHeight());
            holder.onSoftKeyboardOpened(3);
            removeEmojiInput(holder);
            removeQuickInput(holder);
        } catch (Exception e) {
            LogUtil.e("SoftKeyboardAct","open ext input failed, during show ext fragment, "+"" +
                    " manager returns exception : \n"+Log.getStackTraceString(e));
        }
    }

    /**
     * Same flow as openEmojiInput, for the quick-phrase panel; the emoji and extension fragments
     * are removed after the open.
     */
    private void openQuickInput(SoftKeyboardInputBarHolder holder,boolean isOpenedAnimate){
        if (!isCreated())return;
        if (mCurrentInputType==4)return;
        Fragment quickFragment = addQuickInput(holder);
        if (quickFragment==null){
            LogUtil.e("SoftKeyboardAct","open quick input failed, no provided quick fragment.");
            return;
        }
        View inputView = holder.onSoftKeyBoardWillOpen(4);
        if (inputView==null){
            LogUtil.e("SoftKeyboardAct","open quick input failed, holder provide a null input view.");
            return;
        }
        updateInputView(inputView);
        changeSoftKeyboardSwitch(false);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.requestFocusFromTouch();
        try {
            getSupportFragmentManager().beginTransaction().show(quickFragment).commit();
            mCurrentInputType=4;
            callbackSoftKeyboardInputTypeChanged(4);
            isSoftKeyboardOpened=false;
            SoftKeyboardUtils.closeSoftKeyBoard(this,inputView);
            processSoftKeyboardHeightUpdate(getQuickInputTypeAreaHeight());
            holder.onSoftKeyboardOpened(4);
            removeEmojiInput(holder);
            removeExtInput(holder);
        } catch (Exception e) {
            LogUtil.e("SoftKeyboardAct","open quick input failed, during show quick fragment, "+"" +
                    " manager returns exception : \n"+Log.getStackTraceString(e));
        }
    }

    /**
     * Switching input views makes the previous one unfocusable; passing the same view changes
     * nothing.
     */
    private void updateInputView(View view){
        View inputView = mCurrentInputView;
        if (inputView==view)return;
        if (inputView!=null){
            inputView.setFocusable(false);
            inputView.setFocusableInTouchMode(false);
        }
        mCurrentInputView=view;
    }

    /**
     * The fragment is cached and added to its container once. The field is set before the commit,
     * so the fragment is still returned and reused even when the add throws.
     */
    private Fragment addEmojiInput(SoftKeyboardInputBarHolder holder){
        if (mCurrentEmojiInputFragment==null) {
            Fragment fragment = holder.provideEmojiInputFragment();
            if (fragment == null) {
                LogUtil.e("SoftKeyboardAct", "open emoji input failed, no provided emoji fragment.");
            } else {
                mCurrentEmojiInputFragment = fragment;
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.soft_keyboard_emoji_container_id, fragment);
                    transaction.commit();
                } catch (Exception e) {
                    LogUtil.e("SoftKeyboardAct","open emoji input failed, during add emoji fragment, "+"" +
                            " manager returns exception : \n"+Log.getStackTraceString(e));
                }
            }
        }
        return mCurrentEmojiInputFragment;
    }

    /**
     * The field is cleared first so a throwing commit cannot leave it set; the holder gets the
     * fragment back through release whether or not the removal committed.
     */
    private void removeEmojiInput(SoftKeyboardInputBarHolder holder){
        Fragment inputFragment = mCurrentEmojiInputFragment;
        mCurrentEmojiInputFragment=null;
        if (inputFragment!=null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(inputFragment);
                transaction.commit();
            } catch (Exception e) {
                LogUtil.e("SoftKeyboardAct","open emoji input failed, during add emoji fragment, "+"" +
                        " manager returns exception : \n"+Log.getStackTraceString(e));
            }
            holder.releaseEmojiInputFragment(inputFragment);
        }
    }

    /**
     * Same caching as addEmojiInput, for the extension container.
     */
    private Fragment addExtInput(SoftKeyboardInputBarHolder holder){
        if (mCurrentExtFragment==null) {
            Fragment fragment = holder.provideExtInputFragment();
            if (fragment == null) {
                LogUtil.e("SoftKeyboardAct", "open ext input failed, no provided ext fragment.");
            } else {
                mCurrentExtFragment = fragment;
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.soft_keyboard_ext_container_id, fragment);
                    transaction.commit();
                } catch (Exception e) {
                    LogUtil.e("SoftKeyboardAct","open ext input failed, during add ext fragment, "+"" +
                            " manager returns exception : \n"+Log.getStackTraceString(e));
                }
            }
        }
        return mCurrentExtFragment;
    }

    /**
     * Same order as removeEmojiInput: clear, remove, then hand back to the holder.
     */
    private void removeExtInput(SoftKeyboardInputBarHolder holder){
        Fragment inputFragment = mCurrentExtFragment;
        mCurrentExtFragment=null;
        if (inputFragment!=null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(inputFragment);
                transaction.commit();
            } catch (Exception e) {
                LogUtil.e("SoftKeyboardAct","open ext input failed, during add ext fragment, "+"" +
                        " manager returns exception : \n"+Log.getStackTraceString(e));
            }
            holder.releaseExtInputFragment(inputFragment);
        }
    }

    /**
     * Same caching as addEmojiInput, for the quick-phrase container.
     */
    private Fragment addQuickInput(SoftKeyboardInputBarHolder holder){
        if (mQuickPhrasesFragment==null) {
            Fragment fragment = holder.provideQuickInputFragment();
            if (fragment == null) {
                LogUtil.e("SoftKeyboardAct", "open quick input failed, no provided quick fragment.");
            } else {
                mQuickPhrasesFragment = fragment;
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.soft_keyboard_quick_container_id, fragment);
                    transaction.commit();
                } catch (Exception e) {
                    LogUtil.e("SoftKeyboardAct","open quick input failed, during add quick fragment, "+"" +
                            " manager returns exception : \n"+Log.getStackTraceString(e));
                }
            }
        }
        return mQuickPhrasesFragment;
    }

    /**
     * Same order as removeEmojiInput, for the quick-phrase fragment.
     */
    private void removeQuickInput(SoftKeyboardInputBarHolder holder){
        Fragment inputFragment = mQuickPhrasesFragment;
        mQuickPhrasesFragment=null;
        if (inputFragment!=null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(inputFragment);
                transaction.commit();
            } catch (Exception e) {
                LogUtil.e("SoftKeyboardAct","open quick input failed, during add quick fragment, "+"" +
                        " manager returns exception : \n"+Log.getStackTraceString(e));
            }
            holder.releaseQuickInputFragment(inputFragment);
        }
    }

    /**
     * Notifies in queue order on the caller's thread; null entries are removed from the queue
     * instead of being notified.
     */
    private void callbackSoftKeyboardInputTypeChanged(@InputType int type){
        Iterator<ActivitySoftKeyboardInputTypeSubscriber> iterator = mSoftKeyboardInputTypeSubscribers.iterator();
        ActivitySoftKeyboardInputTypeSubscriber subscriber=null;
        for (;iterator!=null&&iterator.hasNext();){
            subscriber=iterator.next();
            if ((subscriber)!=null){
                subscriber.onActivitySoftKeyboardInputTypeChanged(type);
                continue;
            }
            iterator.remove();
        }
     }

    /**
     * Ties a subscriber to one activity's queue; being in the queue is what counts as subscribed.
     */
    private static class SoftKeyboardInputTypeSubscription extends SubscriptionImpl<BaseSoftKeyboardInputActivity<?,?,?>,ActivitySoftKeyboardInputTypeSubscriber>{

        public SoftKeyboardInputTypeSubscription(BaseSoftKeyboardInputActivity<?,?,?> activity,ActivitySoftKeyboardInputTypeSubscriber subscriber) {
            super(activity,subscriber);
        }

        @Override
        protected boolean isUnsubscribed(BaseSoftKeyboardInputActivity<?,?,?> activity, ActivitySoftKeyboardInputTypeSubscriber subscriber) {
            // Counts as unsubscribed once the subscriber has left the queue, whichever way it was
            // removed.
            return !activity.mSoftKeyboardInputTypeSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(BaseSoftKeyboardInputActivity<?,?,?> activity, ActivitySoftKeyboardInputTypeSubscriber subscriber) {
            activity.mSoftKeyboardInputTypeSubscribers.remove(subscriber);
        }
    }
}
