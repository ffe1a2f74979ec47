/*
 * Exposes five cache stores as content URIs under AUTHORITY through XTBaseProvider. The static
 * block registers paths with codes 13 to 17. matchTable asks each cache item class's DUMY instance
 * for its store name, and getType returns a directory MIME type. Both throw
 * IllegalArgumentException for any other code.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;

public class XTMelvenixProvider extends XTBaseProvider {
    private static final String TAG = "MelvenixProvider";

    /**
     * Codes 13 to 17. Each must have a case in both switches below, or its URI falls into the
     * throwing default.
     */
    private static final int XT_MESSAGE = 13;
    private static final int XT_MSG_CACHE = 14;
    private static final int XT_PARTICIPANT = 15;
    private static final int XT_PERSON = 16;
    private static final int XT_PUBLIC_GROUP = 17;

    /**
     * Leading-slash forms used to build the public URIs; addURI uses the same names without the
     * slash.
     */
    public static final String PATH_XT_MESSAGE = "/xt_message";
    public static final String PATH_XT_MSG_CACHE = "/xt_msg_cache";
    public static final String PATH_XT_PARTICIPANT = "/xt_participant";
    public static final String PATH_XT_PERSON = "/xt_person";
    public static final String PATH_XT_PUBLIC_GROUP = "/xt_public_group";

    public static final Uri XT_MESSAGE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_XT_MESSAGE);
    public static final Uri XT_MSG_CACHE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_XT_MSG_CACHE);
    public static final Uri XT_PARTICIPANT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_XT_PARTICIPANT);
    public static final Uri XT_PERSON_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_XT_PERSON);
    public static final Uri XT_PUBLIC_GROUP_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_XT_PUBLIC_GROUP);

    /**
     * Each is "vnd.android.cursor.dir/" plus a subtype, for example
     * vnd.android.cursor.dir/vnd.melvenix.xt_person.
     */
    public static final String XT_MESSAGE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.xt_message";
    public static final String XT_MSG_CACHE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.xt_msg_cache";
    public static final String XT_PARTICIPANT_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.xt_participant";
    public static final String XT_PERSON_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.xt_person";
    public static final String XT_PUBLIC_GROUP_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.xt_public_group";

    static {
        addURI("xt_message", XT_MESSAGE);
        addURI("xt_msg_cache", XT_MSG_CACHE);
        addURI("xt_participant", XT_PARTICIPANT);
        addURI("xt_person", XT_PERSON);
        addURI("xt_public_group", XT_PUBLIC_GROUP);
    }

    /**
     * Table names are not fixed strings here: each call reads getStoreName() from the DUMY
     * instance of a cache item class, so a change to a store name changes which table the URI
     * reaches. xt_message resolves to GroupCacheItem's store, while MsgCacheItem's store belongs
     * to xt_msg_cache.
     */
    @Override
    protected String matchTable(Uri uri) {
        String table;
        switch (sUriMatcher.match(uri)) {
        case XT_MESSAGE:
            table = GroupCacheItem.DUMY.getStoreName();
            break;
        case XT_MSG_CACHE:
            table = MsgCacheItem.DUMY.getStoreName();
            break;
        case XT_PARTICIPANT:
            table = ParticipantCacheItem.DUMY.getStoreName();
            break;
        case XT_PERSON:
            table = PersonCacheItem.DUMY.getStoreName();
            break;
        case XT_PUBLIC_GROUP:
            table = PublicGroupCacheItem.DUMY.getStoreName();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * One directory type per code 13 to 17, with the same throwing default as matchTable.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
        case XT_MESSAGE:
            type = XT_MESSAGE_CONTENT_TYPE;
            break;
        case XT_MSG_CACHE:
            type = XT_MSG_CACHE_CONTENT_TYPE;
            break;
        case XT_PARTICIPANT:
            type = XT_PARTICIPANT_CONTENT_TYPE;
            break;
        case XT_PERSON:
            type = XT_PERSON_CONTENT_TYPE;
            break;
        case XT_PUBLIC_GROUP:
            type = XT_PUBLIC_GROUP_CONTENT_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

}
