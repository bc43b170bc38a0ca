// Stand-in for the sign-in service's result: a code (0 is success) and the signed-in uid and token.
package com.ht.htsdk_library.bean;

public class LoginBean {
    public static class Data {
        private final String uid;
        private final String token;

        public Data(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }

    private final int code;
    private final Data data;

    public LoginBean(int code, Data data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LoginBean{code=" + code + ", uid=" + data.getUid() + ", token=" + data.getToken() + "}";
    }
}
