/*
 * String constants for analytics property keys and their values. The top-level constants are key
 * names such as page, referring page and stay time. Each nested final class groups the alternative
 * string values for one theme, such as where a flow started or which kind of stream is involved.
 * Several values repeat across groups, so a value alone does not tell which group it came from.
 */
package com.ss.android.bling.analytics.entities;

public class Properties {
    public static final String LAUNCH_SOURCE = "launchSource";
    public static final String REF_PAGE = "refPage";
    public static final String MATERIAL = "material";
    public static final String PUSH_KEY = "pushKey";
    public static final String PAGE = "page";
    public static final String STAY_TIME = "stayTime";
    public static final String STAT_KEY = "statKey";

    /**
     * Shares the value "create" with StreamsCreateGroupFrom.FROM_CREATE and
     * StreamsInviteFromPage.FROM_CREATE. Its "settings" differs from the "streamsSettings" used by
     * the stream settings constants below.
     */
    public static final class StreamInputBabyBirthdayFrom {
        public static final String SETTINGS = "settings";
        public static final String CREATE = "create";
    }

    public static final class RelatedFrom {
        public static final String DATE_VIEW = "dateView";
        public static final String MOMENTS_VIEW = "momentsView";
        public static final String PREVIEW = "preview";
    }

    public static final class PushType {
        public static final String FEATURE = "feature";
        public static final String CONTENT = "content";
    }

    public static final class EditFrom {
        public static final String PREVIEW_RELATED = "previewRelated";
        public static final String RELATED = "related";
    }

    public static final class RelatedEnterAction {
        /**
         * 向上轻扫
         */
        public static final String SWIPE_UP = "swipeUp";
        /**
         * 点击相关内容入口上的按钮
         */
        public static final String CLICK_BUTTON = "clickButton";
        /**
         * 点击相关内容入口上的文字
         */
        public static final String CLICK_HINT = "clickHint";
    }

    /**
     * SETTINGS here holds "streamsSettings", the same string as
     * StreamsRenameFromPage.FROM_STREAMS_SETTINGS and StreamsInviteFromPage.FROM_STREAMS_SETTINGS,
     * not the "settings" value of StreamInputBabyBirthdayFrom.
     */
    public static final class WeChatQRCodeFrom {
        public static final String CHOOSE_FRIENDS = "chooseFriends";
        public static final String SETTINGS = "streamsSettings";
    }

    /**
     * HEADER and MORE carry the same strings as in PeopleTagRelationFrom; only the third constant
     * tells the two groups apart by value.
     */
    public static final class PeopleTagNameFrom {
        public static final String HEADER = "header";
        public static final String MORE = "more";
        public static final String SELF_INLINE_CARD = "tagSlefInlineCard";
    }

    public static final class PeopleTagRelationFrom {
        public static final String HEADER = "header";
        public static final String MORE = "more";
        public static final String TAG_PEOPLE = "tag_people";
    }

    /**
     * SHOW equals Events.SHOW as a string, so comparing by value cannot tell this property value
     * from the event name.
     */
    public static final class PeopleDetailClickType {
        public static final String SHOW = "show";
        public static final String HIDE = "hide";
    }

    public static final class PeopleDetailShowType {
        public static final String SUMMARY = "summary";
        public static final String ALL = "all";
    }

    public static final class StreamsRenameFromPage {
        public static final String FROM_NAVBAR = "navBar";
        public static final String FROM_STREAMS_SETTINGS = "streamsSettings";
    }

    public static final class StreamsCreateGroupFrom {
        public static final String FROM_CREATE = "create";
        public static final String FROM_EMPTY_PAGE = "emptyPage";
    }

    public static final class StreamsShareGroupSubType {
        public static final String NORMAL = "normal";
        public static final String BABY = "baby";
        public static final String JOURNEY = "journey";
    }

    public static final class StreamsInviteFromPage {
        public static final String FROM_STREAMS_SETTINGS = "streamsSettings";
        public static final String FROM_INVITE_CARD = "inlineCard";
        public static final String FROM_CREATE = "create";
    }

    public static final class StreamsType {
        public static final String CONVERSATION = "conversation";
        public static final String GROUP = "group";
    }

    public static final class StreamsInviteType {
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String CONTACTS = "contacts";
        public static final String WEBCHAT = "webchat";
        public static final String QQ = "QQ";
    }

    public static final class TargetType {
        public static final String STORY = "story";
        public static final String MEDIA = "media";
    }

    public static final class EncryptType {
        public static final String ENCRYPT = "encrypt";
        public static final String DECRYPT = "decrypt";
    }

    /**
     * NO_SYNC uses an underscore, like PeopleTagRelationFrom.TAG_PEOPLE, while most other values
     * here are single words or camel case.
     */
    public static final class SyncType {
        public static final String SYNC = "sync";
        public static final String NO_SYNC = "no_sync";
        public static final String LOCAL = "local";
    }
}
