/*
 * Reply that gives the avatar app's download address in body.down_addr.
 */
package com.evmenia.vssq.net.bean;

public class GetAvatarAppUrlResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Both the head and the body are checked for null, so logging a reply that lacked either
        // prints null instead of throwing.
        return "{statuscode=" + (getHead() == null ? null : getHead().getStatuscode())
                + ", down_addr=" + (body == null ? null : body.getDown_addr()) + "}";
    }

    public static class Body {
        private String down_addr;

        public String getDown_addr() {
            return down_addr;
        }
    }
}
