/*
 * Models one mail item that Gson fills from the JSON keys named in @SerializedName, plus the flags
 * read, rewarded and mark, which have no such annotation. Its methods answer three questions:
 * whether the mail still needs the user's attention, whether two objects denote the same mail, and
 * whether it carries attachments. Each attachment is a MailAttachment holding a type, name, image
 * and reward amounts.
 */
package com.alvotia.reptilecombat.module.net.entity;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MailInfo {
    /**
     * Values meant for mark and type. Nothing in this class checks that those fields hold one of
     * them.
     */
    public static final int MARK_LOCAL = 1;
    public static final int MARK_REMOTE = 2;

    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_USER = 2;

    @SerializedName("mail_id")
    public long mail_id_xing;
    @SerializedName("mail_type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("imgurl")
    public String icon;
    @SerializedName("add_time")
    public long timestamp;
    @SerializedName("attachment")
    public List<MailAttachment> annexs;

    public boolean read;
    public boolean rewarded;
    public int mark;

    /**
     * True if the mail is unread, or if it has attachments not yet claimed. For example, read=true
     * with one attachment and rewarded=false gives true, while read=true with no attachments gives
     * false whatever rewarded holds.
     */
    public boolean needsAttention() {
        return !read || (hasAnnexes() && !rewarded);
    }

    /**
     * Identity is the pair (mail_id_xing, type), so a system mail and a user mail with the same id
     * are different mails. Title, content and flags are ignored, and null never matches.
     */
    public boolean isSameMail(@Nullable MailInfo other) {
        if (other == null) {
            return false;
        }
        if (mail_id_xing == other.mail_id_xing && type == other.type) {
            return true;
        }
        return false;
    }

    /**
     * A null attachment list and an empty one both count as no attachments, and needsAttention
     * relies on this.
     */
    public boolean hasAnnexes() {
        return annexs != null && !annexs.isEmpty();
    }

    @Override
    public String toString() {
        return "MailInfo{" +
                "id=" + mail_id_xing +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", timestamp=" + timestamp +
                ", annexs=" + annexs +
                ", read=" + read +
                ", rewarded=" + rewarded +
                ", mark=" + mark +
                '}';
    }

    /**
     * One attachment entry. The reward amounts are plain ints and stay 0 when their key is absent
     * from the JSON.
     */
    public static class MailAttachment {
        @SerializedName("type")
        public int type;
        @SerializedName("name")
        public String name;
        @SerializedName("imgurl")
        public String imgurl;
        @SerializedName("skin_id")
        public int skinId;
        @SerializedName("coin")
        public int coin;
        @SerializedName("diamond")
        public int diamond;
    }
}
