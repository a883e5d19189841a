/*
 * Read-only sign-up result: a status code, a message code and a ResponseData carrying the session
 * token, a Profile, messaging keys and channels, and the admin id, name and image. Every class
 * here has only getters, so nothing shown assigns the fields.
 */
package com.app.activatelocate.model.signup;

public class SignUpResponse {
    private int responseStatus;
    private String responseMsgCode;
    private ResponseData responseData;

    public int getResponseStatus() { return responseStatus; }
    public String getResponseMsgCode() { return responseMsgCode; }
    public ResponseData getResponseData() { return responseData; }

    /**
     * Static, so it can be created without a SignUpResponse instance.
     */
    public static class ResponseData {
        private String sessionToken;
        private Profile profile;
        /**
         * The publish and subscribe keys and the channel names are plain text, with no checks
         * here.
         */
        private String pubnubPublishKey;
        private String pubnubSubscribeKey;
        private String pubnubChannel;
        private String serverChannel;
        private String adminId;
        private String adminName;
        private String adminImage;

        public String getSessionToken() { return sessionToken; }
        public Profile getProfile() { return profile; }
        public String getPubnubPublishKey() { return pubnubPublishKey; }
        public String getPubnubSubscribeKey() { return pubnubSubscribeKey; }
        public String getPubnubChannel() { return pubnubChannel; }
        public String getServerChannel() { return serverChannel; }
        public String getAdminId() { return adminId; }
        public String getAdminName() { return adminName; }
        public String getAdminImage() { return adminImage; }
    }

    /**
     * Static nested profile of the new user; every field, including flags such as isMember, is a
     * String, so callers compare text.
     */
    public static class Profile {
        private String _id;
        private String username;
        private String images;
        private String email;
        private String mobile;
        private String code;
        private String number;
        private String isMember;
        /**
         * Plan status and plan name are separate fields.
         */
        private String subscriptionPlanStatus;
        private String subscriptionPlan;
        private String rating;
        private String disarmPin;

        public String get_id() { return _id; }
        public String getUsername() { return username; }
        public String getImages() { return images; }
        public String getEmail() { return email; }
        public String getMobile() { return mobile; }
        public String getCode() { return code; }
        public String getNumber() { return number; }
        public String getIsMember() { return isMember; }
        public String getSubscriptionPlanStatus() { return subscriptionPlanStatus; }
        public String getSubscriptionPlan() { return subscriptionPlan; }
        public String getRating() { return rating; }
        public String getDisarmPin() { return disarmPin; }
    }
}
