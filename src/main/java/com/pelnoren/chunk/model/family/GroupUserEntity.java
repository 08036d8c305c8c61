/*
 * Extends a base user with a pendant, a group role, a join time and a caller-supplied last update
 * time, and notifies bound listeners when a merge changes anything. Binding is delegated to a
 * private MainThreadBindable whose only event, BIND_BASE_USER_UPDATE, is delivered with this
 * entity to ChatGroupBaseInformationBinder implementations. update and updateByServerRequest first
 * merge the base user fields through the superclass, then the group-specific ones. They fire one
 * event if either step reported a change. toJson writes a nested shape, with the base user placed
 * under "user".
 */
package com.pelnoren.chunk.model.family;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GroupUserEntity extends BaseUserEntity {

    private String pendant;
    private GroupRoleEntity role;
    private long joinTime;
    private long lastUpdateTime;

    public static final int BIND_BASE_USER_UPDATE = 1;
    /**
     * Each instance gets its own bindable. next passes the outer entity to the binder, and
     * checkBinder rejects any binder that is not a ChatGroupBaseInformationBinder for event 1.
     */
    private final MainThreadBindable<GroupUserEntityBinder> mBindable = new MainThreadBindable<GroupUserEntityBinder>() {

        @Override
        protected void next(int type, GroupUserEntityBinder binder, Object object) {
            switch (type) {
                case BIND_BASE_USER_UPDATE:
                    if(binder instanceof ChatGroupBaseInformationBinder) {
                        ((ChatGroupBaseInformationBinder) binder).onBaseInformationUpdated(GroupUserEntity.this);
                    }
                    break;
            }
        }

        @Override
        protected void checkBinder(int typefilter, GroupUserEntityBinder binder) throws IllegalArgumentException {
            switch (typefilter) {
                case BIND_BASE_USER_UPDATE:
                    if(!(binder instanceof ChatGroupBaseInformationBinder))
                        throw new IllegalArgumentException();
                    break;
            }
        }
    };

    /**
     * The parameter type is already ChatGroupBaseInformationBinder, so checkBinder's test always
     * holds for BIND_BASE_USER_UPDATE when binding through here.
     */
    public DataBindingSubscription bind(int type, ChatGroupBaseInformationBinder binder, boolean call) {
        return mBindable.bind(type, binder, call);
    }

    /**
     * joinTime is not set here; copy fills it afterwards. The role object is stored by reference,
     * not duplicated.
     */
    public GroupUserEntity(BaseUserEntity baseUserEntity, String pendant, GroupRoleEntity role, long lastUpdateTime) {
        super(baseUserEntity);
        this.pendant = pendant;
        this.role = role;
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * The role is parsed from "userFamilyInfo". lastUpdateTime is stored only when json is
     * non-null, otherwise it stays 0.
     */
    public GroupUserEntity(JSONObject json, long lastUpdateTime) {
        super(json);
        if(null != json) {
            pendant = json.optString("pendant");
            joinTime = json.optLong("joinTime");

            JSONObject object = json.optJSONObject("userFamilyInfo");
            if (null != object) {
                role = new GroupRoleEntity(object);
            }
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    /**
     * Writes only the role and title of the role, not its updateTime or mutedTime. Any exception
     * is swallowed, so the method returns whatever had been put up to that point.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject baseJson = super.toBaseJsonObject();
        try {
            json.put("user", baseJson);
            json.put("pendant", pendant);
            json.put("joinTime", joinTime);
            if (null != role) {
                JSONObject roleJson = new JSONObject();
                roleJson.put("role", role.getRole());
                roleJson.put("title", role.getTitle());

                json.put("userFamilyInfo", roleJson);
            }
        } catch (Exception e) {
        }

        return json;
    }

    /**
     * Also requires a positive joinTime, which a JSON without "joinTime" leaves at 0.
     */
    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && joinTime > 0L;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public boolean update(BaseUserEntity userEntity) {
        boolean isUpdated = super.update(userEntity);
        if (userEntity instanceof GroupUserEntity) {
            GroupUserEntity tempUser = ((GroupUserEntity) userEntity);
            GroupRoleEntity tempRole = tempUser.getRole();
            if(null != tempRole && null != role){
                if(!TextUtils.equals(tempRole.getRole(), role.getRole())){
                    role = tempRole;
                    isUpdated = true;
                }else if(!TextUtils.equals(tempRole.getTitle(), role.getTitle())){
                    role = tempRole;
                    isUpdated = true;
                }
            }
            String tempPendant = tempUser.getPendant();
            if (!TextUtils.equals(tempPendant, pendant)) {
                pendant = tempPendant;
                isUpdated = true;
            }
        }
        if(null != mBindable && isUpdated) {
            mBindable.notifyDataChanged(BIND_BASE_USER_UPDATE);
        }
        return isUpdated;
    }

    /**
     * Takes the pendant as a separate argument and never touches the role.
     */
    public boolean updateByServerRequest(BaseUserEntity userEntity, String pendant) {
        boolean isUpdated = super.update(userEntity);
        if (!TextUtils.equals(pendant, this.pendant)) {
            this.pendant = pendant;
            isUpdated = true;
        }
        if (isUpdated) {
            mBindable.notifyDataChanged(BIND_BASE_USER_UPDATE);
        }
        return isUpdated;
    }

    /**
     * Makes a shallow copy: both entities share the role object. Bindings are not carried over,
     * because each instance creates its own mBindable.
     */
    public GroupUserEntity copy() {
        GroupUserEntity copy = new GroupUserEntity(this, pendant, role, lastUpdateTime);
        copy.joinTime = joinTime;
        return copy;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getPendant() {
        return pendant;
    }

    public GroupRoleEntity getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * Used as the binder base type; next acts only on the ChatGroupBaseInformationBinder sub-type.
     */
    public static interface GroupUserEntityBinder {

    }

    public static interface ChatGroupBaseInformationBinder extends GroupUserEntityBinder {
        void onBaseInformationUpdated(GroupUserEntity groupUserEntity);
    }
}
