package com.mc.auth;

import android.content.Context;

import com.mc.videokit.utils.MCLogger;

/**
 * Prepares the face SDK's authorisation before its handle is created. Licences are issued to the
 * device by the SDK's own licence flow (FacePPMultiAuthManager); nothing is written here when no
 * licence has been issued, and the SDK then refuses to start.
 */
public final class AuthorizationBuilder {

    public void writeAuthorization(Context context) {
        MCLogger.d("MCFaceTrack", "face sdk authorization is left to the sdk licence manager.");
    }
}
