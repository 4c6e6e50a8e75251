/*
 * Holds every server endpoint as a public static string built by concatenation when the class
 * initializes. HOST comes from the travel.host system property, with a fallback address when it is
 * unset. SERVER appends the API path to HOST, and each endpoint appends its action name to SERVER.
 * The fields are not final and are computed only once, so assigning HOST later changes neither
 * SERVER nor any endpoint already built from it.
 */
package com.taldavo.travel.utils;

public class HttpUrl {

	/** 服务器地址，可用系统属性 travel.host 指定 */
	public static String HOST = "http://" + System.getProperty("travel.host", "203.0.113.10");

	/**
	 * Every endpoint below except WX_PAY is this prefix plus an action name; for example, LOGIN is
	 * SERVER followed by "login".
	 */
	public static String SERVER = HOST + "/qlx/admin/index.php/conductorApi/";

	public static String REGISTER = SERVER + "add";// 游客注册

	public static String LOGIN = SERVER + "login";

	public static String CHECK_IN = SERVER + "user_qiandao";

	public static String GOODS_LIST = SERVER + "goods_list";
	public static String GOODS_ORDER = SERVER + "goods_order";
	public static String GOODS_ORDERLIST = SERVER + "goods_orderlist";
	
	// ///////////////游客

	public static String NOT_IMPR = SERVER + "not_impr";
	public static String IMPR_FENLEI = SERVER + "impr_fenlei";
	public static String FENLEI_IMPR = SERVER + "fenlei_impr";
	public static String ORDER_GETALL = SERVER + "order_getall";
	public static String ORDER_DESC = SERVER + "order_desc";
	
	public static String ORDER_SAVE = SERVER + "order_save";
	
	// /////////////////导游

	public static String SHOW_LIST = SERVER + "show_list";// 获取搜索条件列表
	public static String PASS_EDIT = SERVER + "pass_edit";
	public static String ORDER_ADD = SERVER + "order_add";// 添加
	public static String ORDER_LIST = SERVER + "order_list";// 获取列表
	/**
	 * TEST maps to the register action, while REGISTER above maps to the add action.
	 */
	public static String TEST = SERVER + "register";
	/**
	 * The forgotten-password endpoint uses the admin_edit action.
	 */
	public static String FORGET_PASSWORD = SERVER + "admin_edit";
	public static String CONT_EDIT = SERVER + "cont_edit";
	public static String EDIT = SERVER + "edit";
	public static String USER_LOG = SERVER + "user_log";
	public static String COMMENT = SERVER + "comment";
	public static String WITHDRAW = SERVER + "user_withdraw";

	public static String CANCEL_ORDER = SERVER + "cancel_order";
	
	public static String HELP = SERVER + "help";
	public static String BALANCE_PAY = SERVER + "balance_pay";
	public static String FEED_BACK = SERVER + "feed_back";
	public static String NEW_INFO = SERVER + "new_info";
	public static String COMDETAIL = SERVER + "comdetail";
	public static String REPLY_COMMENT = SERVER + "reply_comment";
	public static String GUIDENUM = SERVER + "guidenum";
	
	public static String CONT_INFO  = SERVER + "cont_info";
	
	public static String VIEWPOINTLIST  = SERVER + "viewPointlist";
	
	public static String CHECKACCOUNT  = SERVER + "preg_phone";
	
	public static String VIEWPOINTDETAIL  = SERVER + "viewPointdetail";
	
	public static String ADDBANKCARD  = SERVER + "addbankcard";
	
	public static String BANKLIST  = SERVER + "banklist";
	
	public static String WITHDRAW_RECORD  = SERVER + "withdraw_record";
	
	public static String ORDER_DETAILS  = SERVER + "order_deta";
	
	public static String TO_RECHARGE  = SERVER + "toRecharge";
	
	/**
	 * Unlike the rest, WX_PAY is built directly from HOST and points to a separate PHP script
	 * outside the conductorApi path.
	 */
	public static String WX_PAY  =  HOST + "/qlx/api/WechatPay/pay.php"; 
	public static String UPDATE  =  SERVER + "version_up"; 
	public static String CONT_POSITION  =  SERVER + "cont_position"; 
	public static String ORDER_STATE  =  SERVER + "order_state"; 
	public static String USER_INFO  =  SERVER + "user_info"; 
	
}
