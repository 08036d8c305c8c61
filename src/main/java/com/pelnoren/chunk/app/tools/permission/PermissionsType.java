package com.pelnoren.chunk.app.tools.permission;

import com.pelnoren.party.R;

/**
 * Each constant pairs a title string, a body string and an icon for PermissionsDialog. The
 * constructor takes the title first, although the text field is declared first.
 */
public enum PermissionsType {

    MICROPHONE(R.string.permission_title_microphone, R.string.permission_text_microphone,
            R.drawable.permission_prompt_mic),
    CAMERA(R.string.permission_title_camera, R.string.permission_text_camera,
            R.drawable.permission_prompt_camera),
    /**
     * Shares the camera title and icon, but uses the body text for scanning with album access.
     */
    CAMERA_SCAN(R.string.permission_title_camera, R.string.permission_text_camera_scan_album,
            R.drawable.permission_prompt_camera),
    /**
     * Uses the album title and icon with the camera scan body text.
     */
    ALBUM_SCAN(R.string.permission_title_album, R.string.permission_text_camera_scan,
            R.drawable.permission_prompt_album),
    ALBUM(R.string.permission_title_album, R.string.permission_text_album,
            R.drawable.permission_prompt_album),
    LOCATION(R.string.permission_title_location, R.string.permission_text_location,
            R.drawable.permission_prompt_location),
    ;

    private final int textStringRes;
    private final int titleStringRes;
    private final int iconDrawableRes;

    PermissionsType(int titleStringRes, int textStringRes, int iconDrawableRes) {
        this.textStringRes = textStringRes;
        this.titleStringRes = titleStringRes;
        this.iconDrawableRes = iconDrawableRes;
    }

    public int getTitleStringRes() {
        return titleStringRes;
    }

    public int getTextStringRes() {
        return textStringRes;
    }

    public int getIconDrawableRes() {
        return iconDrawableRes;
    }
}
