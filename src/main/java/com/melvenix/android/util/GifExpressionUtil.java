/*
 * Loads the bundled emoji packages from XML config files in the app's assets into the shared
 * static mExpressionPackageList, then answers lookups against that list. initEmoji clears the
 * external emoji directory when the stored emoji version differs, then runs initExpressionList on
 * a background task. initExpressionList parses each config with parseXML into an ExpressionPackage
 * holding ExpressionItem entries. The lookup and per-package methods read that list, so they find
 * entries only after loading has finished, and they address packages by their index in the fixed
 * load order. setGifExpressionNameAndInfo caches one package's names, infos and file ids in static
 * fields for later readers.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Environment;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * gif表情的处理工具类
 * 方法的命名规则：返回图片路径的方法，以Path结尾
 * 		  表情的信息名是info，表情图片的文件名是name
 * 		  网络返回的表情对应的ID是fileId
 *
 */
public class GifExpressionUtil {

	/**
	 * Shared by every method here. It stays empty until initExpressionList fills it, and its index
	 * order is the position used by the per-package getters.
	 */
	public static List<ExpressionPackage> mExpressionPackageList = new ArrayList<ExpressionPackage>();

	/**
	 * Tag and attribute names that parseXML matches, ignoring case, against the config XML.
	 */
	private static String kExpressionName = "expression";
	private static String kEntryName = "entry";
	private static String kItemName = "item";
	private static String kNameName = "name";
	private static String kInfoName = "info";
	private static String kFileIdName = "file_id";
	private static String kLogoName = "logo";
	private static String kCountName = "count";
    /**
     * initEmoji compares this with the version saved in AppPrefs; changing it makes the next
     * initEmoji delete everything under tempPath once.
     */
    private static int EMOJI_VERSION = 2;
	//包含三个表情包logo的名称
    private static String except_expression_logo = "xiaoluo_logo.png,yuki_logo.png,news_logo.png";
    /**
     * Ends with a separator so getPathWithInfo can append the package name directly; it is also
     * the root that initEmoji deletes and isEmojiFileExist checks.
     */
    public static String tempPath = Environment.getExternalStorageDirectory() + File.separator + "libai" + File.separator + "10201" + File.separator + "emoji" + File.separator;

	/** 表情类别的封面列表 **/
	public static List<String> mLogosList;
	/** 表情的图片文件名列表 **/
	public static List<String> mNamesList;
	/** 表情的信息列表，如类似"[哈哈]"的字符串 **/
	public static List<String> mInfosList;
	/** 表情的的唯一识别码 **/
	public static List<String> mFileIdsList;
	/** 表情所在的表情包 **/
	public static ExpressionPackage mCurrentExpressionPackage;

