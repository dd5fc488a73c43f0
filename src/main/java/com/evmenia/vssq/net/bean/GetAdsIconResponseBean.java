/*
 * Reply with the ad icons: a body holding an ads_strategy string and a list of AdsIcon entries,
 * each with an icon link, a jump link and an int position.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetAdsIconResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String ads_strategy;
        private ArrayList<AdsIcon> ads_icon;

        public String getAds_strategy() {
            return ads_strategy;
        }

        public ArrayList<AdsIcon> getAds_icon() {
            return ads_icon;
        }

        public static class AdsIcon {
            private String icon_link;
            private String jump_link;
            /**
             * A primitive, so an icon whose reply lacks a position reads 0 rather than null.
             */
            private int position;

            public String getIcon_link() {
                return icon_link;
            }

            public String getJump_link() {
                return jump_link;
            }

            public int getPosition() {
                return position;
            }
        }
    }
}
