/*
 * Serializable data model for an ad configuration, with no behaviour of its own. It holds a
 * top-level version and name, one AdInfo describing an app, one AdSource and a list of AdSlot
 * entries. Each slot nests a Placement of Creative items and a ShowRules object. All fields are
 * public and mutable, so whatever fills them sets every value directly. Nothing here validates the
 * values or links the parts together.
 */
package bid;

import java.io.Serializable;
import java.util.List;

public class AdConfig implements Serializable {
    public String version;
    public String name;
    public AdInfo info;
    public AdSource source;
    public List<AdSlot> placements;

    public static class AdSource implements Serializable {
        public String sourceId;
        public String sourceName;
        public String sourceType;
    }

    public static class AdInfo implements Serializable {
        public String appId;
        public String appName;
        public int versionCode;
        public String appVersion;

        public int level;
        public int status;
        public int type;
        public int mode;
        public int flags;
        public String iconUrl;
        public String imageUrl;
        public String title;
        public String description;
        public String developer;
        public String permissions;
        public String privacyUrl;
        public String extraJson;

        public String downloadUrl;
        public String packageName;
        public String channel;
        public String md5;
        public String sign;
        public String remark;
        public String reserved;
    }

    public static class AdSlot implements Serializable {
        public String slotId;
        public String slotName;
        /**
         * Boxed Boolean rather than boolean, so an unset value stays null and is distinct from an
         * explicit false; callers that unbox it must handle null.
         */
        public Boolean enabled;
        public Boolean autoPlay;
        public Placement placement;
        public ShowRules rules;

        public static class ShowRules implements Serializable {
            /**
             * Unlike the other int rules, several of these fields start with non-zero defaults:
             * interval is 2, and startDelay, endDelay, skipAfter, timeout and refreshSeconds are
             * -1 until assigned, while showCount and maxCount default to 0.
             */
            public int interval = 2;
            public int startDelay = -1;
            public int endDelay = -1;
            public int skipAfter = -1;
            public int showCount;
            public String[] tags;
            public int maxCount;
            public int timeout = -1;
            public int refreshSeconds = -1;
        }

        public static class Placement implements Serializable {
            public int count;
            public List<Creative> items;

            public static class Creative implements Serializable {
                /**
                 * A Creative carries its size twice, as width/height here and again in the nested
                 * Dimensions object; nothing in these classes keeps the two in agreement.
                 */
                public int width;
                public int height;
                public Dimensions size;
                public Flags flags;
                public Extras extras;
                public Template template;

                public static class Dimensions implements Serializable {
                    public int dimWidth;
                    public int dimHeight;
                    public int dimDensity;
                }

                public static class Flags implements Serializable {
                    public int bits;
                }

                public static class Extras implements Serializable {
                    public int extraCount;
                    public int extraFlag;
                    public String[] keys;
                }

                public static class Template implements Serializable {
                    public int layoutType;
                    public int layoutVersion;
                }
            }
        }
    }
}
