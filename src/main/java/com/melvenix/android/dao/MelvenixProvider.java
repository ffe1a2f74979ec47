/*
 * Maps content URIs under AUTHORITY to table names and MIME types for the base provider. Each path
 * segment registered in the static block gets an int code. matchTable turns that code into a table
 * name and getType into a directory MIME type, both reading the code from sUriMatcher. Both throw
 * IllegalArgumentException for a URI that has no code here. Callers build requests from the public
 * PATH, URI and type constants, so each path must stay in step with its addURI segment.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.net.Uri;

public class MelvenixProvider extends BaseProvider {
    private static final String TAG = "MelvenixProvider";

    /**
     * Match codes 0 to 12, one per registered path. The switches in matchTable and getType key on
     * these values, so a new code needs a case in both or it falls into the throwing default.
     */
    private static final int STATUS = 0;
    private static final int GROUPSTATUS = 1;
    private static final int GROUPS = 2;
    private static final int USER = 3;
    private static final int INBOX = 4;
    private static final int TODO = 5;
    private static final int DRAFT = 6;
    private static final int TOPIC = 7;
    private static final int NETWORK = 8;
    private static final int DMTHREAD = 9;
    private static final int DM = 10;
    private static final int SIGN = 11;
    private static final int DIRECTMESSAGELION = 12;
    /**
     * PATH_ constants carry a leading slash so they can follow AUTHORITY directly. addURI below
     * takes the same names without it, for example "/status" here and "status" there.
     */
    public static final String PATH_STATUS = "/status";
    public static final String PATH_GROUPSTATUS = "/groupstatus";
    /**
     * mycompany has a path and a URI but no addURI line in this class, so it has no match code of
     * its own here.
     */
    public static final String PATH_MYCOMPANY = "/mycompany";
    public static final String PATH_GROUPS = "/groups";
    public static final Uri GROUPS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_GROUPS);
    public static final String PATH_TODO = "/todo";
    public static final String PATH_INBOX = "/inbox";
    public static final String PATH_USER = "/user";
    public static final String PATH_DRAFT = "/draft";// 草稿箱
    public static final String PATH_TOPIC = "/topic";// 话题
    public static final String PATH_NETWORK = "/network";
    public static final String PATH_DMTHREAD = "/dmthread";
    public static final String PATH_DM = "/dm";
    public static final String PATH_SIGN = "/sign";
    public static final String PATH_DIRECTMESSAGELION = "/directmessagelion";

    public static final Uri STATUS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_STATUS);
    public static final Uri GROUPSTATUS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_GROUPSTATUS);
    public static final Uri MYCOMPANY_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_MYCOMPANY);
    public static final Uri USER_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_USER);
    public static final Uri INBOX_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_INBOX);
    public static final Uri TODO_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_TODO);
    public static final Uri DRAFT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_DRAFT);
    public static final Uri TOPIC_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_TOPIC);
    public static final Uri NETWORK_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_NETWORK);

    public static final Uri DMTHREAD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_DMTHREAD);
    public static final Uri DM_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_DM);
    public static final Uri SIGN_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_SIGN);

    /**
     * Each type is ContentResolver.CURSOR_DIR_BASE_TYPE, "vnd.android.cursor.dir", plus a vendor
     * subtype, for example vnd.android.cursor.dir/vnd.melvenix.status. No vnd.android.cursor.item
     * types are defined in this class.
     */
    public static final String STATUS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.status";
    public static final String GROUPSTATUS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.groupstatus";
    public static final String GROUPS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.groups";
    public static final String USER_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.user";
    public static final String INBOX_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.inbox";
    public static final String TODO_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.todo";
    public static final String DRAFT_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.draft";
    public static final String TOPIC_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.topic";
    public static final String NETWORK_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.network";
    public static final String DMTHREAD_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.dmthread";
    public static final String DM_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.dm";
    public static final String SIGN_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.sign";

    public static final Uri DIRECTMESSAGELION_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + PATH_DIRECTMESSAGELION);

    public static final String DIRECTMESSAGELION_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.melvenix.DirectMessageLion";

    static {
        // Runs once when the class loads, before any matching. Each call pairs a bare path segment
        // with its code, and the segment must equal its PATH_ constant minus the slash for the
        // public URIs to match.
        addURI("status", STATUS);
        addURI("groupstatus", GROUPSTATUS);
        addURI("groups", GROUPS);
        addURI("user", USER);
        addURI("inbox", INBOX);
        addURI("todo", TODO);
        addURI("draft", DRAFT);
        addURI("topic", TOPIC);
        addURI("network", NETWORK);
        addURI("dmthread", DMTHREAD);
        addURI("dm", DM);
        addURI("sign", SIGN);
        addURI("directmessagelion", DIRECTMESSAGELION);
    }

    @Override
    protected String matchTable(Uri uri) {
        String table;
        switch (sUriMatcher.match(uri)) {
        case STATUS:
            table = "status_timeline";
            break;
        case GROUPSTATUS:
            table = "group_status_timeline";
            break;
        case GROUPS:
            table = "groups";
            break;
        case USER:
            table = "users";
            break;
        case INBOX:
            table = "inbox";
            break;
        case TODO:
            table = "todo";
            break;
        case NETWORK:
            table = "networks";
            break;
        case DIRECTMESSAGELION:
            table = "dm_directmessagelion";
            break;
        // Draft, topic, dmthread, dm and sign are recognised and return an empty table name
        // instead of reaching the exception. getType still gives each of them its own MIME type.
        case DRAFT:
        case TOPIC:
        case DMTHREAD:
        case DM:
        case SIGN:
            table = "";
            break;
        // Reached for any match result outside the 13 codes handled above.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * Every one of the 13 codes has its own type constant here, including the five that matchTable
     * maps to an empty name. Any other code throws the same exception as matchTable.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
        case STATUS:
            type = STATUS_CONTENT_TYPE;
            break;
        case GROUPSTATUS:
            type = GROUPSTATUS_CONTENT_TYPE;
            break;
        case GROUPS:
            type = GROUPS_CONTENT_TYPE;
            break;
        case USER:
            type = USER_CONTENT_TYPE;
            break;
        case INBOX:
            type = INBOX_CONTENT_TYPE;
            break;
        case TODO:
            type = TODO_CONTENT_TYPE;
            break;
        case DRAFT:
            type = DRAFT_CONTENT_TYPE;
            break;
        case TOPIC:
            type = TOPIC_CONTENT_TYPE;
            break;
        case NETWORK:
            type = NETWORK_CONTENT_TYPE;
            break;
        case DMTHREAD:
            type = DMTHREAD_CONTENT_TYPE;
            break;
        case DM:
            type = DM_CONTENT_TYPE;
            break;
        case SIGN:
            type = SIGN_CONTENT_TYPE;
            break;
        case DIRECTMESSAGELION:
            type = DIRECTMESSAGELION_CONTENT_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

}
