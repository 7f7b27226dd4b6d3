/*
 * Holds the data of one feed card, along with source-only annotations that list the allowed badge,
 * status, style, action and play-type values. Cards are identified by id alone, because equals and
 * hashCode ignore every other field. Nested types carry related people, a cover spec with its
 * image pipelines, status-change events and card actions.
 */
package lorriren.model.data;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import lorriren.model.api.response.NPipeLine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Card {
    /**
     * This id marks a card as invalid, and 0 is also the default value of an unset long field.
     */
    public static final long INVALID_ID = 0;

    public long id;
    public long userId;
    public String createdAt;
    public List<Action> primaryActions;
    public List<Action> secondaryActions;

    public String contentType;

    /**
     * Only lint checks the annotation, at compile time, so a value set at runtime is not limited
     * to the four styles.
     */
    @Style
    public int style;
    public int status;
    @PlayType
    public int playType;
    @Badge
    public String badge;
    public String title;
    public String subtitle;
    public String coverUrl;
    public String actionUrl;
    public String statKey;

    public String recommendType;
    public String recommendTypeName;

    public List<People> relatedPeople;

    public int coverWidth;
    public int coverHeight;
    public int resourceCount;

    public CoverSpec coverSpec;

    /**
     * Returns null at this level; the method is public and not final, so subclasses can supply a
     * value.
     */
    public String getTargetType() {
        return null;
    }

    public String getTargetId() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means a subclass instance never equals a plain Card
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Card card = (Card) o;

        return id == card.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xor of its two halves, which gives the same result as
        // Long.hashCode.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * With SOURCE retention these typedefs vanish after compilation and have no runtime cost.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({BADGE_MOMENT, BADGE_STORY, BADGE_MOVIE, BADGE_NONE, BADGE_SINGLE_IMAGE, BADGE_MULTI_IMAGE, BADGE_GIF, BADGE_FILTER, BADGE_SLIDE, BADGE_EFFECT_EXAMPLE})
    public @interface Badge {
    }

    public static final String BADGE_MOMENT = "moment";      // 时刻
    public static final String BADGE_STORY = "story";        // 故事
    public static final String BADGE_MOVIE = "movie";        // 电影
    public static final String BADGE_NONE = "";              // 无标记
    public static final String BADGE_SINGLE_IMAGE = "single-image"; // 单图
    public static final String BADGE_MULTI_IMAGE = "multi-image";   // 多图
    public static final String BADGE_GIF = "gif";            // gif
    public static final String BADGE_FILTER = "filter";      // 滤镜
    public static final String BADGE_SLIDE = "slide";        // 轻影随心
    public static final String BADGE_EFFECT_EXAMPLE = "example_effect_badge";  // 效果示例


    // status
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SEEN = 1;
    public static final int STATUS_CLICKED = 2;
    public static final int STATUS_SAVED = 3;
    /**
     * The codes are not contiguous, and 4 through 7 are not defined here, so statuses must not be
     * treated as a dense range.
     */
    public static final int STATUS_ACCEPTED = 8;
    public static final int STATUS_DELETED = 9;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_NONE, STATUS_SEEN, STATUS_CLICKED, STATUS_SAVED, STATUS_ACCEPTED, STATUS_DELETED})
    public @interface Status {
    }

    // style
    public static final int STYLE_START = 6;
    public static final int STYLE_FLEXIBLE_ACTIONS_1 = STYLE_START;
    public static final int STYLE_FLEXIBLE_ACTIONS_2 = 7;
    public static final int STYLE_MULTI_IMAGE = 8;
    public static final int STYLE_FLEXIBLE_VIDEO = 9;
    public static final int STYLE_END = STYLE_FLEXIBLE_VIDEO;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STYLE_FLEXIBLE_ACTIONS_1, STYLE_FLEXIBLE_ACTIONS_2, STYLE_MULTI_IMAGE, STYLE_FLEXIBLE_VIDEO})
    public @interface Style {
    }


    // action_type
    public static final String ACTION_TYPE_OPEN = "open";
    public static final String ACTION_TYPE_SAVE = "save";
    public static final String ACTION_TYPE_SHARE = "share";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ACTION_TYPE_OPEN, ACTION_TYPE_SAVE, ACTION_TYPE_SHARE})
    public @interface ActionType {
    }


    public static final int PLAY_TYPE_SINGLE = 1;  // 单图
    public static final int PLAY_TYPE_MULTI = 2;   // 多图
    public static final int PLAY_TYPE_GIF = 3;     // GIF
    public static final int PLAY_TYPE_STORY = 4;   // 故事
    public static final int PLAY_TYPE_MOVIE = 5;   // 电影
    public static final int PLAY_TYPE_SLIDE = 6;   // 轻影随心
    public static final int PLAY_TYPE_VIDEO = 7;   // 视频

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAY_TYPE_SINGLE, PLAY_TYPE_MULTI, PLAY_TYPE_GIF, PLAY_TYPE_STORY, PLAY_TYPE_MOVIE, PLAY_TYPE_SLIDE, PLAY_TYPE_VIDEO})
    public @interface PlayType {
    }

    public static class People {
        /**
         * Binds the field to the JSON key "id" in Gson, even if the field is renamed.
         */
        @SerializedName("id")
        public long id;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            People people = (People) o;

            return id == people.id;

        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }

    /**
     * The pipelines list here is what the NPipeLine helpers summarise.
     */
    public static class CoverSpec {
        public String rid;
        public int w;
        public int h;
        public List<NPipeLine> pipelines;
    }

    public static class StatusEvent {
        public final long cardId;
        public final int newStatus;
        public final Card newCard;

        public StatusEvent(long cardId, int newStatus, Card newCard) {
            this.cardId = cardId;
            this.newStatus = newStatus;
            this.newCard = newCard;
        }

        /**
         * This event carries only a status and leaves newCard null, so receivers must check
         * newCard before using it.
         */
        public static StatusEvent of(long cardId, @Card.Status int newStatus) {
            return new StatusEvent(cardId, newStatus, null);
        }

        /**
         * The status is copied from newCard, so passing a null card throws here.
         */
        public static StatusEvent of(long cardId, Card newCard) {
            return new StatusEvent(cardId, newCard.status, newCard);
        }
    }

    /**
     * Plain holder for a card button; actionType is expected to be one of the ActionType
     * constants, but nothing enforces it.
     */
    public static class Action {
        public String actionName;
        public String actionType;
        public String actionUrl;
    }
}
