package com.dornemex.eas.eclite.message;

/**
 * 本地组织架构的部门信息，与网络组织架构的返回格式相同
 */
public class OrgTreeInfoResponse extends NetworkOrgTreeInfoResponse {
}
