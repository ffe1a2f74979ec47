package com.melvenix.android.event;

/**
 * 云端参数的最后更新时间变了：应用页签据此重新拉取默认轻应用
 */
public class MCloudParamLastUpdateTimeChangeEvent {
}
