/*
 * A serializable bag of a user's nickname, gender, tags and a group of integer permission
 * settings.
 */
package com.pelnoren.chunk.model.user;

import java.io.Serializable;

public class UserProfileInfo implements Serializable {
    public String nickName;//用户昵称
    public String gender;
    public String tags;//标签
    public SettingPermission setting;

    /**
     * Not static, so each instance holds a reference to an enclosing UserProfileInfo. Serializing
     * it writes that enclosing object too, and the enclosing object must be serializable for this
     * to work, which UserProfileInfo is. The four permission values default to 0.
     */
    class SettingPermission implements Serializable {

        private int albumPermission;
        private int noticePermission;
        private int invitationPermission;
        private int locationPermission;

        public int getAlbumPermission() {
            return albumPermission;
        }

        public void setAlbumPermission(int albumPermission) {
            this.albumPermission = albumPermission;
        }

        public int getNoticePermission() {
            return noticePermission;
        }

        public void setNoticePermission(int noticePermission) {
            this.noticePermission = noticePermission;
        }

        public int getInvitationPermission() {
            return invitationPermission;
        }

        public void setInvitationPermission(int invitationPermission) {
            this.invitationPermission = invitationPermission;
        }

        public int getLocationPermission() {
            return locationPermission;
        }

        public void setLocationPermission(int locationPermission) {
            this.locationPermission = locationPermission;
        }
    }
}
