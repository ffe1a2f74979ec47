/*
 * Builds request packets for the account, team, friendship, document and public-account endpoints,
 * plus the local file paths used when documents are downloaded. Each static method creates a new
 * packet, fills it with form parameters in mHttpParameters or with a JSON body and headers, sets
 * mInterfaceUrl, and returns it without sending; the caller executes it. The class holds no state
 * of its own but reads shared values: the network id from UserPrefs, the open token from
 * AppSPConfigModule and the open-mode flag from ShellSPConfigModule. Downloads follow a fixed
 * order: downloadFile writes to a temporary path, and renameKdDowloadedFile later moves that file
 * to its final name.
 */
package com.melvenix.android.packet.account;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取账号相关的数据包
 */

public class AccountBusinessPacket {

    /**
     * The private constructor means nothing can create an instance, so every method is called
     * statically.
     */
    private AccountBusinessPacket() {

    }


    /**
     * The result is a POST packet where docBoxId and filter go into the parameters only when they
     * are non-null. networkId is put in every case, and the request is aimed at the user's
     * document list.
     */
    public static HttpClientKDCommonPostPacket getFileList(String docBoxId, String filter, int sort, boolean desc, int pageSize, int pageIndex, String networkId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        if (null != docBoxId) {
            packet.mHttpParameters.put("docBoxId", docBoxId);
        }

        if (null != filter) {
            packet.mHttpParameters.put("filter", filter);
        }

        packet.mHttpParameters.put("networkId", networkId);

        packet.mInterfaceUrl = "/docrest/doc/user/myDocs.json";

        return packet;
    }


    /**
     * Calls the full overload with fixed values: sort 1, descending order, page size 50 and page
     * index 0.
     */
    public static HttpClientKDCommonPostPacket getFileList(String docBoxId, String filter, String networkId) {
        return getFileList(docBoxId, filter, 1, true, 50, 0, networkId);
    }

    /**
     * Moves a finished download from its temporary path to its final path, and does nothing if
     * either path is null.
     */
    public static void renameDowloadedFile(String filePathTmp, String filePath) {
        if (null != filePathTmp && null != filePath) {
            File fileTmp = new File(filePathTmp);
            File fileNew = new File(filePath);
            // The boolean from renameTo is not read. The next check looks only at whether the
            // target file exists afterwards.
            fileTmp.renameTo(fileNew);

            if (true == fileNew.exists()) {
                // The extra step runs only when the target file exists and getWpsOpenMode() is
                // true. It passes the final path and this app's package name to
                // FileEncryptAndDecrypt.appendMethodA.
                if (ShellSPConfigModule.getInstance().getWpsOpenMode()) {
                    FileEncryptAndDecrypt.appendMethodA(filePath, MelvenixApplication.getContext().getPackageName());
                }
            }
        }
    }

    /**
     * Works out both paths with the same naming rule, so the temporary file written by
     * downloadFile is the one that gets renamed. A null document is ignored.
     */
    public static void renameKdDowloadedFile(KdDocInfos downloadFile) {
        if (null != downloadFile) {
            String filePathTmp = getKdFileTmpPath(downloadFile);
            String filePath = getKdFilePath(downloadFile);
            renameDowloadedFile(filePathTmp, filePath);
        }
    }

    /**
     * Builds the temporary download path, or returns null for a null document. fileID is used as
     * the base name and fileName only when fileID is null. For example, fileID "abc" gives
     * ATTACHMENT_PATH + "abc.tmp".
     */
    public static String getKdFileTmpPath(KdDocInfos downloadFile) {
        if (null == downloadFile) {
            return null;
        }
        String fname = downloadFile.fileID;
        if (null == fname) {
            fname = downloadFile.fileName;
        }
        String filePathTmp = FileUtils.ATTACHMENT_PATH + fname + ".tmp";
        return filePathTmp;
    }

    /**
     * Uses the same base-name rule as getKdFileTmpPath but adds "." and fileExt. For example,
     * fileID "abc" with fileExt "pdf" gives ATTACHMENT_PATH + "abc.pdf", which is the file that
     * "abc.tmp" is renamed to.
     */
    public static String getKdFilePath(KdDocInfos downloadFile) {
        if (null == downloadFile) {
            return null;
        }
        String fname = downloadFile.fileID;
        if (null == fname) {
            fname = downloadFile.fileName;
        }
        String filePath = FileUtils.ATTACHMENT_PATH + fname + "." + downloadFile.fileExt;
        return filePath;
    }

