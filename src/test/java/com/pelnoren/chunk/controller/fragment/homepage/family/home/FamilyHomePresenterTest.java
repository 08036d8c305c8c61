package com.pelnoren.chunk.controller.fragment.homepage.family.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** On the home screen's family tab, a user who is in no family is sent on to the family plaza. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyHomePresenterTest {

    @Test
    public void noFamilyOnTheFamilyTabSwitchesToThePlaza() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> viewCalls = new ArrayList<>();
        FamilyHomePresenter presenter = new FamilyHomePresenter();
        presenter.mView = proxy(FamilyHomeContract.IView.class, (p, method, args) -> {
            viewCalls.add(method.getName());
            return "provideFragmentAct".equals(method.getName()) ? activity : defaultValue(method.getReturnType());
        });
        presenter.mModel = proxy(FamilyHomeContract.IModel.class, (p, method, args) -> {
            // the server answers "no family" (460017) to the family information request
            if ("requestFamilyHomeBase".equals(method.getName())) {
                ((FamilyHomeContract.IModel.IFamilyHomeBaseCallback) args[2]).onRequestHomeBaseFail(460017, null);
            }
            return defaultValue(method.getReturnType());
        });

        presenter.requestHomeBase(false, false);

        assertTrue(viewCalls.contains("onReceivedSwitchToFamilyPlaza"));
        assertFalse(viewCalls.contains("onReceivedHomeBaseFail"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
