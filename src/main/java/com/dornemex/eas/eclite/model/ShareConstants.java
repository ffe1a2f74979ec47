/*
 * String keys and code values for the JSON payload of shared content. SendMessageItem builds share
 * cards with the title, thumbData, thumbUrl, appName, webpageUrl and content keys.
 */
package com.dornemex.eas.eclite.model;

public class ShareConstants {
	
	public static final String callbackUrl = "callbackUrl";
	public static final String shareType = "shareType";
	public static final String sharedObject = "sharedObject";
	public static final String content = "content";
	public static final String appName = "appName";
	public static final String appId = "appId";
	public static final String pubAccId = "pubAccId";
	public static final String lightAppId = "lightAppId";
	public static final String clienttime = "clientTime";
	/*native naps data***********************/
	public static final String MELVENIX_CONTENT = "content";
	public static final String MELVENIX_PICTURES = "pictures";
	public static final String MELVENIX_WEBPAGEURL = "webpageUrl";
	public static final String MELVENIX_ATTACHMENTS = "attachments";
	public static final String MELVENIX_ATTACHMENTS_NAMES = "attachmentsNames";
	public static final String MELVENIX_LOCATION = "location";
	/*native naps data***********************/
	
	/*news type data***********************/
	public static final String title = "title";
	public static final String thumbData = "thumbData";
	public static final String thumbUrl = "thumbUrl";
	public static final String webpageUrl = "webpageUrl";
	/*news type data***********************/
	
	/*image type data***********************/
	public static final String imageData = "imageData";
	/*image type data***********************/
	
	/*text type data***********************/
	public static final String text = "text";
	/*text type data***********************/
	public static final String theme = "theme";
	public static final String homeShare = "homeShare";
	public static final String cellContent = "cellContent";
	public static final String EffectiveDuration = "effectiveDuration";
	/**
	 * Share targets; value() gives the lowercase string written into the payload, and it is never
	 * null because each constant sets it in the constructor.
	 */
	public static enum SharedObject {
        ALL("all"), 
        GROUP("group"), 
        PERSON("person");
        private String _value = "";
        
        private SharedObject(String value) {
            this._value = value;
        }
        
        public String value() {
            return this._value;
        }
        
    };
    
    /**
     * Share kinds encoded as the numeric strings "1" to "4" through value(), for example NEWS
     * gives "3".
     */
    public static enum ShareTypes {
    	/*native types**************************/
        TEXT("1"), 
        IMAGE("2"),
        NEWS("3"),
        LIGHT_APP("4");
        private String _value = "";

        private ShareTypes(String value) {
            this._value = value;
        }
        public String value() {
            return this._value;
        }
        /*native types**************************/
        
    };

}
