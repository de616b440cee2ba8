/*
 * Holds the server base URLs and the endpoint URLs built from them, all as static strings
 * evaluated once when the class loads. Each base can be replaced by a JVM system property of the
 * same name, but only if that property is set before the class initializes. Each endpoint is a
 * base plus a path, so reassigning a base field later leaves every endpoint already built
 * unchanged. Most endpoints use ALLIP, the province and city lookups use ALLIP_ADMIN, and the
 * direct call uses CALLIP.
 */
package com.belvitra.haowuchinapurchase.utils;

public class HttpAddress {
		
	
	/**
	 * A final primitive constant, so the compiler inlines 9090 into the code that reads it, unlike
	 * the property-driven strings below.
	 */
	public static final int DEFAULT_PORT_INT = 9090;// 默认端口

	
	/**
	 * Taken from the CHARTIP system property when it is set, otherwise the built-in value; unlike
	 * the other bases it has no scheme or path.
	 */
	public static String CHARTIP = System.getProperty("CHARTIP", "im.service.example");//会话通信IP 
	public static String DEFAULTPWD = "YOUR_DEFAULT_PASSWORD";
	
	/**
	 * Base for most endpoints below; it ends in a slash, so most paths appended to it start
	 * without one.
	 */
	public static String ALLIP = System.getProperty("ALLIP", "http://app.service.example:222/consultant-app-web/");
	/**
	 * Used only by the virtual-call endpoint; it can be overridden through the CALLIP system
	 * property.
	 */
	public static String CALLIP = System.getProperty("CALLIP", "http://call.service.example/customer-app-web/");  					  //拨打虚拟电话
	/**
	 * Used only by the province and city lookups, so overriding ALLIP alone does not move them.
	 */
	public static String ALLIP_ADMIN = System.getProperty("ALLIP_ADMIN", "http://app.service.example:223/consultant-admin-web/"); 			 //地址信息用的
	
	
	/**
	 * Concatenated during class initialization, so if ALLIP is reassigned afterwards, this
	 * endpoint and the others below still point at the old base.
	 */
	public static String MYTWODIMENSIONCODE=ALLIP+"personalCenter/myTwoDimensionCode.do";   				//我的二维码
	public static String UPDATESEX=ALLIP+"personalCenter/updateSex.do";										//修改性别
	public static String UPDATEPASSWORD=ALLIP+"personalCenter/updatePassword.do";						//修改密码
	public static String CLIENTLIST=ALLIP+"client/clientList.do";											//客户列表
	public static String ISSHOWICON=ALLIP+"client/isShowIcon.do";											//首次进入界面
	public static String CLIENTADD=ALLIP+"client/clientAdd.do";												//客户推荐/提交接口
	public static String UPDATENAME=ALLIP+"personalCenter/updateName.do";									//修改名字
	public static String UPLOAD=ALLIP+"personalCenter/upload.do";											//上传个人头像
	public static String UPDATEPIC=ALLIP+"personalCenter/updatePic.do";										//保存个人头像
	public static String QUERYUSERINFO=ALLIP+"personalCenter/queryUserInfo.do";								//个人信息
	public static String CHECKOUTPHONE=ALLIP+"account/checkoutPhone.do";									//验证手机号码
	public static String REGISTER=ALLIP+"account/register.do";												//注册
	public static String LOGIN=ALLIP+"account/login.do";													//登录
	public static String VERIFY=ALLIP+"account/verify.do";													//发送验证码
	public static String FORGETPASSWORD=ALLIP+"account/forgetPassword.do";									//忘记密码
	public static String DEALLIST=ALLIP+"wallet/dealList.do";												//交易记录列表
	public static String DEALDETAIL=ALLIP+"walletApp/dealDetail.do";										//交易详情
	
	/**我的成长**/
	//我的业绩-- 信息加载
	public final static String addPurchase = ALLIP + "counselorManage/addPerson.do" ; 							//添加采购顾问接口
	/**
	 * These lower-case endpoints are final, unlike the upper-case ones, so nothing can reassign
	 * them at run time; they still take ALLIP's value at load.
	 */
	public final static String levelList =ALLIP + "myGrowUp/levelList.do" ;										//成长列表
	public final static String performanceCountList =ALLIP + "myPerformance/performanceCountList.do" ; 			//我的业绩-展示列表
	public final static String performanceList =ALLIP + "myPerformance/performanceList.do" ; 					//我的业绩-展示列表
	public final static String personnelList =ALLIP + "counselorManage/personnelList.do" ; 						//人员列表
	public final static String personnelListSort =ALLIP + "counselorManage/personnelListSort.do" ; 		    	//人员列表排序
	public final static String removeRelation =ALLIP + "counselorManage/removeRelation.do" ; 					//移除人员关系
	public final static String dealRecordList =ALLIP + "personalPerformance/dealRecordList.do" ; 				//交易记录
	public final static String dealRecordCountList =ALLIP + "personalPerformance/dealRecordCountList.do" ; 		//交易记录统计
	public final static String personalBrokerage =ALLIP + "personalPerformance/personalBrokerage.do" ; 			//个人佣金
	/**
	 * Unlike its lower-case neighbours this one is not final, so it can be reassigned at run time.
	 */
	public static String personalclients =ALLIP + "personalPerformance/clientList.do"; 							//个人业绩客户列表
	
	/**银行卡**/
	public static String GETBANKLIST=ALLIP+"bankCard/getBankList.do";									//获取银行列表
	public static String GETCARDLIST=ALLIP+"bankCard/getCardList.do";									//获取绑定的卡列表
	public static String UNBINDCARD=ALLIP+"bankCard/unBindCard.do";										//解绑银行卡
	public static String ADDCARD=ALLIP+"bankCard/addCard.do";											//添加银行
	/**
	 * Built on ALLIP_ADMIN rather than ALLIP, like the city lookup below.
	 */
	public static String GETALLPROVINCELIST=ALLIP_ADMIN+"sys/getAllProvinceList.do";					//获取所有省
	public static String GETALLCITYBYPROVINCEID=ALLIP_ADMIN+"sys/getAllCityByProvinceId.do";			//根据省id获取所有市
	
	/**数据钱包**/
	public static String SETWITHDRAWPASSWD=ALLIP+"walletCusWithdraw/setWithdrawPasswd.do";				//设置提现密码
	/**
	 * Sits under the account path on the main base, though it is grouped with the wallet calls.
	 */
	public static String VALIDATIONLOGINPWD=ALLIP+"account/validationLoginPwd.do";						//验证登录密码
	public static String VALIDATEWITHDRAWPASSWD=ALLIP+"walletCusWithdraw/validateWithdrawPasswd.do";	//验证提现密码
	public static String HASWITHDRAWPASSWD=ALLIP+"walletCusWithdraw/hasWithdrawPasswd.do";				//查询是否设置了提现密码
	public static String SETDEFAULTCARD=ALLIP+"bankCard/setDefaultCard.do";								//设置默认银行卡
	
	/**拨打虚拟电话**/
	public static String DIRECTCALL=CALLIP+"/calls/directCall.do";
	
	/**版本更新**/
	public static String GETRELEASEINFO=ALLIP+"/personalCenter/getReleaseInfo.do";									//版本更新
	
}