    /**
     * Builds a download packet for one document, or returns null for a null document. The file is
     * written to the temporary path, so renameKdDowloadedFile must run after the download finishes
     * for the file to appear under its real name.
     */
    public static HttpClientKDDowmLoadPacket downloadFile(KdDocInfos downloadFile) {
        if (null == downloadFile) {
            return null;
        }

        String url = null;
        try {
            String networkId = UserPrefs.getNetworkId();
            // Both path segments are URL-encoded as UTF-8. For example, network "n1" and file "f
            // 2" give "/n1/filesvr/f+2".
            url = String.format("/%s/filesvr/%s", URLEncoder.encode(networkId, "UTF-8"), URLEncoder.encode(downloadFile.fileID, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = getKdFileTmpPath(downloadFile);
        HttpClientKDDowmLoadPacket pcket = new HttpClientKDDowmLoadPacket(url, filePath);

        return pcket;
    }

    /**
     * Unlike most calls here, this one is a GET packet. docBoxId is added only when it is
     * non-null, and docId is always added.
     */
    public static HttpClientKDCommonGetPacket addFile(String docBoxId, String docId) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        if (null != docBoxId) {
            packet.mHttpParameters.put("docBoxId", docBoxId);
        }

        packet.mHttpParameters.put("docId", docId);

        packet.mInterfaceUrl = "/document/myDoc/add.json";

        return packet;
    }

    /**
     * The value passed in as docId is sent under the parameter name "fileId".
     */
    public static HttpClientKDCommonPostPacket collectionFile(String docId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("fileId", docId);

        packet.mInterfaceUrl = "/docrest/doc/user/stowfile.json";

        return packet;
    }

    /**
     * Every request to a "/public/" endpoint in this class, and every register-flow request,
     * includes source = MelvenixConfiguration.CONSUMER_KEY.
     */
    public static HttpClientKDCommonPostPacket emailFindPwd(String email) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("email", email);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/email-find-passwd.json";

        return packet;
    }

    /**
     * Sends the phone number under the key "mobile", for the phone-based password recovery flow.
     */
    public static HttpClientKDCommonPostPacket phoneFindPwd(String phone) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("mobile", phone);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/mobile-find-passwd.json";

        return packet;
    }

    /**
     * Sends the verification code together with a serial. resetPwd takes a serial as well, so a
     * caller has to carry the same serial value from one step to the next.
     */
    public static HttpClientKDCommonPostPacket phoneFindPwdVaildateCode(String vCode, String serial) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("vcode", vCode);
        packet.mHttpParameters.put("serial", serial);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/validate-code.json";

