/*
 * The login answer: a status, a message, a session token and the user's data. SignUpResponse
 * extends it, so the sign-up answer is read through these same getters. The fields have only
 * getters and are filled from the response body by field name.
 */
package shivam.cvm.pinglearn.loginRetroFitApiThings;

public class LoginResponse {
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

    /**
     * The user's profile as the server returns it. It covers the id, names, phone, date of birth,
     * grade, city, school, after10, target, unique code and coins, all as strings, plus
     * blockingStatus.
     */
    public static class Data {
        private String id;
        private String firstName;
        private String secondName;
        private String phone;
        private String dob;
        private String grade;
        private String city;
        private String school;
        private String after10;
        private String target;
        private String uniqueCode;
        private String coins;
        /**
         * blockingStatus is a boxed Boolean, so it is null when the answer leaves it out, and
         * unboxing it without a check would throw.
         */
        private Boolean blockingStatus;

        public String getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getSecondName() {
            return secondName;
        }

        public String getPhone() {
            return phone;
        }

        public String getDob() {
            return dob;
        }

        public String getGrade() {
            return grade;
        }

        public String getCity() {
            return city;
        }

        public String getSchool() {
            return school;
        }

        public String getAfter10() {
            return after10;
        }

        public String getTarget() {
            return target;
        }

        public String getUniqueCode() {
            return uniqueCode;
        }

        public String getCoins() {
            return coins;
        }

        public Boolean getBlockingStatus() {
            return blockingStatus;
        }
    }
}
