package shivam.cvm.pinglearn.SignUpRetroFitApiThings;

public class SignUpResponse {
    private String status;
    private String msg;
    private String token;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String uniqueCode;
        private String coins;

        public String getId() {
            return id;
        }

        public String getUniqueCode() {
            return uniqueCode;
        }

        public String getCoins() {
            return coins;
        }
    }
}
