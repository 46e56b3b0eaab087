package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A host's guardians, parsed by Gson from the "data" of the guardians request, in rank order.
 */
public class GuardListModel {

    /**
     * Gson leaves this null when "guardians" is absent; there is no setter, so only the getter
     * replaces it.
     */
    private List<GuardiansBean> guardians;

    /**
     * Never null, so an absent list reads as no guardians.
     */
    public List<GuardiansBean> getGuardians() {
        // The empty list is stored, so later calls return the same list and changes made through
        // it are kept.
        if (guardians == null) {
            guardians = new ArrayList<>();
        }
        return guardians;
    }

    /**
     * One guardian. expire_time is the remaining guard time in seconds, "0" when not guarding.
     */
    public static class GuardiansBean {
        /**
         * Gson fills these fields by name. expire_time stays text; callers compare or parse it
         * themselves.
         */
        private String uid;
        private String nickname;
        private String avatar;
        private String level;
        private String expire_time;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }
    }
}