	/**
	 * 根据表情所在服务器的唯一编号来获取表情的在本地的路径
	 * @param fileId 表情所在服务器的唯一编号
	 * @return
	 */
	public static String getPathWithFileId(String fileId) {
		String emojiPath = null;
		boolean find = false;
		// Scans packages in list order, and items up to each package's count, comparing ignoring
		// case; it stops at the first hit and returns null when nothing matches or the list is
		// still empty. The path is built from the package name and item file name under the asset
		// folder, not from the stored uri. A count larger than the item list size throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < mExpressionPackageList.size(); i++) {
			ExpressionPackage ep = mExpressionPackageList.get(i);
			for (int j = 0; j < ep.getCount(); j++) {
				ExpressionItem ei = (ExpressionItem) ep.getmExpressionItemList().get(j);
				if(fileId.equalsIgnoreCase(ei.getFileId())){
					emojiPath = "assets://default_emoji/" + ep.getName() + File.separator + ei.getName();
					find = true;
					break;
				}
			}
			if (true == find) {
				break;
			}
		}
		return emojiPath;
	}

	/**
	 * 根据表情 info信息来获取表情的在本地的路径
	 * @param info
	 * @return
	 */
	public static String getPathWithInfo(String info) {
		String emojiPath = null;
		boolean find =false;
		for (int i = 0; i < mExpressionPackageList.size(); i++) {
			ExpressionPackage ep = mExpressionPackageList.get(i);
			for (int j = 0; j < ep.getCount(); j++) {
				ExpressionItem ei = (ExpressionItem) ep.getmExpressionItemList().get(j);
				if(info.equalsIgnoreCase(ei.getInfo())){
					emojiPath = "file://" + tempPath + ep.getName() + File.separator + ei.getName();
					find = true;
					break;
				}
			}
			if (true == find) {
				break;
			}
		}
		return emojiPath;
	}

	/**
	 * 根据表情的Content来获取表情的信息名info
	 * @param content	表情的内容，ex:[表情:咖啡]
	 * @return	返回':'与']'之间的内容，如"咖啡"
	 */
	public static String getInfoFromContent(String content) {
		// For "[表情:咖啡]" the ':' is at 3 and the ']' at 6, so substring(4, 6) gives "咖啡". Without a
		// ':' the start becomes 0; without a ']' the end is -1 and substring throws
		// StringIndexOutOfBoundsException.
		return content.substring(content.indexOf(':') + 1, content.indexOf(']'));
	}

	/**
	 * 按正则查找字符串中的表情，返回第一个非空的分组1内容
	 * @param content
	 * @param patternString
	 * @return
	 */
	public static String findEmojiExpression(String content,String patternString){

		String result = null;
		// patternString must define at least one group, otherwise group(1) throws; matching
		// ignores case.
		Pattern pat =Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
		Matcher mat = pat.matcher(content);

		// Skips matches whose group 1 is empty and keeps the first non-empty one. If group 1 did
		// not take part in a match its value is null and the loop also stops there. With no match
		// at all null is returned; if every match was empty, the last empty string is returned.
		while(mat.find()){
			result = mat.group(1);
			if (!"".equalsIgnoreCase(result)) {
				break;
			}
		}
		return result;
	}

	/**
	 * 获得各个表情类别的封面；
	 * @return
	 */
	public static List<String> getLogos() {
		// Builds a fresh list on each call and also stores it in mLogosList. Each logo already
		// carries the ".png" that parseXML added.
		List<String> logos = new ArrayList<String>();
		for (int i = 0; i < mExpressionPackageList.size(); i++) {
			logos.add(mExpressionPackageList.get(i).getLogo());
		}
		mLogosList = logos;
		return mLogosList;
	}

	/**
	 * 获取一个表情类别中全部表情的图片文件名
	 * @param position
	 * @return
	 */
	public static List<String> getNamesFromOneType(int position) {
		List<String> names = new ArrayList<String>();
		// position is an index into mExpressionPackageList in load order; an out-of-range value
		// throws. Names are read up to the package's count attribute, not up to the list size.
		ExpressionPackage ep = mExpressionPackageList.get(position);
		for (int i = 0; i < ep.getCount(); i++)
			names.add(((ExpressionItem) ep.getmExpressionItemList().get(i)).getName());

		return names;
	}

	/**
	 * 获取一个表情类别中全部表情对应的Info信息
	 * @param position
	 * @return
	 */
	public static List<String> getInfosFromOneType(int position) {
		List<String> infos = new ArrayList<String>();
		// Same walk as getNamesFromOneType, so the info at index i belongs to the name at index i.
		ExpressionPackage ep = mExpressionPackageList.get(position);
		for (int i = 0; i < ep.getCount(); i++) {
			infos.add(((ExpressionItem) ep.getmExpressionItemList().get(i)).getInfo());
		}

		return infos;
	}

	/**
	 * 获取一个表情类别中全部表情的file_id
	 * @param postion 表情类别的索引
	 * @return
	 */
	public static List<String> getFileIdFromOneType(int postion) {
		List<String> fileIds = new ArrayList<String>();
		ExpressionPackage ep = mExpressionPackageList.get(postion);
		for (int i = 0; i < ep.getCount(); i++) {
			fileIds.add(((ExpressionItem) ep.getmExpressionItemList().get(i)).getFileId());
		}

		return fileIds;
	}


	/**
	 * 为表情的文件名、信息、file_id列表及当前表情包赋值,
	 * @param position
	 */
	public static void setGifExpressionNameAndInfo(int position) {
		// The three lists share one item order, so index i in mNamesList, mInfosList and
		// mFileIdsList describes the same emoji. Each call rebuilds all three and replaces
		// mCurrentExpressionPackage.
		mNamesList = getNamesFromOneType(position);
		mInfosList = getInfosFromOneType(position);
		mFileIdsList = getFileIdFromOneType(position);
		mCurrentExpressionPackage=mExpressionPackageList.get(position);
	}

    /**
     * 表情版本不一致时删除原来的表情文件并更新缓存中的表情版本，然后在后台加载表情列表
     * @param context
     */
	public static void initEmoji(Context context) {
	    int emojiVersion = AppPrefs.getEmojiVersion();
        // Deleting before the new version is saved means an interruption in between leaves the old
        // version stored, so the next start deletes again.
        if (EMOJI_VERSION != emojiVersion) {
            deleteEmojiFile(new File(tempPath));
            AppPrefs.setEmojiVersion(EMOJI_VERSION);
        }
        // The list is loaded off the calling thread. success and fail are empty, so callers get no
        // signal when loading ends or fails.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {

            }

            @Override
            public void run(Object data) throws AbsException {
                initExpressionList();
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }
        });
	}

    /**
     * Checks only that the root directory exists, not that any emoji file is inside it.
     */
    public static boolean isEmojiFileExist() {
		File file = new File(tempPath);
		return file.exists();
	}
	
	public static void deleteEmojiFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {
				// listFiles returns null on an I/O error; both that case and an empty directory go
				// straight to delete.
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				// Children are removed first because File.delete fails on a directory that still
				// has entries; the results of delete are ignored.
				for (File f : childFile) {
					deleteEmojiFile(f);
				}
				file.delete();
			}
		}

	}
	
	/**
	 * 将表情文件从Assets中拷贝到SD卡上
	 * @param context 
	 * @param assertPath	表情文件在Assets下的路径
	 * @param SDPath	SD卡上的目标路径
	 */
	public static void copyEmojiToSDard(Context context, String assertPath, String SDPath){
		try {
			// AssetManager.list returns an empty array for a plain file, so a non-empty result is
			// handled as a directory and an empty one as a file to copy.
			String fileNames[]= context.getAssets().list(assertPath);
			if(fileNames.length > 0){
				File file = new File(SDPath);
				file.mkdirs();
				for(String fileName : fileNames){
					// Appends the child name, recurses, then trims back at the last separator so
					// the next sibling starts from the parent path again. For "default_emoji" and
					// child "a", the call sees "default_emoji/a" and the paths then revert to
					// "default_emoji".
					assertPath = assertPath + File.separator + fileName;
					SDPath = SDPath + File.separator + fileName;
					copyEmojiToSDard(context, assertPath, SDPath);
					assertPath = assertPath.substring(0, assertPath.lastIndexOf(File.separator));
					SDPath = SDPath.substring(0, SDPath.lastIndexOf(File.separator));
				}
			} else {
				InputStream is = context.getAssets().open(assertPath);
				FileOutputStream fos = new FileOutputStream(new File(SDPath));
				// Copies in 1024-byte chunks until read returns -1. Each recursive call has its
				// own catch, so a failed file is printed and its siblings are still copied.
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while(-1 != (byteCount = is.read(buffer))){
					fos.write(buffer, 0, byteCount);
				}
				is.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public static void initExpressionList() {
		// Runs only when the list is null or empty, so calls after a successful load do nothing. A
		// new list is assigned before parsing, so readers can see it partly filled while the six
		// configs load.
		if (mExpressionPackageList == null || mExpressionPackageList.isEmpty()) {
			mExpressionPackageList = new ArrayList<ExpressionPackage>();
			InputStream ins = null;
			try {
				// The six packages are added in this fixed order, which defines the position index
				// used elsewhere. An IOException ends the block, leaving only the packages added
				// before it.
				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/xiaonvhai/xiaonvhai_config.xml");
				ExpressionPackage expressionPackage = parseXML(ins);
				// The uri is the package's asset folder with a trailing separator; none of the
				// lookups here read it.
				expressionPackage.setUri("assets://default_emoji/xiaonvhai" + File.separator);
				mExpressionPackageList.add(expressionPackage);

				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/workdog/workdog_config.xml");
				expressionPackage = parseXML(ins);
				expressionPackage.setUri("assets://default_emoji/workdog" + File.separator);
				mExpressionPackageList.add(expressionPackage);

				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/xiaomao/xiaomao_config.xml");
				expressionPackage = parseXML(ins);
				expressionPackage.setUri("assets://default_emoji/xiaomao" + File.separator);
				mExpressionPackageList.add(expressionPackage);

				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/tusiji/tusiji_config.xml");
				expressionPackage = parseXML(ins);
				expressionPackage.setUri("assets://default_emoji/tusiji" + File.separator);
				mExpressionPackageList.add(expressionPackage);

				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/xiaoxing/xiaoxing_config.xml");
				expressionPackage = parseXML(ins);
				expressionPackage.setUri("assets://default_emoji/xiaoxing" + File.separator);
				mExpressionPackageList.add(expressionPackage);

				ins = MelvenixApplication.getContext().getAssets().open("default_emoji/xiaohuangren/xiaohuangren_config.xml");
				expressionPackage = parseXML(ins);
				expressionPackage.setUri("assets://default_emoji/xiaohuangren" + File.separator);
				mExpressionPackageList.add(expressionPackage);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static ExpressionPackage parseXML(InputStream is) {
		ExpressionPackage expressionPackage = null;
		try {

			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();

			XmlPullParser pullParser = pullFactory.newPullParser();
			// Expected layout: expression, then entry with name, logo and count attributes, then
			// item elements holding name, info and file_id text.
			pullParser.setInput(is, "UTF-8");
			int eventType = pullParser.getEventType();
			ExpressionItem expressionItem = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String localName = pullParser.getName();
					if (kExpressionName.equalsIgnoreCase(localName)) {
					} else if (kEntryName.equalsIgnoreCase(localName)) {
						// Each entry start replaces the package, so with several entries only the
						// last one is returned. null is returned when no entry was read or parsing
						// fails before one.
						expressionPackage = new ExpressionPackage();
						for (int i = 0; i < pullParser.getAttributeCount(); i++) {
							String attrName = pullParser.getAttributeName(i);
							if (kNameName.equalsIgnoreCase(attrName)) {
								String name = pullParser.getAttributeValue(i);
								expressionPackage.setName(name);
							} else if (kLogoName.equalsIgnoreCase(attrName)){
								String logo = pullParser.getAttributeValue(i);
                                // The logo attribute always gets ".png" appended, so "cat_logo"
                                // becomes "cat_logo.png".
                                logo += ".png";
								expressionPackage.setLogo(logo);
							} else if (kCountName.equalsIgnoreCase(attrName)) {
								// count comes from the attribute, not from counting items, and the
								// getters above rely on it as the item count. A non-numeric value
								// throws NumberFormatException, which is not caught here.
								int count = Integer.parseInt(pullParser.getAttributeValue(i));
								expressionPackage.setCount(count);
							}
						}
					} else if (kItemName.equalsIgnoreCase(localName)) {
						expressionItem = new ExpressionItem();
					} else if (kNameName.equalsIgnoreCase(localName)) {
						// nextText reads the element's text and moves the parser to its end tag.
						String name = pullParser.nextText();
                        // 没有.gif或.png后缀的文件名补上.png
                        if (name.endsWith(".gif") || name.endsWith(".png")) {
                            expressionItem.setName(name);
                        } else {
                            name += ".png";
                            expressionItem.setName(name);
                        }
					} else if (kInfoName.equalsIgnoreCase(localName)) {
						String info = pullParser.nextText();
						expressionItem.setInfo(info);
					} else if (kFileIdName.equalsIgnoreCase(localName)) {
						String info = pullParser.nextText();
						expressionItem.setFileId(info);
					}
					break;
				case XmlPullParser.END_TAG:
					localName = pullParser.getName();
					if (kEntryName.equalsIgnoreCase(localName)) {
					} else if (kItemName.equalsIgnoreCase(localName)) {
						// An item is attached only when its end tag is read, after its name, info
						// and file_id have been filled in.
						expressionPackage.getmExpressionItemList().add(expressionItem);
					} else if (kExpressionName.equalsIgnoreCase(localName)) {
					}
					break;
				default:
				}

				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return expressionPackage;
	}
	
	/**
	 * count is stored separately from the item list and is not kept in step with it. The
	 * no-argument constructor starts the empty list that parseXML fills; the four-argument one
	 * stores the caller's list reference.
	 */
	public static class ExpressionPackage{
		private String logo;
		private String name;
        private String uri;
		private int count;
		private List<ExpressionItem> mExpressionItemList;

		public ExpressionPackage() {
			mExpressionItemList = new ArrayList<ExpressionItem>();
		}

		public ExpressionPackage(String logo, String name,int count ,List<ExpressionItem> mExpressionItem) {
			super();
			this.logo = logo;
			this.name = name;
			this.count = count;
			this.mExpressionItemList = mExpressionItem;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

        public String getUri() {return uri;}

        public void setUri(String uri) {this.uri = uri;}

		public int getCount() {
			return this.count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<ExpressionItem> getmExpressionItemList() {
			return mExpressionItemList;
		}

		public void setmExpressionItemList(List<ExpressionItem> mExpressionItem) {
			this.mExpressionItemList = mExpressionItem;
		}

	}

	/**
	 * name is the image file name used in paths, info is the text matched by getPathWithInfo, and
	 * file_id is the key matched by getPathWithFileId. The two-argument constructor leaves file_id
	 * null.
	 */
	public static class ExpressionItem{
		private String name;//表情图片的文件名
		private String info;//表情的信息
        private String file_id;

		public ExpressionItem(){}

		public ExpressionItem(String name, String info){
			super();
			this.name =  name;
			this.info = info;
		}

		public ExpressionItem(String name ,String info ,String file_id){
			super();
			this.name =  name;
			this.info = info;
			this.file_id = file_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

        public String getFileId(){return this.file_id;}

        public void setFileId(String file_id){this.file_id=file_id;}
	}

}
