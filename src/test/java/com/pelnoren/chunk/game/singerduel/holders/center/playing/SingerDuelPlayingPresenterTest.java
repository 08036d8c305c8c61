package com.pelnoren.chunk.game.singerduel.holders.center.playing;

import static org.junit.Assert.assertTrue;

import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SingerDuelPlayingPresenterTest {

    @Test
    public void aTargetSeatChosenAfterTheScreenLostItsActivityDoesNotCrash() {
        // the console answers the tap on a target seat with the seat it picked
        SingerDuelGameConsole console = (SingerDuelGameConsole) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SingerDuelGameConsole.class}, (proxy, method, args) -> {
                    if (method.getName().equals("processCardTargetSeatClicked")) {
                        ((SingerDuelGameConsole.TargetSeatClickResultCallback) args[1]).onSelectedSeatChanged(null);
                    }
                    return null;
                });
        boolean[] ran = new boolean[1];
        SingerDuelPlayingPresenter presenter = new SingerDuelPlayingPresenter(console);
        // the answer reaches the UI thread when the screen has no activity any more
        presenter.mView = (SingerDuelPlayingContract.IView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SingerDuelPlayingContract.IView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPostToUi")) {
                        ((Runnable) args[0]).run();
                        ran[0] = true;
                    }
                    return null;
                });

        presenter.processCardTargetSelectableSeatClicked(2);

        assertTrue(ran[0]);
    }
}
