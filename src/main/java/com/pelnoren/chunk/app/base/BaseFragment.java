/*
 * Adds safe activity launching and child lookup to fragments. Every start method first checks that
 * the host activity exists and is not finishing, then merges an optional Bundle into the Intent
 * and starts it. If the start does not throw, it applies a pending transition on the host activity
 * and reports success as a boolean. The Class overloads build an Intent from the host activity and
 * delegate to the Intent overloads. Lookup helpers search the fragment's own or child
 * FragmentManager and return null rather than throwing.
 */
package com.pelnoren.chunk.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * 快捷获取子view
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        View view = getView();
        if (view != null) {
            return view.findViewById(id);
        }
        // getView() is null before the view is created and after it is destroyed, so callers must
        // handle a null result at those times.
        return null;
    }

    /**
     * 判断界面状态是否可运行状态
     */
    protected final boolean checkRun(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * @deprecated 用 checkRun(Activity activity) 替代
     */
    @Deprecated(since = "用 checkRun(Activity activity) 替代")
    protected final boolean checkRun() {
        return checkRun(this.getActivity());
    }

    protected boolean startEnterActivity(Class clz) {
        // An empty Bundle is passed here, so putExtras runs but adds nothing; the Intent overload
        // below passes null and skips putExtras entirely.
        return startEnterActivity(clz, new Bundle());
    }

    protected boolean startEnterActivity(Class clz, Bundle bundle) {
        if (clz == null) return false;
        FragmentActivity mActivity = this.getActivity();
        if (checkRun(mActivity)) {
            // The Intent targets clz inside the host activity's context, and the result of the
            // Intent overload is returned unchanged.
            return startEnterActivity(new Intent(mActivity, clz), bundle);
        } else {
            return false;
        }
    }

    protected boolean startEnterActivity(Intent intent) {
        return startEnterActivity(intent, null);
    }

    protected boolean startEnterActivity(Intent intent, Bundle bundle) {
        if (intent == null) return false;
        FragmentActivity mActivity = this.getActivity();
        boolean startSucceed = false;
        if (checkRun(mActivity)) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                // Any exception from startActivity, such as no matching activity, is swallowed, so
                // the method returns false instead of throwing.
                startActivity(intent);
                startSucceed = true;
            } catch (Exception e) {}
            if (startSucceed) {
                // The transition is applied only after a successful start, because
                // overridePendingTransition affects the transition that was just requested.
                animLeftToRight(mActivity);
            }
        }
        return startSucceed;
    }

    protected void animLeftToRight(Activity activity) {
        if (checkRun(activity)) activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public boolean startEnterActivityForResult(Class clz, int requestCode) {
        // A null bundle here means no extras are merged, and the default push_left_in and
        // push_left_out animations are used.
        return startEnterActivityForResult(clz, null, requestCode);
    }

    protected boolean startEnterActivityForResult(Class clz,
                                                  Bundle bundle,
                                                  int requestCode) {
        if (clz == null) return false;
        FragmentActivity mActivity = this.getActivity();
        if (checkRun(mActivity)) {
            return startEnterActivityForResultWithPendingTransition(
                    new Intent(mActivity, clz),
                    bundle, requestCode,
                    R.anim.push_left_in, R.anim.push_left_out
            );
        } else {
            return false;
        }
    }

    protected boolean startEnterActivityForResultWithPendingTransition(Intent intent,
                                                                       Bundle bundle,
                                                                       int requestCode,
                                                                       @AnimRes int enterAnim,
                                                                       @AnimRes int exitAnim) {
        if (intent == null) return false;
        FragmentActivity mActivity = this.getActivity();
        boolean startSucceed = false;
        if (checkRun(mActivity)) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                startActivityForResult(intent, requestCode);
                startSucceed = true;
            } catch (Exception e) {}
            // The host activity is checked again before the transition is applied, so the
            // animation is skipped if it began finishing in the meantime.
            if (startSucceed && checkRun(mActivity)) {
                mActivity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
        return startSucceed;
    }

    protected boolean startEnterActivityWithPendingTransition(Class clz,
                                                              @AnimRes int enterAnim, @AnimRes int exitAnim) {
        // Delegates with a null bundle, so only the custom enter and exit animations differ from a
        // plain start.
        return startEnterActivityWithPendingTransition(clz, null, enterAnim, exitAnim);
    }

    protected boolean startEnterActivityWithPendingTransition(Class clz,
                                                              Bundle bundle,
                                                              @AnimRes int enterAnim, @AnimRes int exitAnim) {
        if (clz == null) return false;
        FragmentActivity mActivity = this.getActivity();
        if (checkRun(mActivity)) {
            return startEnterActivityWithPendingTransition(
                    new Intent(mActivity, clz),
                    bundle, enterAnim, exitAnim
            );
        } else {
            return false;
        }
    }

    protected boolean startEnterActivityWithPendingTransition(Intent intent,
                                                              Bundle bundle,
                                                              @AnimRes int enterAnim, @AnimRes int exitAnim) {
        if (intent == null) return false;
        FragmentActivity mActivity = this.getActivity();
        boolean startSucceed = false;
        if (checkRun(mActivity)) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            try {
                startActivity(intent);
                startSucceed = true;
            } catch (Exception e) {}
            // Unlike startEnterActivity, this path uses the caller's animation resources instead
            // of the fixed push_left pair.
            if (startSucceed && checkRun(mActivity)) {
                mActivity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
        return startSucceed;
    }

    /**
     * 获取目标 fragment。<br/>
     * 只能获取在当前 FragmentManager 中、类型与给定类完全一致的 Fragment
     */
    public Fragment getTargetFragment(Class fragClz) {
        // Returns null when no FragmentManager is available, for example when the fragment is not
        // attached.
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager == null) return null;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (!CollectionUtils.isEmpty(fragments)) {
            Iterator<Fragment> iterator = fragments.iterator();
            // Fragments are scanned in the order the manager lists them, and the first exact class
            // match is returned; subclasses of fragClz never match.
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (fragment != null && fragment.getClass() == fragClz) {
                    return fragment;
                }
            }
        }
        return null;
    }

    protected final Fragment findFragmentByTagWithChildFragmentManager(String tag) {
        Fragment targetFrag = null;
        // A null or empty tag returns null without touching the child manager.
        if (!TextUtils.isEmpty(tag)) {
            try {
                // Any exception here, such as asking for the child manager before the fragment is
                // attached, also results in null.
                FragmentManager fragmentManager = this.getChildFragmentManager();
                if (fragmentManager != null) {
                    targetFrag = fragmentManager.findFragmentByTag(tag);
                }
            } catch (Exception e) {}
        }
        return targetFrag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