        return packet;
    }

    /**
     * The final step of the reset flow. It sends the new password along with the serial and a
     * token.
     */
    public static HttpClientKDCommonPostPacket resetPwd(String newPwd, String serial, String token) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("password", newPwd);
        packet.mHttpParameters.put("serial", serial);
        packet.mHttpParameters.put("token", token);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/reset-passwd.json";

        return packet;
    }

    /**
     * Starts phone registration. Only the mobile number and the source key are sent.
     */
    public static HttpClientKDCommonPostPacket phoneRegister(String phone) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("mobile", phone);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/apply-regist.json";

        return packet;
    }

    /**
     * The activation id is sent under the short key "x", the same key that createTeam uses for its
     * activation id.
     */
    public static HttpClientKDCommonPostPacket phoneRegisterVaildateCode(String vCode, String serial, String activationId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("vcode", vCode);
        packet.mHttpParameters.put("x", activationId);
        packet.mHttpParameters.put("serial", serial);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        packet.mInterfaceUrl = "/public/regist.json";

        return packet;
    }

    /**
     * teamName is always put, even when it is null. activationId ("x"), teamMembers and
     * recommenderEmail are added only when they are non-null.
     */
    public static HttpClientKDCommonPostPacket createTeam(String activationId, String teamName, String teamMembers, String recommenderEmail) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        if (null != activationId) {
            packet.mHttpParameters.put("x", activationId);
        }


        packet.mHttpParameters.put("teamName", teamName);

        if (null != teamMembers) {
            packet.mHttpParameters.put("teamMembers", teamMembers);
        }

        if (null != recommenderEmail) {
            packet.mHttpParameters.put("recommenderEmail", recommenderEmail);
        }

        packet.mInterfaceUrl = "/team/create.json";

        return packet;
    }

    /**
     * Both teamId and comment are always put. cancelApplyJoinTeam sends the same two keys to a
     * different endpoint.
     */
    public static HttpClientKDCommonPostPacket applyJoinTeam(String teamId, String comment) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("comment", comment);

        packet.mInterfaceUrl = "/team/apply-join-team.json";

        return packet;
    }

    /**
     * A GET request with no parameters, addressed to the list of teams the user is applying to
     * join.
     */
    public static HttpClientKDCommonGetPacket applyingJoinTeams() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        packet.mInterfaceUrl = "/team/list/applying-join-teams.json";

        return packet;
    }

    /**
     * createFriendship and destroyFriendship differ only in their endpoint. Both send a single
     * "user_id".
     */
    public static HttpClientKDCommonPostPacket createFriendship(String user_id) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/friendships/create.json";
        packet.mHttpParameters.put("user_id", user_id);

        return packet;
    }

    public static HttpClientKDCommonPostPacket destroyFriendship(String user_id) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/friendships/destroy.json";
        packet.mHttpParameters.put("user_id", user_id);

        return packet;
    }

    /**
     * The page number is sent under the key "cursor", not "page". For example, count 20 and page 3
     * give count="20" and cursor="3".
     */
    public static HttpClientKDCommonGetPacket getFriendsStatuses(String user_id, int count, int page) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/statuses/friends.json";

        packet.mHttpParameters.put("user_id", user_id);
        packet.mHttpParameters.put("cursor", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    /**
     * Uses the same parameter layout as getFriendsStatuses, including the page-as-"cursor"
     * mapping, but for the followers endpoint.
     */
    public static HttpClientKDCommonGetPacket getFollowersStatuses(String user_id, int count, int page) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/statuses/followers.json";

        packet.mHttpParameters.put("user_id", user_id);
        packet.mHttpParameters.put("cursor", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    /**
     * Sends the two user ids as "user_a" and "user_b". Which user is which depends on the argument
     * order.
     */
    public static HttpClientKDCommonGetPacket existsFriendship(String userA, String userB) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/friendships/exists.json";

        packet.mHttpParameters.put("user_a", userA);
        packet.mHttpParameters.put("user_b", userB);

        return packet;
    }

    /**
     * The register-flow packets here (validate_email_password, active_user, register) create the
     * POST packet with false instead of true.
     */
    public static HttpClientKDCommonPostPacket validate_email_password(String email, String password) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false);

        packet.mInterfaceUrl = "/admin/register_via_mailaccount.json";
        packet.mHttpParameters.put("email", email);
        packet.mHttpParameters.put("password", password);
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);

        return packet;
    }

    /**
     * All seven account fields are put unconditionally, along with the source key. None of them is
     * checked for null in this method.
     */
    public static HttpClientKDCommonPostPacket active_user(String code, String name, String job_title, String department, String password, String network_name, String network_short_name) {

        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false);
        packet.mInterfaceUrl = "/admin/active_user.json";
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("code", code);
        packet.mHttpParameters.put("name", name);
        packet.mHttpParameters.put("job_title", job_title);
        packet.mHttpParameters.put("department", department);
        packet.mHttpParameters.put("password", password);
        packet.mHttpParameters.put("network_name", network_name);
        packet.mHttpParameters.put("network_short_name", network_short_name);

        return packet;
    }

    /**
     * Although it sends a code, this is a GET packet. It carries the source key and the code.
     */
    public static HttpClientKDCommonGetPacket validate_email_code(String code) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/admin/register_code_info.json";

        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("code", code);

        return packet;
    }

    public static HttpClientKDCommonPostPacket register(String email) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false);
        packet.mInterfaceUrl = "/admin/register.json";

        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("email", email);

        return packet;
    }

    /**
     * The user id becomes part of the path rather than a parameter and is UTF-8 URL-encoded. For
     * example, "u 1" gives "/users/show/u+1.json". If the encoding is unsupported, mInterfaceUrl
     * is not assigned here.
     */
    public static HttpClientKDCommonGetPacket showUser(String user_id) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        try {
            packet.mInterfaceUrl = String.format("/users/show/%s.json", URLEncoder.encode(user_id, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return packet;
    }

    public static HttpClientKDCommonGetPacket verifyCredentials(String domainName) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // domainName is placed as given as the first path segment. Unlike showUser, no URL
        // encoding is applied.
        packet.mInterfaceUrl = String.format("/%s/account/verify_credentials.json", domainName);
        return packet;
    }

    /**
     * All five profile fields are put unconditionally, so a caller that changes one field still
     * passes values for the others.
     */
    public static HttpClientKDCommonPostPacket updateProfile(String name, String email, String url, String location, String description) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/account/update_profile.json";

        packet.mHttpParameters.put("name", name);
        packet.mHttpParameters.put("email", email);
        packet.mHttpParameters.put("url", url);
        packet.mHttpParameters.put("location", location);
        packet.mHttpParameters.put("description", description);

        return packet;
    }

    /**
     * Creates the packet with the two-argument constructor (false, true) and uploads the file
     * under the key "image".
     */
    public static HttpClientKDCommonPostPacket updateProfileImage(HttpParameters.FileParameter fileData) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false, true);
        packet.mInterfaceUrl = "/account/update_profile_image.json";

        // This overwrites the key on the caller's FileParameter object, so the same object carries
        // "image" after this call returns.
        fileData.key = "image";

        packet.mHttpParameters.putFile(fileData.key, fileData);

        return packet;
    }

    /**
     * Uses the same multipart setup as updateProfileImage but with the key "pic" and a different
     * upload endpoint. It also changes the caller's fileData.key.
     */
    public static HttpClientKDCommonPostPacket updateProfileFile(HttpParameters.FileParameter fileData) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false, true);
        packet.mInterfaceUrl = "/multipart/upload/xtfile.json";

        fileData.key = "pic";

        packet.mHttpParameters.putFile(fileData.key, fileData);

        return packet;
    }

    /**
     * The integer arguments are sent as decimal strings, and sort_type is sent under the key
     * "sort". For example, sort_type 2, page 1 and count 10 give sort="2", page="1" and
     * count="10".
     */
    public static HttpClientKDCommonGetPacket searchUsers(String q, int sort_type, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/users/search.json";

        packet.mHttpParameters.put("q", q);
        packet.mHttpParameters.put("sort", String.valueOf(sort_type));
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    /**
     * A GET request with no parameters, for the recent contacts list used when mentioning someone.
     */
    public static HttpClientKDCommonGetPacket getNearestUserMetion() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/privatemessage/recentContacts4mention.json";

        return packet;
    }

    /**
     * The same as getNearestUserMetion but for the private-message recent contacts endpoint.
     */
    public static HttpClientKDCommonGetPacket getNearestUserPM() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/privatemessage/recentContacts.json";

        return packet;
    }

    /**
     * A GET request with no parameters, for the teams that have invited the current user.
     */
    public static HttpClientKDCommonGetPacket getInvitedTeamsList() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/team/list/inviteed-teams.json";

        return packet;
    }

    /**
     * Unlike the user search, this is a POST, and the size argument is sent under the key "count".
     */
    public static HttpClientKDCommonPostPacket getSearchTeamsList(String key, int page, int size) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/team/search.json";

        packet.mHttpParameters.put("key", key);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(size));

        return packet;
    }

    /**
     * type is sent as a string, so a value of 1 is sent as "1". What each value means is decided
     * by the server.
     */
    public static HttpClientKDCommonPostPacket handleInvited(String teamId, int type) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/team/accept-inviteing.json";

        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("type", String.valueOf(type));

        return packet;
    }

    /**
     * Takes the same arguments and keys as applyJoinTeam but withdraws a pending application
     * instead of creating one.
     */
    public static HttpClientKDCommonPostPacket cancelApplyJoinTeam(String teamId, String comment) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/team/cancel-applying.json";

        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("comment", comment);

        return packet;
    }

    /**
     * Sends the new password under the key "passwd". checkIfHasPwd asks whether a password has
     * already been set.
     */
    public static HttpClientKDCommonPostPacket setPwd(String passwd) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/users/set_passwd.json";

        packet.mHttpParameters.put("passwd", passwd);

        return packet;
    }

    public static HttpClientKDCommonGetPacket checkIfHasPwd() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/users/check_has_set_password.json";
        return packet;
    }

    /**
     * A GET request with no parameters, for the invitations listed for the current user.
     */
    public static HttpClientKDCommonGetPacket getTeamInvitedList() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/users/list_invites.json";
        return packet;
    }

    /**
     * teamMembers is passed through as a single string. This method does not split or check it.
     */
    public static HttpClientKDCommonPostPacket sendInvite(String teamId, String teamMembers) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/team/invite.json";

        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("teamMembers", teamMembers);

        return packet;
    }

    /**
     * Sends the user name and password as form parameters under "userName" and "passwd".
     */
    public static HttpClientKDCommonPostPacket checkUser(String userName, String passwd) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("userName", userName);
        packet.mHttpParameters.put("passwd", passwd);

        packet.mInterfaceUrl = "/users/check_client_authenticate.json";
        return packet;
    }

    /**
     * Sends the sign-out request with no parameters. quitWorkplaceAndSetAdmins uses the same
     * endpoint but adds adminUserIds.
     */
    public static HttpClientKDCommonPostPacket quitWorkplace() {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/team/sign-out.json";

        return packet;
    }

    /**
     * adminIDs is always put, even when it is null. This is the only difference from
     * quitWorkplace.
     */
    public static HttpClientKDCommonPostPacket quitWorkplaceAndSetAdmins(String adminIDs) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("adminUserIds", adminIDs);
        packet.mInterfaceUrl = "/team/sign-out.json";

        return packet;
    }

    /**
     * A GET request with no parameters, addressed to the endpoint that reports whether a next
     * admin is needed.
     */
    public static HttpClientKDCommonGetPacket jodgeNeedSetAdmin() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/team/isNeedNextAdmin.json";

        return packet;
    }

    /**
     * The token is sent as a query parameter, and the endpoint path has no ".json" suffix.
     */
    public static HttpClientKDCommonGetPacket getInviterUserByToken(String userToken) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        packet.mInterfaceUrl = "/invite/c/getUserByToken";
        packet.mHttpParameters.put("token", userToken);
        // Clearing the branch type here matches the same call in each JSON-body packet below.
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);//invite接口去除networkType字段

        return packet;
    }


    /**
     * The first of six methods that send a JSON body instead of form parameters. Each one builds a
     * JSONObject, sets it with setParametersJson, adds JSON Accept and Content-Type headers plus
     * an "opentoken" header, clears the branch type and turns on removal of the network type.
     * Changing this header setup means changing all six methods.
     */
    public static HttpClientKDCommonPostPacket getrecentFileRequest(String networkId, String groupId, boolean desc) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/docrest/doc/user/servendayfile";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkId", networkId);
            // The group id argument is sent under the JSON key "threadId".
            jsonObject.put("threadId", groupId);
            jsonObject.put("desc", desc);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");

        // The token is read from app preferences each time a packet is built, so a token updated
        // later is picked up by the next packet.
        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);

        return packet;
    }


    /**
     * 按最近应用/最新应用获取群文件列表
     *
     * @param networkId
     * @param groupId
     * @param pageIndex
     * @param pageSize
     * @param desc
     * @param qryType
     * @return
     */
    public static HttpClientKDCommonPostPacket getrecentFileByTypeRequest(String networkId, String groupId, int pageIndex, int pageSize, boolean desc, int qryType) {
        // Follows the same JSON packet pattern as getrecentFileRequest, with paging fields and
        // qryType added.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/docrest/doc/user/listmessagefile";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkId", networkId);
            jsonObject.put("threadId", groupId);
            jsonObject.put("desc", desc);
            // These three numbers are added as strings. For example, pageIndex 2 becomes "2" in
            // the JSON, while desc stays a JSON boolean. Other methods here send their paging
            // values as numbers.
            jsonObject.put("pageIndex", pageIndex + "");
            jsonObject.put("pageSize", pageSize + "");
            jsonObject.put("qryType", qryType + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");

        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);

        return packet;
    }

    public static HttpClientKDCommonPostPacket getSendFileDetailRequest(String networkId, String threadId,
                                                                        String messageId, String fileId, String userId, int operateType) {
        // Follows the same JSON packet pattern. operateType is sent as a JSON number, not as a
        // string.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/docrest/doc/user/markdocmessgae";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkId", networkId);
            jsonObject.put("threadId", threadId);//群id
            jsonObject.put("messageId", messageId);//消息id
            jsonObject.put("fileId", fileId);//文件id
            jsonObject.put("userId", userId);//用户id
            jsonObject.put("operateType", operateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");
        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);

        return packet;
    }

    /**
     * 文件分享用户接口
     */
    public static HttpClientKDCommonPostPacket getFileSharePersonDetailRequest(String networkId, String threadId, String messageId, String fileId,
                                                                               String dedicatorId, int pageIndex, int PAGESIZE, boolean desc) {
        // dedicatorId is included only in this request. Here pageIndex and pageSize are sent as
        // JSON numbers, so page 2 appears as 2, not "2".
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/docrest/doc/user/finddetailinfo";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("networkId", networkId);
            jsonObject.put("dedicatorId", dedicatorId);
            jsonObject.put("threadId", threadId);
            jsonObject.put("messageId", messageId);
            jsonObject.put("fileId", fileId);

            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", PAGESIZE);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");

        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);
        return packet;
    }

    /**
     * 转发文档
     */
    public static HttpClientKDCommonPostPacket getForwardDocRequest(String networkId, String threadId, String messageId, String fileId,
                                                                    String fthreadIds) {
        // fthreadIds is passed through as one string. The existing comment says it is
        // comma-separated, and this method does not split it.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/docrest/doc/user/forwardoc";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkId", networkId);
            jsonObject.put("threadId", threadId);//群id
            jsonObject.put("fileId", fileId);//文件id
            jsonObject.put("fthreadIds", fthreadIds);//要发送到的群id集合，用逗号隔开
            jsonObject.put("messageId", messageId);//消息id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");
        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);
        return packet;
    }

    /**
     * 获取文件所有已读列表
     */
    public static HttpClientKDCommonPostPacket getFileShareAllPersonRequest(String networkId, String groupId, String fileID, String msgId,
                                                                            boolean desc, int pageIndex, int PAGESIZE) {
        // The group id and message id arguments are sent as "threadId" and "messageId". Paging
        // values are sent as JSON numbers, as in getFileSharePersonDetailRequest.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/docrest/doc/user/showallreadusers";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("networkId", networkId);
            jsonObject.put("threadId", groupId);
            jsonObject.put("messageId", msgId);
            jsonObject.put("fileId", fileID);

            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", PAGESIZE);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        packet.setParametersJson(jsonObject.toString());

        HashMap<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json;charset=UTF-8");

        String open_token = AppSPConfigModule.getInstance().fetchString("openToken");
        heads.put("opentoken", open_token);
        packet.setHeads(heads);
        packet.setBranchType(null);
        packet.setRemoveNetworkType(true);

        return packet;
    }

    /**
     * A POST request with no parameters, sent to the "wake" endpoint.
     */
    public static HttpClientKDCommonPostPacket noteHasLogin() {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/users/wake.json";

        return packet;
    }

    /**
     * Sends the public-account id under the key "pub_id".
     */
    public static HttpClientKDCommonPostPacket pubOpen(String pubId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mInterfaceUrl = "/infocollect/pub_open.json";
        packet.mHttpParameters.put("pub_id", pubId);

        return packet;
    }

    /**
     * Sends the same "pub_id" as pubOpen and adds the message id under "msg_id".
     */
    public static HttpClientKDCommonPostPacket pubMsgRead(String pubId, String msgId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);


        packet.mInterfaceUrl = "/infocollect/pub_msg_read.json";
        packet.mHttpParameters.put("pub_id", pubId);
        packet.mHttpParameters.put("msg_id", msgId);

        return packet;
    }
}
