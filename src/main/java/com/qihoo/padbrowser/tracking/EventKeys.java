/*
 * Declares the browser's tracking codes as static EventKey constants, each pairing a six-digit
 * number with a Chinese memo that describes a user action or metric. All of them are built during
 * class initialization in declaration order, the static block included, and each passes through
 * the EventKey constructor. So while EventKey's memoEnabled flag is true, a repeated code anywhere
 * in the class throws during loading. The first three digits give the group and the last three the
 * item within it; for example, 108005 is group 108, item 5.
 */
package com.qihoo.padbrowser.tracking;

/**
 * Each constant's getKey() yields its code in decimal, so 103007 gives "103007". A
 * RuntimeException thrown by EventKey here surfaces as ExceptionInInitializerError on first use of
 * this class, and later uses fail with NoClassDefFoundError.
 */
public class EventKeys {

	// 101 startup and basic
	public static final EventKey STARTUP = new EventKey(101000, "启动浏览器");
	/**
	 * Group 101 uses only the even items 000, 002 and 004, and no constant in this class takes the
	 * odd numbers between them.
	 */
	public static final EventKey TOTAL_PV = new EventKey(101002, "网页浏览总PV");
	public static final EventKey AVG_BROWSER_USE_DURATION = new EventKey(101004, "浏览器使用平均时长");

	// 109 download events
	public static final EventKey ENTER_DOWNLOAD_CENTER = new EventKey(109000, "点击进入下载中心");
	/**
	 * Download-center actions share group 109 with the entry event 109000; items 001 to 004 are
	 * pause, resume, install app and open file, in that order.
	 */
	public static final EventKey DOWNLOAD_PAUSE = new EventKey(109001, "点击进入下载中心>暂停下载");
	public static final EventKey DOWNLOAD_RESUME = new EventKey(109002, "点击进入下载中心>继续下载");
	public static final EventKey DOWNLOAD_INSTALL_APP = new EventKey(109003, "点击进入下载中心>安装应用");
	public static final EventKey DOWNLOAD_OPEN_FILE = new EventKey(109004, "点击进入下载中心>打开文件");

	// 103 Favorites event
	public static final EventKey FAVORITES_FOLDER_BUTTON = new EventKey(103000, "点击收藏夹按钮");
	/**
	 * Favorites (000–010), login and registration (011–019) and history (020–022) are numbered as
	 * one continuous run from 103000 to 103022. The subgroups therefore share one range, and any
	 * added item needs a code that none of the three already uses.
	 */
	public static final EventKey OPEN_HISTORY_PAGE = new EventKey(103001, "点击至历史记录界面");
	public static final EventKey OPEN_FAVORITES_PAGE = new EventKey(103002, "点击至收藏夹界面");
	public static final EventKey ADD_CURRENT_PAGE = new EventKey(103003, "点击添加当前页");
	public static final EventKey ADD_PAGE_EDIT_NAME = new EventKey(103004, "添加当前页>编辑名称");
	public static final EventKey ADD_PAGE_EDIT_HISTORY = new EventKey(103005, "添加当前页>编辑历史");
	public static final EventKey ADD_PAGE_CANCEL = new EventKey(103006, "添加当前页>取消添加");
	public static final EventKey ADD_PAGE_CONFIRM = new EventKey(103007, " 添加当前页>确定添加");
	public static final EventKey FAVORITES_CLICK_EDIT = new EventKey(103008, "收藏夹>点击编辑");
	public static final EventKey FAVORITES_SINGLE_DELETE = new EventKey(103009, "收藏夹>单条删除");
	public static final EventKey FAVORITES_FINISH_EDIT = new EventKey(103010, "收藏夹>完成编辑");
	// 103 login
	public static final EventKey LOGIN_CLICK = new EventKey(103011, "点击登录");
	public static final EventKey LOGIN_CANCEL = new EventKey(103012, "点击登录>取消登录");
	public static final EventKey LOGIN_CLICK_LOGIN = new EventKey(103013, "点击登录>点击登录");
	public static final EventKey LOGIN_CLICK_REGISTER = new EventKey(103014, "点击登录>点击注册");
	public static final EventKey LOGIN_FORGOT_ACCOUNT_OR_PASSWORD = new EventKey(103015, "点击登录>忘记账户或密码");
	/**
	 * Memos chain steps with '>' to record the path of taps, so 103016 is the confirm step reached
	 * through the login step and then the register step.
	 */
	public static final EventKey REGISTER_CONFIRM = new EventKey(103016, "点击登录>点击注册>确认注册");
	public static final EventKey REGISTER_CANCEL = new EventKey(103017, "点击登录>点击注册>取消注册");
	/**
	 * Logout codes sit in the login subgroup: 103018 and 103019 record the confirm and cancel
	 * choices of the logout prompt shown after signing in.
	 */
	public static final EventKey LOGOUT_CONFIRM = new EventKey(103018, "登录后点击退出登录>确定");
	public static final EventKey LOGOUT_CANCEL = new EventKey(103019, "登录后点击退出登录>取消");
	// 103 history
	public static final EventKey HISTORY_SINGLE_DELETE = new EventKey(103020, "单条删除历史记录");
	public static final EventKey HISTORY_CLEAR_ALL_CONFIRM = new EventKey(103021, "点击清除全部历史记录>确定");
	public static final EventKey HISTORY_CLEAR_ALL_CANCEL = new EventKey(103022, "点击清除全部历史记录>取消");

