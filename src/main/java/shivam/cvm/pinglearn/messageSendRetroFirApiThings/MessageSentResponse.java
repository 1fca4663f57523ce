/*
 * The message-send answer: a status, a message, the coins value and the stored message data.
 */
package shivam.cvm.pinglearn.messageSendRetroFirApiThings;

import com.google.gson.annotations.SerializedName;

public class MessageSentResponse {
    private String status;
    private String msg;
    private String coins;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getCoins() {
        return coins;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The server names this key "_id", and the annotation maps it onto id; every other field
         * is matched by its own name.
         */
        @SerializedName("_id")
        private String id;
        /**
         * The server's send time, paired with the localTime the client sent, lets a caller match
         * the answer to its message.
         */
        private String sendTime;
        private String localTime;

        public String getId() {
            return id;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getLocalTime() {
            return localTime;
        }
    }
}
