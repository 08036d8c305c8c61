/*
 * Base broadcast receiver that ignores every broadcast and only records whether it is registered.
 * The state starts as unregistered, and this class never changes it: whoever registers or
 * unregisters the receiver must call setRegisterState to keep it accurate.
 */
package com.pelnoren.chunk.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 广播类基础父类<br/>规定本类的广播注册需要标注注册状态<br/>
 */
public class BaseReceiver extends BroadcastReceiver {

    public static final int REGISTER_STATE_UNREGISTER  = 0;
    public static final int REGISTER_STATE_REGISTERED  = 1;

    @IntDef({
            REGISTER_STATE_UNREGISTER,
            REGISTER_STATE_REGISTERED
    })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface RegisterStateDef{}

    /**
     * Holds one of the two RegisterStateDef values; the IntDef is checked by lint only, not at
     * runtime.
     */
    private @RegisterStateDef int mRegisterState = REGISTER_STATE_UNREGISTER;

    public @RegisterStateDef int getRegisterState(){
        return mRegisterState;
    }

    public void setRegisterState(@RegisterStateDef int registerState){
        mRegisterState = registerState;
    }

    @Override
    public void onReceive(Context context, Intent intent){

    }
}
