/*
 * Keeps one process-wide HcAgent behind a lazy singleton. initHCAgent must run first, and every
 * other call does nothing while the agent is null. destroyHCAgent releases the agent and clears
 * it, so a later initHCAgent builds a fresh one.
 */
package com.pelnoren.chunk.app.tools.other;

import android.content.Context;

import com.dravoza.pelnoren.HcAgent;
import com.dravoza.pelnoren.HcIllegalAccessException;

public class HCShowManager {
    private static HCShowManager hcShowManager;
    private HCShowManager(){

    }
    public static HCShowManager getInstance(){
        if (hcShowManager == null){
            hcShowManager = new HCShowManager();
        }
        return  hcShowManager;
    }
    private HcAgent agent;

    /**
     * Uses the application context so the agent does not hold an activity; a failed construction
     * is only logged and leaves agent null.
     */
    public void initHCAgent(Context context){
        if (agent == null) {
            try {
                agent = new HcAgent(context.getApplicationContext());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    public HcAgent getHcAgent(){
        return agent;
    }

    /**
     * The page is opened only after init reports a connection with a code above zero; errors while
     * opening it are ignored.
     */
    public void toHCUserHome(final String hcUserId){
        if(agent != null) {
            try {
                agent.init(new HcAgent.IHcAgentListener() {
                    @Override
                    public void onConnected(int i, String s) {
                        if (i > 0) {
                            try {
                                agent.showUserHomeActivity(hcUserId);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onDisconnected() {}
                });
            } catch (HcIllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike toHCUserHome, this calls the agent directly with no connect step first.
     */
    public void toHCBeatDetail(final String  hcBeatId){
        if (agent != null){
            agent.showBeatActivity(hcBeatId);
        }
    }

    public  void destroyHCAgent(){
        if (agent != null){
            agent.destroy();
        }
        // Cleared even when already null, so the next initHCAgent always creates a new agent.
        agent = null;

    }

}
