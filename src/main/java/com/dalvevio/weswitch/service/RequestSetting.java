/*
 * Shared constants: names and keys for stored preferences, and the server addresses that request
 * threads read as their url. The address strings are built once, when HttpHandleAddress is
 * initialized, so changing IP or IP1 later does not change IP_PORT, PROJECT_DIR or any endpoint
 * already derived from them.
 */
package com.dalvevio.weswitch.service;

public class RequestSetting {

	/**
	 * String keys whose values equal their field names.
	 */
	public static class SPPara {
		public static String ISFIRSTUSE = "ISFIRSTUSE";
		public static String USER_PREFERENCES_NAME = "USER_PREFERENCES_NAME";
	}

	/**
	 * Most endpoints sit under PROJECT_DIR on the default port. HARDWARE, firmwareSave, ON_OFF and
	 * POWER1 address port 8080 under a separate Socket/rest path, and AppUpdateLog is a fixed
	 * absolute URL.
	 */
	public static class HttpHandleAddress {
		public static String IP = "web.switch-cloud.example";
		public static String IP1 = "web2.switch-cloud.example";
		public static final String RemoteServiceIP = "cz.switch-cloud.example";

		public static String IP_PORT = "http://" + IP + "/";
		public static String PROJECT_DIR = IP_PORT + "CommSocket/rest/";

		/**
		 * Same layout for the second host; POWER2 is the only endpoint built on it.
		 */
		public static String IP_PORT1 = "http://" + IP1 + "/";
		public static String PROJECT_DIR1 = IP_PORT1 + "CommSocket/rest/";

		// 硬件升级
		public static String HARDWARE = "http://" + IP
				+ ":8080/Socket/rest/firmwareUpdate";

		public static String firmwareSave = "http://" + IP
				+ ":8080/Socket/rest/firmwareSave";
		// 首页
		public static String ON_OFF = "http://" + IP
				+ ":8080/Socket/rest/openOrCloseSocket";
		// 首页用
		public static String POWER1 = "http://" + IP
				+ ":8080/Socket/rest/powerStatistics";
		

		/**
		 * RegisterThread uses REGISTER, and LoginThread uses LOGIN, as its POST url.
		 */
		public static String REGISTER = PROJECT_DIR + "userRegister";
		
		public static String LOGIN = PROJECT_DIR + "applogin";
		public static String FAQ = PROJECT_DIR + "commonProblemList";
		// 反馈
		public static String FEEDBACK = PROJECT_DIR + "newProblem";
		public static String POWER = PROJECT_DIR + "powerStatistics";
		public static String POWER2 = PROJECT_DIR1 + "powerStatistics";

		/**
		 * BACKUP, RESTORE and RESTOREDELETE share the PROJECT_DIR prefix; RestoreThread reads
		 * RESTORE and RestoreDeleteThread reads RESTOREDELETE.
		 */
		public static String BACKUP = PROJECT_DIR + "dataBackups";
		// 还原
		public static String RESTORE = PROJECT_DIR + "dataBackupsList";
		// 删除还原
		public static String RESTOREDELETE = PROJECT_DIR + "delBackups";
		
		/**
		 * Not built from IP, so changing the hosts above leaves it as it is; UpdateLogThread posts
		 * to it.
		 */
		public static String AppUpdateLog = "http://iot-apps.example/appstore/download/updateLog.mob";

	}

	/**
	 * Keys for the preferences file named by LOGIN_SP; FAIL is the only int among the string
	 * constants.
	 */
	public static class LoginSPKey {
		public static final String LOGIN_SP = "loginSp";
		public static final String JIAO = "jiao";
		public static final String USER_TYPE = "userType";
		public static final String YUAN = "yuan";
		public static final String USER_NAME = "userName";
		public static final String IS_LOGIN = "isLogin";
		public static final String USER_ID = "userId";
		public static final String PASSWORD = "password";
		public static final int FAIL = 0;
		public static final String MAC = "mac";
		public static final String MACS = "macs";
		public static final String CHANNEL_ID = "channel_id";
		public static final String SHIQU_POSION = "shiqu";
		public static final String SHIQU_POSION_MINIUTES = "shiqumin";

		public static final String IS_PUSH = "ispush";
		public static final String SKINID = "pifu_id";

		/**
		 * Has the same field name as HttpHandleAddress.RemoteServiceIP but a different value, so
		 * always qualify it by its nested class.
		 */
		public static final String RemoteServiceIP = "remoteserviceip";
 

		public static final String REMEMBER_PASSWORD = "rememberPassword";

		public static final String SHOW_PASSWORD = "showpassword";
		
		//Service URL and VERSION Map
		public static final String SERVICE_URL_CHINA = "service_url_china";
		/**
		 * Each server group has three keys following the pattern service_url_, service_version_
		 * and service_size_, plus the group's suffix.
		 */
		public static final String SERVICE_VERSION_CHINA = "service_version_china";
		public static final String SERVICE_SIZE_CHINA = "service_size_china";
		
		public static final String SERVICE_URL_OTHER = "service_url_other";
		public static final String SERVICE_VERSION_OTHER = "service_version_other";
		public static final String SERVICE_SIZE_OTHER = "service_size_other";

		public static final String SERVICE_URL_KM01 = "service_url_km01";
		public static final String SERVICE_VERSION_KM01 = "service_version_km01";
		public static final String SERVICE_SIZE_KM01 = "service_size_km01";
		
		public static final String SERVICE_URL_XMX = "service_url_xmx";
        public static final String SERVICE_VERSION_XMX = "service_version_xmx";
        public static final String SERVICE_SIZE_XMX = "service_size_xmx";
        
		public static final String SERVICE_URL_s031 = "service_url_s031";
		public static final String SERVICE_VERSION_s031 = "service_version_s031";
		public static final String SERVICE_SIZE_s031 = "service_size_s031";
		
		public static final String SERVICE_URL_s055 = "service_url_s055";
		public static final String SERVICE_VERSION_s055 = "service_version_s055";
		public static final String SERVICE_SIZE_s055 = "service_size_s055";


	}

	/**
	 * Keys for the preferences file named by SP_NAME; COMPANY is the one whose value differs from
	 * its field name.
	 */
	public static class PersonalDataSP {
		public static final String SP_NAME = "PersonalDataSP";
		public static final String NAME = "name";
		public static final String SEX = "sex";
		public static final String AGE = "age";
		public static final String EDUCATION = "education";
		public static final String NATIVE_PLACE = "native_place";
		public static final String EMAIL = "email";
		public static final String PHONE = "phone";
		public static final String COMPANY = "edit_company";
	}

}
