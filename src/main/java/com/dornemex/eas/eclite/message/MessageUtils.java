/*
 * Helpers for message files and uploads: local path builders, a byte-flipping stream used both to
 * encrypt and to decrypt stored files, and multipart POSTs whose replies are decoded into a
 * SendResponse. The three upload methods share one shape. Each builds the parts and executes on a
 * remoter's HTTP client, turns a non-200 status or any exception into an error on the response,
 * then decodes the body bytes. getFileFromServer pairs GetFileRequest with GetFileResponse, whose
 * decode writes the raw reply to the voice path that the method then returns as a File.
 * GetImageFileRequest builds image-fetch parameters the same way.
 */
package com.dornemex.eas.eclite.message;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.HexDump;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class MessageUtils {
	
	/**
	 * Example: msgId "abc" maps to VOICE_PATH/abc.xt; clearFile, getFileFromServer and
	 * GetFileResponse all use this path, so they stay in step only through this method.
	 */
	public static String genMsgFileName(String msgId) {
		return ECContextParameter.VOICE_PATH + "/" + msgId + ".xt";
	}
	
	/**
	 * Width and height are part of the name, so each size of the same image gets its own file; for
	 * example, "abc", 120, 80 gives IMAGE_PATH/abc_120_80.xt.
	 */
	public static String genImageMsgFileName(String msgId,int width,int height) {
		return ECContextParameter.IMAGE_PATH + "/" + msgId + "_" + width + "_" + height + ".xt";
	}
	
	/**
	 * The path is scoped to the current user's id from Me.get(), so the same skey and file name
	 * resolve to a different path for another signed-in user.
	 */
	public static String getFileName(String skey,String fileName){
		return ECContextParameter.FILE_PATH+"/"+ Me.get().id+"/"+skey+"/"+fileName;
	}

	/**
	 * IOUtils.copy drains is into os through the XOR stream; neither stream is closed here, so the
	 * caller owns both.
	 */
	public static void encrypt(InputStream is, OutputStream os) throws Exception {
		IOUtils.copy(new XOR80InputStream(is), os);
	}
	
	/**
	 * XOR with a fixed mask undoes itself, so decrypting is the same pass as encrypting: 0x41
	 * becomes 0xC1 and then returns to 0x41.
	 */
	public static void deCrypt(InputStream is, OutputStream os) throws Exception {
		encrypt(is, os);
	}
	
	/**
	 * Only the voice-path file for this msgId is deleted; files named by genImageMsgFileName are
	 * left alone.
	 */
	public static void clearFile(String msgId) {
		File file = new File(genMsgFileName(msgId));
		if (file.exists())
			file.delete();
	}
	
	/**
	 * GetFileResponse.decode writes the download into genMsgFileName(msgId), which is why this
	 * method can return a File at that path without reading the response itself. A failed response
	 * is rethrown as an Exception carrying its message.
	 */
	public static File getFileFromServer(String publicId, String groupId, String msgId) throws Exception {
		GetFileRequest req = new GetFileRequest();
		req.setMsgId(msgId);
		req.setPublicId(publicId);
		req.setGroupId(groupId);

		GetFileResponse resp = new GetFileResponse(msgId);
		HttpRemoter.doRemote(req, resp);

		if (!resp.isOk())
			throw new Exception(resp.getExceptionMsg());

		return new File(genMsgFileName(msgId));
	}
	
	/**
	 * Forwards an existing message by id instead of uploading a file: the msgId goes in the
	 * "mgsIds" part and no file part is added. Network errors, a non-200 status and unparsable
	 * replies are recorded on the returned SendResponse instead of being thrown.
	 */
	public static SendResponse sendUndownloadImageToServer(SendMessageItem msgItem) {
		SendResponse resp = new SendResponse();
		byte[] resultBytes;
		try {
			String sendURL = HttpRemoter.getEMPServerRemoter().getURL();
			sendURL += "/ecLite/convers/forwardingMsg.action";
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			HttpPost post = new HttpPost(sendURL);
			post.addHeader("openToken", HttpRemoter.openToken);
			if (!StringUtils.isBlank(msgItem.groupId))
				entity.addPart("groupId", new StringBody(msgItem.groupId));
			if (!StringUtils.isBlank(msgItem.toUserId))
				entity.addPart("toUserId", new StringBody(msgItem.toUserId));
			if (!StringUtils.isBlank(msgItem.param))
				entity.addPart("param", new StringBody(msgItem.param,Charset.forName("UTF-8")));
			
			// 2 表示未指定是否原图
			int isOriginImage = msgItem.getBundle().getInt("isOriginImage", 2);
            // A bundle value of 0 or 1 is sent as isOriginalPic; the default of 2, or any other
            // value, leaves the part out.
            if (isOriginImage == 0 || isOriginImage == 1) {
                entity.addPart("isOriginalPic", new StringBody(isOriginImage+""));
            }
			
			// A fresh random UUID is made on each call, so a retried send carries a different
			// clientMsgId.
			entity.addPart("clientMsgId", new StringBody(""+UUID.randomUUID().toString()));
			entity.addPart("msgType", new StringBody(""+msgItem.msgType));
			entity.addPart("msgLen", new StringBody(""+msgItem.msgLen));
			entity.addPart("networkId", new StringBody(UserPrefs.getNetworkId()));
			entity.addPart("mgsIds", new StringBody(msgItem.msgId));
			
			post.setEntity(entity.build());

			HttpResponse response = HttpRemoter.getEMPServerRemoter().getHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// Aborting the post releases the connection without reading the body, and the status
			// code is kept so callers can tell HTTP errors from network failures.
			if (statusCode != HttpStatus.SC_OK) {
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			HttpEntity resEntity = response.getEntity();
			resultBytes = EntityUtils.toByteArray(resEntity);
		} catch (Exception e) {
			resp.raiseException("网络调用失败:" + e.getMessage());
			return resp;
		}

		String respName = resp.getClass().getSimpleName();
		// If the entity yields no bytes, decode is skipped and resp is returned without a decoded
		// body.
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i("HttpRemoter",respName +"消息解析异常："+ e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter",respName + "消息已解析成功！");
		return resp;
	}

	/**
	 * The target action depends on publicId: a blank value posts to the normal sendFile action,
	 * otherwise to the public one with an extra publicId part. The file travels as the "upload"
	 * part, and the other parts and the error handling match sendUndownloadImageToServer.
	 */
	public static SendResponse sendFileToServer(SendMessageItem msgItem, File file) {
		SendResponse resp = new SendResponse();
		byte[] resultBytes;
		try {
			String sendURL = HttpRemoter.getEMPServerRemoter().getURL();
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			if (StringUtils.isBlank(msgItem.publicId)) {
				sendURL += "/ecLite/convers/sendFile.action";
			} else {
				sendURL += "/ecLite/convers/public/sendFile.action";
				entity.addPart("publicId", new StringBody(msgItem.publicId));
			}
			HttpPost post = new HttpPost(sendURL);
			post.addHeader("openToken", HttpRemoter.openToken);
			FileBody fileBody = new FileBody(file);
			
			if (!StringUtils.isBlank(msgItem.groupId))
				entity.addPart("groupId", new StringBody(msgItem.groupId));

			if (!StringUtils.isBlank(msgItem.toUserId))
				entity.addPart("toUserId", new StringBody(msgItem.toUserId));
			
			if (!StringUtils.isBlank(msgItem.param))
				entity.addPart("param", new StringBody(msgItem.param,Charset.forName("UTF-8")));
			
			int isOriginImage = msgItem.getBundle().getInt("isOriginImage", 2);
            if (isOriginImage == 0 || isOriginImage == 1) {
                entity.addPart("isOriginalPic", new StringBody(isOriginImage+""));
            }
			
			entity.addPart("clientMsgId", new StringBody("" + UUID.randomUUID().toString()));
			entity.addPart("msgType", new StringBody("" + msgItem.msgType));
			entity.addPart("msgLen", new StringBody("" + msgItem.msgLen));
			entity.addPart("networkId", new StringBody(UserPrefs.getNetworkId()));
			entity.addPart("upload", fileBody);
				
			post.setEntity(entity.build());

			HttpResponse response = HttpRemoter.getEMPServerRemoter().getHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			HttpEntity resEntity = response.getEntity();
			resultBytes = EntityUtils.toByteArray(resEntity);
		} catch (Exception e) {
			resp.raiseException("网络调用失败:" + e.getMessage());
			return resp;
		}

		String respName = resp.getClass().getSimpleName();
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i("HttpRemoter",respName +"消息解析异常："+ e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter",respName + "消息已解析成功！");
		return resp;
	}
	
	/**
	 * Uploads a profile photo to the open remoter rather than the EMP one. The token goes in a
	 * "token" header and the file in the "fileInput" part, alongside personId.
	 */
	public static SendResponse upoloadHeaderImage(String filePath,String personId) {
		SendResponse resp = new SendResponse();
		byte[] resultBytes;
		try {
			String sendURL = HttpRemoter.getOpenRemoter().getURL();
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			sendURL += "/openadmin/ums/savePhoto.do";
			HttpPost post = new HttpPost(sendURL);
			FileBody fileBody = new FileBody(new File(filePath));
			post.addHeader("token", HttpRemoter.openToken);
			entity.addPart("personId", new StringBody(personId));
			entity.addPart("fileInput", fileBody);
				
			post.setEntity(entity.build());

			HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			HttpEntity resEntity = response.getEntity();
			resultBytes = EntityUtils.toByteArray(resEntity);
		} catch (Exception e) {
			resp.raiseException("网络调用失败:" + e.getMessage());
			return resp;
		}

		String respName = resp.getClass().getSimpleName();
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i("HttpRemoter",respName +"消息解析异常："+ e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter",respName + "消息已解析成功！");
		return resp;
	}
	
	/**
	 * Flips the top bit of each byte. Only the single-byte read is overridden; InputStream's
	 * default bulk read loops over it, so copying still passes every byte through the XOR. End of
	 * stream (-1) is passed through unchanged, so readers stop correctly.
	 */
	public static class XOR80InputStream extends InputStream {
		private InputStream is;
		
		public XOR80InputStream(InputStream is) {
			this.is = is;
		}

		@Override
		public int read() throws IOException {
			int b = is.read();
			if (b != -1)
				b ^= 0x80;
			return b;
		}
	}
	
	/**
	 * Overrides decode so the reply is stored as raw file bytes instead of being parsed as JSON,
	 * which is why decodeBody is empty.
	 */
	public static class GetFileResponse extends Response {
		public GetFileResponse(String msgId) {
			this.msgId = msgId;
		}
		
		/**
		 * Set by the constructor; it decides the file path that decode writes to.
		 */
		public String msgId;
		
		@Override
		public void decode(byte[] msgBytes) throws Exception {
			File file = new File(genMsgFileName(msgId));
			
			try {
				FileUtils.writeByteArrayToFile(file, msgBytes);
			} catch (Exception e) {
				// On a write failure, the partial file is removed and the response is marked
				// failed, so getFileFromServer throws with this message.
				success = false;
				exception = true;
				exceptionMsg = e.getMessage();
				file.delete();
				return;
			}
			success = true;
			errorCode = 0;
		}


		@Override
		protected void decodeBody(JSONObject bodyJSON) throws Exception {
		}
		
	}
	
	public static class GetFileRequest extends Request {
		private String msgId;
		private String publicId;
		private String groupId;
		
		@Override
		public Pair[] getParams() {
			// With a publicId, the request sends publicId and msgId and drops groupId; otherwise
			// it sends msgId and groupId.
			return !StringUtils.isBlank(publicId) ? Pair.p("publicId", publicId).p("msgId", msgId).get() : Pair.p("msgId", msgId).p("groupId", groupId).get();
		}

		@Override
		public void genMetaData() {
			setTypeAndAction(1, "ecLite/convers/getFile.action");
		}

		public String getMsgId() {
			return msgId;
		}
	
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		
		public String getPublicId() {
			return publicId;
		}
	
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
	
		/**
		 * A non-blank publicId also switches the action path to the public getFile action; a blank
		 * one leaves the action path unchanged.
		 */
		public void setPublicId(String publicId) {
			this.publicId = publicId;
			if (!StringUtils.isBlank(publicId))
				setActionPath("ecLite/convers/public/getFile.action");
		}
	}
	
	public static class GetImageFileRequest extends Request {
		private String msgId;
		private String publicId;
		private int width;
		private int height;
		
		public int getWidth() {
			return width;
		}
	
		public void setWidth(int width) {
			this.width = width;
		}
	
		public int getHeight() {
			return height;
		}
	
		public void setHeight(int height) {
			this.height = height;
		}

		@Override
		public Pair[] getParams() {
			// The public variant sends publicId ahead of the same msgId, width and height that the
			// plain variant sends.
			return !StringUtils.isBlank(publicId) 
					? Pair.p("publicId", publicId).p("msgId", msgId).p("width", width).p("height", height).get() 
							: Pair.p("msgId", msgId).p("width", width).p("height", height).get();
		}

		@Override
		public void genMetaData() {
			setTypeAndAction(1, "ecLite/convers/getImage.action");
		}

		public String getMsgId() {
			return msgId;
		}
	
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		
		public String getPublicId() {
			return publicId;
		}
	
		/**
		 * A non-blank publicId switches the action path to the public getImage action; a blank one
		 * leaves the action path unchanged.
		 */
		public void setPublicId(String publicId) {
			this.publicId = publicId;
			if (!StringUtils.isBlank(publicId))
				setActionPath("ecLite/convers/public/getImage.action");
		}
	}
	
	/**
	 * Writes a sample text to a file under the voice path, passes it through deCrypt into a second
	 * file, and logs both as hex, so the log shows each byte with its top bit flipped.
	 */
	public static void test() {
		try {
			File in = new File(genMsgFileName("test-in"));
			File out = new File(genMsgFileName("test-out"));
			FileUtils.write(in, "teddy");
			
			deCrypt(new FileInputStream(in), new FileOutputStream(out));
			
			LogUtil.i("test", "before:" + HexDump.dumpHexString(FileUtils.readFileToByteArray(in)));
			LogUtil.i("test", "after:" + HexDump.dumpHexString(FileUtils.readFileToByteArray(out)));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
