/*
 * Runs an integrity check off the caller's path. async wraps a new GPIA as the single argument of
 * a Task, and the Task's callback builds the api, method and userId map and calls attestation.
 * attestation does nothing unless hasEnv holds, and it reports any exception from
 * IntegrityImpl.run to BuglyManager instead of rethrowing.
 */
package com.pelnoren.chunk.controller.sn

import android.content.Context

import com.google.android.gms.common.GoogleApiAvailability
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppConfig

/**
 * 谷歌渠道且 Play 服务可用时，在后台执行完整性校验
 */
class GPIA private constructor(context: Context){
    /**
     * The application context is kept so the GPIA held by the queued Task does not retain an
     * Activity.
     */
    private val context:Context = context.applicationContext

    private fun hasEnv():Boolean{
         return AppConfig.isGoogleChannel()&&
                     (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context,13000000)==com.google.android.gms.common.ConnectionResult.SUCCESS)
    }

    private fun attestation(params:java.util.HashMap<String,String>){
        if(hasEnv()) {
            val provider:IIntegrity = IntegrityImpl(context)

            try{
                provider.run(params)
            }catch (e:Exception){
                BuglyManager.report(e)
            }
        }
    }

    interface IIntegrity{
        fun run(map:java.util.HashMap<String,String>)
    }

    companion object {
        @JvmStatic
        fun async(context: Context,api:String,method:String,userId:Int){
            // The callback acts only if exactly one argument is passed and it is a GPIA. Otherwise
            // it ignores the call.
            Task(0, {_,_,args->
                if(args.size==1){
                    if(args[0] is GPIA){
                        (args[0] as GPIA).attestation(HashMap<String,String>().apply {
                            put("api",api)
                            put("method",method)
                            // userId is stored as its decimal string, because the map holds
                            // strings only.
                            put("userId",userId.toString())
                        })
                    }
                }
            }, GPIA(context)).postToBackground()
        }
    }
}