	// 106 search event
	public static final EventKey[] SEARCH_ENGINE_SWITCH_EVENTS = new EventKey[12];
	static {
		// The counter k selects the slot, so each array index equals the code minus 106000; for
		// example, k is 3 when 106003 is stored. The block runs in textual order, after every
		// field above it and before SEARCH_DIRECT_ON_INPUT.
		int k = 0;
		// Each slot's memo names the search engine switched to. Slots 0 to 11 fill the 12-element
		// array exactly, so a thirteenth assignment would throw ArrayIndexOutOfBoundsException
		// during class initialization.
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106000, "切换至搜索引擎：360");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106001, "切换至搜索引擎：百度");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106002, "切换至搜索引擎：谷歌");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106003, "切换至搜索引擎：必应");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106004, "切换至搜索引擎：宜搜");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106005, "切换至搜索引擎：即刻");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106006, "切换至搜索引擎：有道");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106007, "切换至搜索引擎：搜狗");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106008, "切换至搜索引擎：搜搜");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106009, "切换至搜索引擎：淘宝");
		k++;
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106010, "切换至搜索引擎：京东");
		k++;
		// Here k has reached 11, the array's final index.
		SEARCH_ENGINE_SWITCH_EVENTS[k] = new EventKey(106011, "切换至搜索引擎：当当");
	};
	/**
	 * These two search events continue group 106 after the array's codes, at 106012 and 106013,
	 * but they are plain fields, not array entries.
	 */
	public static final EventKey SEARCH_DIRECT_ON_INPUT = new EventKey(106012, "输入完毕直接搜索");
	public static final EventKey SEARCH_SUGGESTION_CLICK = new EventKey(106013, "点击搜索联想搜索");

	// 107 screen rotation lock and page-turn buttons
	public static final EventKey SCREEN_LOCK_ROTATE_ON = new EventKey(107000, "开启锁定转屏");
	/**
	 * Group 107 holds two on/off pairs, rotation lock (000/001) and page-turn buttons (002/003);
	 * in each pair the even item switches the setting on and the odd item switches it off.
	 */
	public static final EventKey SCREEN_LOCK_ROTATE_OFF = new EventKey(107001, "关闭锁定转屏");

	public static final EventKey PAGE_TURN_ON = new EventKey(107002, "开启翻页按钮");
	public static final EventKey PAGE_TURN_OFF = new EventKey(107003, "关闭翻页按钮");
	// 102 tabs and navigation
	public static final EventKey NEW_TAB = new EventKey(102000, "新开标签页");
	/**
	 * Group 102 is declared after group 107. Declaration order only changes when each key is built
	 * and which of two duplicates throws, not the codes themselves.
	 */
	public static final EventKey SWITCH_TAB = new EventKey(102001, "切换标签页");
	public static final EventKey CLOSE_TAB = new EventKey(102002, "关闭标签页");
	/**
	 * Closing a tab has three codes: the plain close 102002, plus two outcomes, returning to the
	 * home page (102003) or exiting (102004).
	 */
	public static final EventKey CLOSE_TAB_BACK_HOME = new EventKey(102003, "关闭标签页回主页");
	public static final EventKey CLOSE_TAB_EXIT = new EventKey(102004, "关闭标签页退出");
	public static final EventKey FORWARD = new EventKey(102005, "前进");
	public static final EventKey BACK = new EventKey(102006, "后退");
	// 104 cloud safe
	public static final EventKey CLOUD_SAFE_NETWORK_ON = new EventKey(104000, "开启网络云安全保护");
	/**
	 * Items 000 to 005 of group 104 are on/off pairs for three protections (network, shopping and
	 * download), and the even item of each pair turns the protection on.
	 */
	public static final EventKey CLOUD_SAFE_NETWORK_OFF = new EventKey(104001, "关闭网络云安全保护");
	public static final EventKey CLOUD_SAFE_SHOPPING_ON = new EventKey(104002, "开启网购云安全保护");
	public static final EventKey CLOUD_SAFE_SHOPPING_OFF = new EventKey(104003, "关闭网购云安全保护");
	public static final EventKey CLOUD_SAFE_DOWNLOAD_ON = new EventKey(104004, "开启下载云安全保护");
	public static final EventKey CLOUD_SAFE_DOWNLOAD_OFF = new EventKey(104005, "关闭下载云安全保护");
	/**
	 * Items 006 to 008 name the same three protections with no on or off state, as codes separate
	 * from the pairs above.
	 */
	public static final EventKey CLOUD_SAFE_NETWORK = new EventKey(104006, "网络云安全保护");
	public static final EventKey CLOUD_SAFE_SHOPPING = new EventKey(104007, "网购云安全保护");
	public static final EventKey CLOUD_SAFE_DOWNLOAD = new EventKey(104008, "下载云安全保护");
	// 108 settings
	public static final EventKey UA_PC_MODE = new EventKey(108000, "更改UA至PC模式");
	public static final EventKey UA_MOBILE_MODE = new EventKey(108001, "更改UA至手机模式");
	/**
	 * The clear-traces dialog has one code per kind of data, items 002 to 006, plus 108007 for
	 * cancelling it.
	 */
	public static final EventKey CLEAR_TRACES_HISTORY = new EventKey(108002, "清除痕迹>清除历史记录");
	public static final EventKey CLEAR_TRACES_SEARCH_HISTORY = new EventKey(108003, "清除痕迹>搜索历史记录");
	public static final EventKey CLEAR_TRACES_BROWSER_CACHE = new EventKey(108004, "清除痕迹>清除浏览器缓存");
	public static final EventKey CLEAR_TRACES_COOKIES = new EventKey(108005, "清除痕迹>清除Cookies");
	public static final EventKey CLEAR_TRACES_PASSWORDS = new EventKey(108006, "清除痕迹>清除密码");
	public static final EventKey CLEAR_TRACES_CANCEL = new EventKey(108007, "清除痕迹>取消清除记录");
	public static final EventKey SHOW_IMAGES_ON = new EventKey(108008, "开启显示图片");
	public static final EventKey SHOW_IMAGES_OFF = new EventKey(108009, "关闭显示图片");
	/**
	 * Items 010 to 013 record the four choices for where links open, one code per option.
	 */
	public static final EventKey MULTI_TAB_OPEN_FROM_SITE = new EventKey(108010, "多标签页设置>选择由网站指定");
	public static final EventKey MULTI_TAB_OPEN_CURRENT_PAGE = new EventKey(108011, "多标签页设置>选择当前页打开");
	public static final EventKey MULTI_TAB_OPEN_NEW_WINDOW = new EventKey(108012, "多标签页设置>选择新窗口中打开");
	public static final EventKey MULTI_TAB_OPEN_BACKGROUND_WINDOW = new EventKey(108013, "多标签页设置>选择后台新窗口中打开");
	public static final EventKey TEXT_ENCODING_DEFAULT = new EventKey(108014, "文字编码>默认编码");
	public static final EventKey TEXT_ENCODING_SWITCH_NON_DEFAULT = new EventKey(108015, "文字编码>切换至非默认编码");
	/**
	 * Each dialog outcome gets its own code. The update check separates acknowledging that no
	 * update exists (108018) from confirming (108019) or declining (108020) an available update.
	 */
	public static final EventKey RESTORE_DEFAULTS_CONFIRM = new EventKey(108016, "点击恢复默认设置>确定");
	public static final EventKey RESTORE_DEFAULTS_CANCEL = new EventKey(108017, "点击恢复默认设置>取消");
	public static final EventKey CHECK_UPDATE_NONE_CONFIRM = new EventKey(108018, "点击检查更新>无更新确定");
	public static final EventKey CHECK_UPDATE_CONFIRM = new EventKey(108019, "点击检查更新>确定更新");
	public static final EventKey CHECK_UPDATE_CANCEL = new EventKey(108020, "点击检查更新>不作更新");
	// 105 url event
	public static final EventKey URL_INPUT_VISIT = new EventKey(105000, "输入完整网址访问网页");
	/**
	 * Group 105 separates a fully typed URL (105000) from each source in the URL suggestion list,
	 * items 001 to 004.
	 */
	public static final EventKey URL_SUGGEST_COMPLETE_VISIT = new EventKey(105001, "点击url联想中补全网址访问");
	public static final EventKey URL_SUGGEST_HISTORY_VISIT = new EventKey(105002, "点击url联想中搜索历史记录访问");
	public static final EventKey URL_SUGGEST_FAVORITES_VISIT = new EventKey(105003, "点击url联想中收藏夹访问");
	public static final EventKey URL_SUGGEST_300_SITES_VISIT = new EventKey(105004, "点击url联想中300+网址访问");
	/**
	 * 105005 covers Chinese text typed into the address bar and then searched from the suggestion
	 * list, rather than visited as a URL.
	 */
	public static final EventKey URL_SUGGEST_CHINESE_SEARCH = new EventKey(105005, "输入中文，点击url联想中搜索该中文");

	// 110 DataEvent
	public static final EventKey MOST_VISITED_TOTAL_PV = new EventKey(110000, "使用最常访问总PV");
	/**
	 * In group 110, items 000 to 013 alternate PV and UV for the same feature: even items count
	 * page views and odd items count unique visitors. For example, 110010 and 110011 are the
	 * shopping pair.
	 */
	public static final EventKey MOST_VISITED_TOTAL_UV = new EventKey(110001, "使用最常访问总UV");
	public static final EventKey NEWS_CATEGORY_PV = new EventKey(110002, "新闻分类访问总PV");
	public static final EventKey NEWS_CATEGORY_UV = new EventKey(110003, "新闻分类访问总UV");
	public static final EventKey MUSIC_CATEGORY_PV = new EventKey(110004, "音乐分类访问总PV");
	public static final EventKey MUSIC_CATEGORY_UV = new EventKey(110005, "音乐分类访问总UV");
	public static final EventKey GAME_APP_CATEGORY_PV = new EventKey(110006, "游戏应用分类访问总PV");
	public static final EventKey GAME_APP_CATEGORY_UV = new EventKey(110007, "游戏应用分类访问总UV");
	public static final EventKey NOVEL_CATEGORY_PV = new EventKey(110008, "小说分类访问总PV");
	public static final EventKey NOVEL_CATEGORY_UV = new EventKey(110009, "小说分类访问总UV");
	public static final EventKey SHOPPING_CATEGORY_PV = new EventKey(110010, "购物分类访问总PV");
	public static final EventKey SHOPPING_CATEGORY_UV = new EventKey(110011, "购物分类访问总UV");
	public static final EventKey CATEGORY_NAV_PV = new EventKey(110012, "分类导航总PV");
	public static final EventKey CATEGORY_NAV_UV = new EventKey(110013, "分类导航总UV");
	/**
	 * From 110014 the group switches to expansion counts: 110014 totals every category expansion,
	 * then items 015 to 023 count each category separately.
	 */
	public static final EventKey ALL_CATEGORIES_EXPAND_COUNT = new EventKey(110014, "所有分类展开总次数");
	public static final EventKey NEWS_CATEGORY_EXPAND_COUNT = new EventKey(110015, "展开资讯分类总次数");
	public static final EventKey VIDEO_CATEGORY_EXPAND_COUNT = new EventKey(110016, "展开视频分类总次数");
	public static final EventKey SHOPPING_CATEGORY_EXPAND_COUNT = new EventKey(110017, "展开购物分类总次数");
	public static final EventKey COMMUNITY_CATEGORY_EXPAND_COUNT = new EventKey(110018, "展开社区分类总次数");
	public static final EventKey NOVEL_CATEGORY_EXPAND_COUNT = new EventKey(110019, "展开小说分类总次数");
	public static final EventKey PICTURE_CATEGORY_EXPAND_COUNT = new EventKey(110020, "展开美图分类总次数");
	public static final EventKey LIFE_CATEGORY_EXPAND_COUNT = new EventKey(110021, "展开生活分类总次数");
	public static final EventKey MALE_CATEGORY_EXPAND_COUNT = new EventKey(110022, "展开男性分类总次数");
	public static final EventKey FEMALE_CATEGORY_EXPAND_COUNT = new EventKey(110023, "展开女性分类总次数");
	
	/**
	 * This is the only code in group 111, and it is numbered from item 001 rather than 000 like
	 * the other groups.
	 */
	public static final EventKey CRASH_COUNT = new EventKey(111001, "程序crash次数");
}
