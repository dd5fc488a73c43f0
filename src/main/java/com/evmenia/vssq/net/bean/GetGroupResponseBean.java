/*
 * Reply listing groups: body.group_info holds GroupInfo entries, each with a group_key, a
 * group_number and an int type.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetGroupResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * Null when the reply has no group_info, so callers check it before iterating.
         */
        private ArrayList<GroupInfo> group_info;

        public ArrayList<GroupInfo> getGroup_info() {
            return group_info;
        }
    }

    public static class GroupInfo {
        private String group_key;
        private String group_number;
        /**
         * A primitive, so a missing type reads as 0.
         */
        private int type;

        public String getGroup_key() {
            return group_key;
        }

        public String getGroup_number() {
            return group_number;
        }

        public int getType() {
            return type;
        }
    }
}
