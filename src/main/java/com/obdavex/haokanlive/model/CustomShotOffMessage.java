/*
 * Mirrors a nested take-off-mic message: a top-level MsgType plus MsgContent, whose Data carries
 * cmdID and uid. The capitalised names MsgType, MsgContent and Data are kept as written, so any
 * code that maps message keys to them depends on that spelling.
 */
package com.obdavex.haokanlive.model;

/**
 * 下麦
 */
public class CustomShotOffMessage {

    private String MsgType;
    private MsgContentBean MsgContent;

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String MsgType) {
        this.MsgType = MsgType;
    }

    public MsgContentBean getMsgContent() {
        return MsgContent;
    }

    public void setMsgContent(MsgContentBean MsgContent) {
        this.MsgContent = MsgContent;
    }

    /**
     * Static nested class, so instances need no enclosing CustomShotOffMessage.
     */
    public static class MsgContentBean {
        private DataBean Data;

        public DataBean getData() {
            return Data;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public static class DataBean {
            private String cmdID;
            private String uid;

            public String getCmdID() {
                return cmdID;
            }

            public void setCmdID(String cmdID) {
                this.cmdID = cmdID;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }
    }
}
