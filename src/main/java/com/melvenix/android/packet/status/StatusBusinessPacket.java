/*
 * Builds request descriptions for a status, comment, trend, favourite, like and vote HTTP API
 * without sending anything. Each static factory makes a fresh GET or POST packet, sets its
 * mInterfaceUrl endpoint path, and fills its mHttpParameters with query or form fields. List
 * requests hand their Paging object to PagingUtil so paging keys are written the same way across
 * endpoints. No state is shared between calls, so each returned packet is independent and the
 * caller decides when and how to send it.
 */
package com.melvenix.android.packet.status;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.util.PagingUtil;
import com.melvenix.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import oauth.signpost.http.HttpParameters;

public class StatusBusinessPacket {
	/**
	 * Every member is a static factory, so the private constructor stops instances from being
	 * created.
	 */
	private StatusBusinessPacket() {
		
	}
	/**
	 * The endpoint path comes from the caller and is stored unchanged, so it must have the same
	 * form as the fixed paths below, for example "/statuses/friends_timeline.json". This lets one
	 * method serve the friends or the public timeline with the same paging handling.
	 */
	public static HttpClientKDCommonGetPacket friendsTimeline(final String interfaceurl,  //判断是friendTimeLine or publicTimeline
									Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = interfaceurl;
		// PagingUtil copies the Paging fields into the packet's parameter map; most list requests
		// in this class use this same call.
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	public static HttpClientKDCommonGetPacket friendsTimeline(Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = "/statuses/friends_timeline.json";
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	public static HttpClientKDCommonGetPacket publicTimeline(Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = "/statuses/public_timeline.json";
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	public static HttpClientKDCommonGetPacket HotTimeline(Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = "/statuses/hotcmt.json";
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}

	public static HttpClientKDCommonGetPacket noticeTimeline(Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = "/statuses/notice_timeline.json";
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	
	public static HttpClientKDCommonGetPacket groupFriendsTimeline(final String group_id, final Paging paging) {
		
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/group/statuses/period_timeline.json";
		packet.mHttpParameters.put("group_id", group_id);
		// Group timelines use setGroupPaging rather than setpaging, so their paging parameters can
		// differ from the other timelines; group_id is put into the map before paging is added.
		PagingUtil.setGroupPaging(paging, packet.mHttpParameters);
		return packet;

	}
	
	public static HttpClientKDCommonPostPacket statusesUploadInterface(String status,
			double lat, double lng, String address, HttpParameters.FileParameter pic) {

		// This constructor gets (false, true), while updateStatus uses (true, false) and most
		// other POST packets use a single true, so keep each flag combination tied to its endpoint
		// when editing.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				false, true);
		packet.mHttpParameters.put("status", status);
		// Coordinates are sent only when both are nonzero, and then both are sent together. For
		// example, lat 31.2 with lng 0 sends neither, while lat 31.2 with lng 121.5 sends
		// "lat"="31.2" and "long"="121.5" through String.valueOf.
		if (lat != 0 && lng != 0) {
			packet.mHttpParameters.put("lat", String.valueOf(lat));
			packet.mHttpParameters.put("long", String.valueOf(lng));
		}
		// Only null is filtered here, so an empty address is still sent; updateStatus filters with
		// StringUtils.hasText instead.
		if (address != null) {
			packet.mHttpParameters.put("address", address);
		}

		if (pic != null) {
			// The form field name comes from the FileParameter's own key, not from this method.
			packet.mHttpParameters.putFile(pic.key, pic);
		}
		packet.mInterfaceUrl = "/statuses/upload.json";
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket updateStatus(String status,
			double lat, double lng, String address,String fileids, boolean ischeckin) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true, false);
		// ischeckin only selects the endpoint; the same parameters follow for either path.
		if (ischeckin) {
			packet.mInterfaceUrl = "/attendance/share_sign.json";
		} else {
			packet.mInterfaceUrl = "/statuses/update.json";
		}
		packet.mHttpParameters.put("status", status);
		if (lat != 0 && lng != 0) {
			packet.mHttpParameters.put("lat", String.valueOf(lat));
			packet.mHttpParameters.put("long", String.valueOf(lng));
		}
		if (StringUtils.hasText(address)) {
			packet.mHttpParameters.put("address", address);
		}
		// fileids is passed through as one unchanged string and is added only when
		// StringUtils.hasText accepts it.
		if(StringUtils.hasText(fileids))
			packet.mHttpParameters.put("fileids", fileids);
		return packet;
	}
	
	/**
	 * 获取话题的动态
	 * @param trends_name
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getTrendStatus(final String trends_name,
			final String time_line, final Paging page) {
			HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
			
			// The null test runs before hasText, so a null name is skipped before the helper sees
			// it. Only this value is URL-encoded as UTF-8 before being stored; for example, a
			// space becomes "+".
			if (trends_name != null && StringUtils.hasText(trends_name)) {
				try {
					packet.mHttpParameters.put("trend_name", URLEncoder.encode(trends_name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// The time_line argument is sent under the key "group_id", not under its own name.
			if (time_line != null && StringUtils.hasText(time_line)) {
				packet.mHttpParameters.put("group_id", time_line);
			}
			
			PagingUtil.setpaging(page, packet.mHttpParameters);
			packet.mInterfaceUrl = "/trends/statuses.json";
			return packet;
		}
	/**
	 * 获取自己关注的话题数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getTrendsCount(final String userid) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("user_id", userid);
		packet.mInterfaceUrl = "/users/followed_topic_num.json";
		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getFavorites(int page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		// A page is sent only for values of 1 or more. With 0 or a negative value no page
		// parameter is added, and the server's default applies.
		if (page >= 1)
			packet.mHttpParameters.put("page", String.valueOf(page));

		packet.mInterfaceUrl = "/favorites.json";
		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getJoinedGroup(Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		packet.mInterfaceUrl = "/group/joined.json";
		return packet;
	}
	
	/**
	 * 获取未读消息数目
	 * 
	 * @param includ_group
	 * @param include_dm
	 * @param since_time
	 * @param source
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getUnreadCount(
			boolean includ_group, boolean include_dm, String since_time ,String source) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/statuses/v4/unread.json";
		// The booleans become the strings "true" or "false". The key is spelled "includ_group",
		// the same as in getMyComments and getMyMentions.
		packet.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		packet.mHttpParameters.put("include_dm", String.valueOf(include_dm));
		// since_time goes out under "req_time". All four parameters are put whether or not the
		// strings are null.
		packet.mHttpParameters.put("req_time", since_time);
		packet.mHttpParameters.put("source", source);
		return packet;
	}
	/**
	 * 获取评论列表 
	 * 
	 * 
	 */
	public static HttpClientKDCommonGetPacket getMyComments(boolean inculdeGroup,Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl ="/statuses/comments_to_me.json";
		packet.mHttpParameters.put("includ_group", String.valueOf(inculdeGroup));
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	/**
	 *获取@列表
     *
	 */
	public static HttpClientKDCommonGetPacket getMyMentions(boolean inculdeGroup,Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl ="/statuses/mentions.json";
		packet.mHttpParameters.put("includ_group", String.valueOf(inculdeGroup));
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		return packet;
	}
	/**
	 * 收藏信息
	 * 
	 * @param id
	 * @return
	 */
	public static HttpClientKDCommonPostPacket createFavorite(final String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/favorites/create.json";
		// The favourite target is identified only by the "id" parameter; the path is fixed.
		packet.mHttpParameters.put("id", id);
		return packet;
	}

	/**
	 * 取消收藏
	 * 
	 * @param id
	 * @return
	 */
	public static HttpClientKDCommonPostPacket destroyFavorite(final String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		// The id appears both in the path and as a parameter; for example, id "123" gives
		// "/favorites/destroy/123.json" together with id=123.
		packet.mInterfaceUrl = String.format("/favorites/destroy/%s.json", id);
		packet.mHttpParameters.put("id", id);
		return packet;
	}
	/**
	 * 喜欢
	 * 
	 * @param id
	 * @return
	 */
	public static HttpClientKDCommonPostPacket createLike(final String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/like/create.json";
		packet.mHttpParameters.put("id", id);
		return packet;
	}
	
	/**
	 * 取消喜欢
	 * 
	 * @param id
	 * @return
	 */
	public static HttpClientKDCommonPostPacket destroyLike(final String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		// The id is carried only in the path and no parameters are added; the path text is used
		// exactly as written.
		packet.mInterfaceUrl = String.format("/like/destory/%s.json", id);
		return packet;
	}
	
	/**
	 * 喜欢话题
	 * 
	 * @param trend_name
	 * @return
	 */
	public static HttpClientKDCommonPostPacket createTrendsLike(
			final String trend_name) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/trends/follow.json";
		// Following sends a trend_name, while destroyTrendsLike sends a trend_id, so undoing a
		// follow needs the trend's id rather than its name.
		packet.mHttpParameters.put("trend_name", trend_name);
		return packet;
	}

	/**
	 * 取消关注话题
	 * 
	 * @param trend_id
	 * @return
	 */
	public static HttpClientKDCommonPostPacket destroyTrendsLike(
			final String trend_id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/trends/destroy.json";
		packet.mHttpParameters.put("trend_id", trend_id);
		return packet;
	}
	/**
	 * 显示话题列表
	 * @param user_id
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getTrends(String user_id,Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/trends.json";
		// user_id is put even when null; paging is added after it.
		packet.mHttpParameters.put("user_id",user_id);
		PagingUtil.setpaging(page, packet.mHttpParameters);
		return packet;
	}
	
	/**话题广场--热门话题
	 * @param page
	 */
	public static HttpClientKDCommonGetPacket getHotTrends(Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/trends/all.json";
		PagingUtil.setpaging(page, packet.mHttpParameters);
		return packet;
	}
	
	/**话题广场--一周热门
	 * @param page
	 */
	public static HttpClientKDCommonGetPacket getHotTrendsInWeek(Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// This path is the same one getRecentlyTrends uses; this method pages through a Paging
		// object, while that one takes raw count and page numbers.
		packet.mInterfaceUrl = "/trends/recently.json";
		PagingUtil.setpaging(page, packet.mHttpParameters);
		return packet;
	}
	
	/**话题广场--最新话题
	 * @param page
	 */
	public static HttpClientKDCommonGetPacket getFreshTrends(Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/trends/fresh.json";
		PagingUtil.setpaging(page, packet.mHttpParameters);
		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getUserTimeline(
			String user_id, Paging paging) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		
		packet.mInterfaceUrl = "/statuses/user_timeline.json";
		// The user is identified by the "user_id" parameter, and the path stays fixed.
		packet.mHttpParameters.put("user_id", user_id);

		PagingUtil.setpaging(paging, packet.mHttpParameters);

		return packet;
	}

	
	public static HttpClientKDCommonGetPacket getComments(String id, final Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/statuses/comments.json";
		packet.mHttpParameters.put("id", id);
		PagingUtil.setpaging(page, packet.mHttpParameters);

		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getLikes(String id, final Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/like/likers.json";
		// The status id is sent under "ref_id", not under "id" as in getComments.
		packet.mHttpParameters.put("ref_id", id);
		PagingUtil.setpaging(page, packet.mHttpParameters);

		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getForwards(String id,
			final Paging page) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// The id is placed both in the path and in the "id" parameter, as in destroyFavorite.
		packet.mInterfaceUrl = String.format("/statuses/forwards/%s.json", id);
		packet.mHttpParameters.put("id", id);
		PagingUtil.setpaging(page, packet.mHttpParameters);

		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getCounts(String ids) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		packet.mInterfaceUrl = "/statuses/counts.json";
		// The ids go out as a single unchanged string, so any list separator is the caller's
		// choice.
		packet.mHttpParameters.put("ids", ids);

		return packet;
	}
	/**
	 * status 详细信息
	 * @param id
	 * @param inbox 
	 * @return
	 */
	public static HttpClientKDCommonGetPacket showStatus(String id, String inbox) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// The id is formatted into the path without URL-encoding, unlike the vote id in
		// getVoteDetailMessage.
		packet.mInterfaceUrl = String.format("/statuses/show/%s.json", id);
		// inboxid is added only for a non-null value, so an empty string is still sent.
		if(inbox!=null){
			packet.mHttpParameters.put("inboxid", inbox);
		}
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket destroyStatus(String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		// As in destroyComment and destroyLike, the id travels only in the path and the packet has
		// no parameters.
		packet.mInterfaceUrl = String.format("/statuses/destroy/%s.json", id);
		return packet;
	}
	public static HttpClientKDCommonPostPacket repost(String id,String status, int isComment) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/statuses/repost.json";
		
		packet.mHttpParameters.put("id", id);
		packet.mHttpParameters.put("status", status);
		// isComment is sent as its decimal string; for example, 1 becomes "1".
		packet.mHttpParameters.put("is_comment", String.valueOf(isComment));
		
		return packet;
	}
    /**
     * 更新评论（可以是评论也可以是回复某个评论）
     * @param comment
     * @param id  动态id
     * @param cid 回复的某个评论id
     * @param fileids
     * @return
     */
	public static HttpClientKDCommonPostPacket updateComment(String comment, String id, String cid, String fileids) {
		 HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/statuses/comment.json";
		packet.mHttpParameters.put("id", id);
		packet.mHttpParameters.put("comment", comment);
		// cid is added only when it has text. Without it, the request carries only the status id,
		// the comment text and any fileids.
		if(StringUtils.hasText(cid))
			packet.mHttpParameters.put("cid", cid);
		if(StringUtils.hasText(fileids)){
			packet.mHttpParameters.put("fileids", fileids);
		}
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket destroyComment(String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		// The id is formatted into the path and no parameters are added; the path text is used
		// exactly as written.
		packet.mInterfaceUrl = String.format("/statuses/comments/destory/%s.json", id);
		return packet;
	}
	
   /**
	 * 搜索
	 * @param query  查询条件
	 * @param type
	 * @param page  第几页
	 * @param count  每页记录数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket searchStatuses(String query, int type, int page, int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/statuses/search.json";
		packet.mHttpParameters.put("q", query);
		// The type goes under the key "sort". All four values are always sent, including zero page
		// or count values.
		packet.mHttpParameters.put("sort", String.valueOf(type));
		packet.mHttpParameters.put("page", String.valueOf(page));
		packet.mHttpParameters.put("count", String.valueOf(count));

		return packet;
	}

	
	public static HttpClientKDCommonGetPacket getDefaultTrends(){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/trends/default.json";
		return packet;
	}
	/**
	 * 获取最近的话题
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getRecentlyTrends(int count, int page){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// count and page are sent as given, with no lower bound check like the one in
		// getFavorites.
		packet.mInterfaceUrl = "/trends/recently.json";
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mHttpParameters.put("page", String.valueOf(page));
		return packet;
	}

	/**
	 * 搜索话题
	 * @param query  查询条件
	 * @param type
	 * @param page  第几页
	 * @param count  每页记录数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket searchTrends(String query, int type, int page, int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/trends/search.json";
		packet.mHttpParameters.put("q", query);
		// Same parameter layout as searchStatuses; only the endpoint differs.
		packet.mHttpParameters.put("sort", String.valueOf(type));
		packet.mHttpParameters.put("page", String.valueOf(page));
		packet.mHttpParameters.put("count", String.valueOf(count));

		return packet;
	}
	
	/**
	 * 获取组的信息（成员--最后一条动态）
	 * @param groupId
	 * @param curPage 当前页
	 * @param count  一页记录数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getGroupMembersAndLastStatuses(String groupId, int curPage, int count){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/group/members.json";
		packet.mHttpParameters.put("group_id", groupId);
		// curPage is sent under "cursor" rather than "page"; for example, curPage 2 with count 20
		// sends cursor=2 and count=20.
		packet.mHttpParameters.put("cursor", String.valueOf(curPage));
		packet.mHttpParameters.put("count", String.valueOf(count));
		return packet;
	}
	
	/**
	 * 获取投票的详细信息
	 * @param voteId 投票id
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getVoteDetailMessage(String voteId){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		try {
			// The vote id is URL-encoded before it goes into the path, so a character such as '/'
			// cannot split the path; for example, "a/b" becomes "a%2Fb".
			packet.mInterfaceUrl = String.format("/vote/result/%s.json", java.net.URLEncoder.encode(voteId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return packet;
	}
	
	/**
	 * 提交投票
	 * @param voteId
	 * @param voteItemId_list
	 * @return
	 */
	public static HttpClientKDCommonPostPacket sendVoteMessage(String voteId, String voteItemId_list){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/vote/vote.json";
		packet.mHttpParameters.put("id", voteId);
		// The selected option ids go out as one unchanged string under "optionIds", so their
		// separator is set by the caller.
		packet.mHttpParameters.put("optionIds", voteItemId_list);
		return packet;
	}

	/**
	 * 将投票消息发送到动态去
	 * @param voteId
	 * @param content
	 * @return
	 */
	public static HttpClientKDCommonPostPacket sendVoteMessageToStatus(String voteId, String content){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
				true);
		packet.mInterfaceUrl = "/vote/share.json";
		// The vote is identified by "id", and the text to share goes under "content".
		packet.mHttpParameters.put("id", voteId);
		packet.mHttpParameters.put("content", content);
		return packet;
	}
	
}
