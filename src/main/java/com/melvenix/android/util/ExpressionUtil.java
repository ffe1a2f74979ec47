/*
 * Turns bracketed emoticon codes such as "[呵呵]" in text into inline images. getExpressionString
 * trims trailing newlines, compiles the caller's regex case-insensitively and passes a
 * SpannableString to dealExpression. dealExpression looks each match up in mSmileyTextToId,
 * resolves the named drawable by reflection on R.drawable and lays a square ImageSpan over the
 * match. The map is built once when the class loads. smileText and smileId are separate,
 * index-aligned arrays of 70 codes and drawable names.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.melvenix.client.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地表情
 */
public class ExpressionUtil {
	/**
	 * Keys are exact, case-sensitive codes including their brackets, and values are field names in
	 * R.drawable; several codes share one drawable, e.g. "[赞]" and "[good]" both give smile_good.
	 */
	public static HashMap<String, String> mSmileyTextToId = buildSmileyRes();

	/**
	 * smileText[i] names the same emoticon as smileId[i], e.g. index 42 holds "[赞]" and
	 * "smile_good".
	 */
	public static String [] smileText = {
			"[呵呵]", "[嘻嘻]", "[哈哈]", "[可爱]", "[爱你]", 
			"[亲亲]", "[太开心]", "[鼓掌]", "[偷笑]", "[做鬼脸]", 
			"[害羞]", "[酷]", "[花心]", "[钱]", "[吃惊]",
			"[馋嘴]", "[懒得理你]", "[思考]", "[嘘]", "[疑问]", 
			"[汗]", "[困]", "[打哈气]", "[睡觉]", "[哼]", 
			"[闭嘴]", "[鄙视]", "[委屈]", "[挖鼻屎]", "[生病]", 
			"[晕]", "[吐]", "[失望]", "[可怜]", "[泪]",
			"[衰]", "[抓狂]", "[怒骂]", "[怒]", "[左哼哼]", 
			"[右哼哼]", "[顶]", "[赞]", "[弱]", "[来]", 
			"[ok]", "[不要]", "[耶]", "[握手]", "[玫瑰]",
			"[心]", "[伤心]", "[钟]", "[太阳]", "[月亮]",
			"[蛋糕]", "[干杯]", "[咖啡]", "[猪头]", "[话筒]",
			"[蜡烛]", "[闪电]",	"[拥抱]", "[吃饭]", "[足球]",
			"[雨伞]", "[棒棒糖]", "[气球]", "[沙发]", "[飞机]"
	};
	public static String [] smileId = {
		"smile_hehe", "smile_xixi", "smile_haha", "smile_keai", "smile_aini", 
		"smile_qinqin", "smile_taikaixin", "smile_guzhang", "smile_touxiao", "smile_zuoguilian", 
		"smile_haixiu", "smile_ku", "smile_huaxin", "smile_qian", "smile_chijing", 
		"smile_chanzui", "smile_landelini", "smile_sikao", "smile_xu", "smile_yiwen", 
		"smile_han", "smile_kun", "smile_dahaqi", "smile_shuijiao", "smile_heng", 
		"smile_bizui", "smile_bishi", "smile_weiqu", "smile_wabishi", "smile_shengbing", 
		"smile_yun", "smile_tu", "smile_shiwang", "smile_kelian", "smile_lei", 
		"smile_shuai", "smile_zhuakuang", "smile_numa", "smile_nu", "smile_zuohengheng", 
		"smile_youhengheng", "smile_ding", "smile_good", "smile_ruo", "smile_lai", 
		"smile_ok", "smile_buyao", "smile_ye", "smile_woshou", "smile_rose",
		"smile_xin", "smile_shangxin", "smile_zhong", "smile_taiyang", "smile_yueliang",
		"smile_dangao", "smile_ganbei", "smile_kafei", "smile_zhutou", "smile_huatong",
		"smile_lazhu", "smile_shandian", "smile_baobao", "smile_chifan", "smile_zuqiu",
		"smile_yusan", "smile_bangbangtang", "smile_qiqiu", "smile_shafa", "smile_feiji"
	};
	
