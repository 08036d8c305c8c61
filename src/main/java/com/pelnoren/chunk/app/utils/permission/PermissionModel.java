package com.pelnoren.chunk.app.utils.permission;

import android.Manifest;
import android.os.Build;

import com.pelnoren.party.R;

import java.util.LinkedHashMap;

/**
 * The permissions the app asks for, single (PermissionsModel) or in groups (PermissionGroupModel),
 * each with the string resource that names it to the user.
 */
public class PermissionModel {

    public enum PermissionsModel {
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_title_album),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_title_album),
        READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, R.string.permission_title_album),
        POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS, R.string.permission_name_notification);

        private final String permission;
        private final int permissionName;

        PermissionsModel(String permission, int permissionName) {
            this.permission = permission;
            this.permissionName = permissionName;
        }

        public String getPermission() {
            return permission;
        }

        public int getPermissionName() {
            return permissionName;
        }
    }

    public enum PermissionGroupModel {
        MICROPHONE(R.string.permission_title_microphone, Manifest.permission.RECORD_AUDIO),
        CAMERA(R.string.permission_title_camera, Manifest.permission.CAMERA),
        LOCATION(R.string.permission_title_location, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        STORAGE(R.string.permission_title_album, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        READ_MEDIA_AUDIO(R.string.permission_name_audio, Manifest.permission.READ_MEDIA_AUDIO),
        /**
         * Bluetooth needs asking only from Android 12, where BLUETOOTH_CONNECT came in.
         */
        BLUETOOTH(R.string.permission_name_bluetooth, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_CONNECT} : new String[0]);

        private final int permissionGroupName;
        private final String[] permissions;

        PermissionGroupModel(int permissionGroupName, String... permissions) {
            this.permissionGroupName = permissionGroupName;
            this.permissions = permissions;
        }

        public String[] getPermissions() {
            return permissions.clone();
        }

        public int getPermissionGroupName() {
            return permissionGroupName;
        }
    }

    private PermissionModel() {
    }

    /**
     * Each permission string of the models, mapped to the model it came from, in order.
     */
    public static LinkedHashMap<String, Enum> getPermission(Enum... models) {
        LinkedHashMap<String, Enum> map = new LinkedHashMap<>();
        if (models == null) {
            return map;
        }
        for (Enum model : models) {
            if (model instanceof PermissionsModel) {
                map.put(((PermissionsModel) model).getPermission(), model);
            } else if (model instanceof PermissionGroupModel) {
                for (String permission : ((PermissionGroupModel) model).getPermissions()) {
                    map.put(permission, model);
                }
            }
        }
        return map;
    }

    /**
     * The permission strings of a map made by getPermission(Enum...).
     */
    public static String[] getPermission(LinkedHashMap<String, Enum> map) {
        return map == null ? new String[0] : map.keySet().toArray(new String[0]);
    }
}
