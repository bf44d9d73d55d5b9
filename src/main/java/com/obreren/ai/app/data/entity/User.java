/*
 * Immutable, Java-serializable signed-in user: id, name, invite code, avatar, login type, access
 * token and a first-login flag. Two factories build partial users that carry only a name or only
 * an avatar. copyWithFirstLogin returns a copy with just the flag changed. Equality and hashing
 * cover all seven fields.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;
import java.util.Objects;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    /** 用户名 */
    public final String name;
    /** 用户邀请码 */
    public final String codeId;
    /** 用户头像 */
    public final String avatar;
    /** 登录类型 */
    public final String loginType;
    /** token */
    public final String accessToken;
    /** 是否首次登录 */
    public final boolean isFirstLogin;

    public User(String id, String name, String codeId, String avatar, String loginType, String accessToken,
                boolean isFirstLogin) {
        this.id = id;
        this.name = name;
        this.codeId = codeId;
        this.avatar = avatar;
        this.loginType = loginType;
        this.accessToken = accessToken;
        this.isFirstLogin = isFirstLogin;
    }

    /**
     * Every other field is null and isFirstLogin is false, so the result never equals a user whose
     * id, token or other fields are set.
     */
    public static User ofName(String name) {
        return new User(null, name, null, null, null,
            null, false);
    }

    /**
     * Same shape as ofName, with only the avatar filled in.
     */
    public static User ofAvatar(String avatar) {
        return new User(null, null, null, avatar, null,
            null, false);
    }

    /**
     * Keeps the token and every other field; only the flag differs.
     */
    public User copyWithFirstLogin(boolean isFirstLogin) {
        return new User(this.id, this.name, this.codeId, this.avatar, this.loginType,
            this.accessToken, isFirstLogin);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        User that = (User) obj;
        // accessToken is included, so a refreshed token makes two otherwise identical users
        // unequal.
        return this.isFirstLogin == that.isFirstLogin
            && Objects.equals(this.id, that.id)
            && Objects.equals(this.name, that.name)
            && Objects.equals(this.codeId, that.codeId)
            && Objects.equals(this.avatar, that.avatar)
            && Objects.equals(this.loginType, that.loginType)
            && Objects.equals(this.accessToken, that.accessToken);
    }
    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.name, this.codeId, this.avatar,
            this.loginType, this.accessToken, this.isFirstLogin);
    }
}
