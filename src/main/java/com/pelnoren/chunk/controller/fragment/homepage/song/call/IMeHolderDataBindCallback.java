/*
 * Receives an untyped list of items when a request succeeds.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import java.util.ArrayList;

public interface IMeHolderDataBindCallback {
    void onMeRequestDataSucceed(ArrayList<Object> info);
}