	/**
	 * 匹配表情
	 */
	public static void dealExpression(Context context,SpannableString spannableString,Pattern patten,int start) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		// Spans are added to the given spannableString in place, and only for matches starting at
		// or after start.
		dealExpression(null, context, spannableString, patten, start);
	}
	/**
	 * Places one emoticon per call, then recurses from its end, so recursion depth grows with the
	 * number of images placed. Each call builds a fresh matcher, rescans from the beginning and
	 * skips earlier matches. Example with "a[呵呵]b[酷]" (length 9) and a pattern matching bracketed
	 * text: the first call spans 1..5 and recurses with start 5. That call skips the match at 1
	 * and spans 6..9; since 9 is not below 9, it stops. Reflection failures propagate as the
	 * declared exceptions and leave spans already set in place.
	 */
	private static void dealExpression(TextView tv,Context context,SpannableString spannableString, Pattern patten, int start) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = patten.matcher(spannableString);
		// Width and height of every image, in pixels.
		int smileSize = context.getResources().getDimensionPixelSize(R.dimen.common_smile_size);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			 // The lookup is case-sensitive even though the pattern is not, so a match such as
			 // "[OK]" finds no entry and stays plain text.
			 if (mSmileyTextToId.get(key) == null) {
				continue;
			} else {
				// 通过反射按名称查找drawable资源id
				int resId =Integer.parseInt(R.drawable.class.getDeclaredField(mSmileyTextToId.get(key)).get(null).toString());
				// With a zero id the match gets no span and the loop moves on to the next match.
				if (resId != 0) {
					// Equals matcher.end(), since key is the whole match.
					int end = matcher.start() + key.length();
					Drawable d = context.getResources().getDrawable(resId);
					// A drawable's bounds start empty, so the span needs them set to take up
					// space.
					d.setBounds(0, 0, smileSize, smileSize);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
					spannableString.setSpan(span, matcher.start(), end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// When the emoticon ends the string, nothing is left to scan.
					if (end < spannableString.length()) {
						dealExpression(tv,context, spannableString, patten, end);
					}
					// The recursive call has handled every later match, so this loop must stop
					// rather than span them again.
					break;
				}
			}
		}
	}
	
	public static SpannableString getExpressionString(Context context,String str,String zhengze){
		return getExpressionString(null, context, str, zhengze);
	}
	
	public static SpannableString getExpressionString(TextView tv, Context context,String str,String zhengze){
		// A null str throws NullPointerException here, before the try below.
		StringBuffer tempStr = new StringBuffer(str);
		// 去掉末尾的换行
		while (tempStr.toString().endsWith("\n")) {
			tempStr = tempStr.replace(tempStr.length()-1, tempStr.length(), "");
		}
		SpannableString spannableString = new SpannableString(tempStr.toString());
		// 表情识别，不区分大小写
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE); 
		try {
			dealExpression(tv,context,spannableString, sinaPatten, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}
	
	private static HashMap<String, String> buildSmileyRes() {
		HashMap<String, String> smileyTextToId = new HashMap<String, String>(60);
		smileyTextToId.put("[呵呵]", "smile_hehe");
		smileyTextToId.put("[嘻嘻]", "smile_xixi");
		smileyTextToId.put("[哈哈]", "smile_haha");
		smileyTextToId.put("[可爱]", "smile_keai");
		smileyTextToId.put("[爱你]", "smile_aini");
		smileyTextToId.put("[亲亲]", "smile_qinqin");
		smileyTextToId.put("[太开心]", "smile_taikaixin");
		smileyTextToId.put("[鼓掌]", "smile_guzhang");
		smileyTextToId.put("[偷笑]", "smile_touxiao");
		smileyTextToId.put("[做鬼脸]", "smile_zuoguilian");
		smileyTextToId.put("[害羞]", "smile_haixiu");
		smileyTextToId.put("[酷]", "smile_ku");
		smileyTextToId.put("[花心]", "smile_huaxin");
		smileyTextToId.put("[钱]", "smile_qian");
		smileyTextToId.put("[吃惊]", "smile_chijing");
		smileyTextToId.put("[馋嘴]", "smile_chanzui");
		smileyTextToId.put("[懒得理你]", "smile_landelini");
		smileyTextToId.put("[思考]", "smile_sikao");
		smileyTextToId.put("[嘘]", "smile_xu");
		smileyTextToId.put("[疑问]", "smile_yiwen");
		smileyTextToId.put("[汗]", "smile_han");
		smileyTextToId.put("[困]", "smile_kun");
		smileyTextToId.put("[打哈气]", "smile_dahaqi");
		smileyTextToId.put("[睡觉]", "smile_shuijiao");
		smileyTextToId.put("[哼]", "smile_heng");
		smileyTextToId.put("[闭嘴]", "smile_bizui");
		smileyTextToId.put("[鄙视]", "smile_bishi");
		smileyTextToId.put("[顶]", "smile_ding");
		smileyTextToId.put("[委屈]", "smile_weiqu");
		smileyTextToId.put("[挖鼻屎]", "smile_wabishi");
		smileyTextToId.put("[生病]", "smile_shengbing");
		smileyTextToId.put("[晕]", "smile_yun");
		smileyTextToId.put("[吐]", "smile_tu");
		smileyTextToId.put("[失望]", "smile_shiwang");
		smileyTextToId.put("[可怜]", "smile_kelian");
		smileyTextToId.put("[泪]", "smile_lei");
		smileyTextToId.put("[衰]", "smile_shuai");
		smileyTextToId.put("[抓狂]", "smile_zhuakuang");
		smileyTextToId.put("[怒骂]", "smile_numa");
		smileyTextToId.put("[怒]", "smile_nu");
		smileyTextToId.put("[左哼哼]", "smile_zuohengheng");
		smileyTextToId.put("[右哼哼]", "smile_youhengheng");
		smileyTextToId.put("[赞]", "smile_good");
		smileyTextToId.put("[弱]", "smile_ruo");
		smileyTextToId.put("[来]", "smile_lai");
		// Lowercase, so only text written exactly "[ok]" resolves.
		smileyTextToId.put("[ok]", "smile_ok");
		smileyTextToId.put("[不要]", "smile_buyao");
		smileyTextToId.put("[耶]", "smile_ye");
		smileyTextToId.put("[握手]", "smile_woshou");
		// "[rose]", "[good]" and "[抱抱]" appear only here, as extra codes reusing drawables that
		// other codes already name.
		smileyTextToId.put("[rose]", "smile_rose");
		smileyTextToId.put("[玫瑰]", "smile_rose");
		smileyTextToId.put("[心]", "smile_xin");
		smileyTextToId.put("[伤心]", "smile_shangxin");
		smileyTextToId.put("[钟]", "smile_zhong");
		smileyTextToId.put("[太阳]", "smile_taiyang");
		smileyTextToId.put("[月亮]", "smile_yueliang");
		smileyTextToId.put("[蛋糕]", "smile_dangao");
		smileyTextToId.put("[干杯]", "smile_ganbei");
		smileyTextToId.put("[咖啡]", "smile_kafei");
		smileyTextToId.put("[猪头]", "smile_zhutou");
		smileyTextToId.put("[话筒]", "smile_huatong");
		smileyTextToId.put("[good]", "smile_good");
		smileyTextToId.put("[玫瑰]", "smile_rose");
		
		smileyTextToId.put("[棒棒糖]", "smile_bangbangtang");
		smileyTextToId.put("[拥抱]", "smile_baobao");
		smileyTextToId.put("[抱抱]", "smile_baobao");
		smileyTextToId.put("[吃饭]", "smile_chifan");
		smileyTextToId.put("[飞机]", "smile_feiji");
		smileyTextToId.put("[蜡烛]", "smile_lazhu");
		smileyTextToId.put("[气球]", "smile_qiqiu");
		smileyTextToId.put("[沙发]", "smile_shafa");
		smileyTextToId.put("[闪电]", "smile_shandian");
		smileyTextToId.put("[雨伞]", "smile_yusan");
		smileyTextToId.put("[足球]", "smile_zuqiu");
		return smileyTextToId;
	}
}
